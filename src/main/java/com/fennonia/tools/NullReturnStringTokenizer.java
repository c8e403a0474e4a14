/*
 * Splits a string at single delimiter characters, but adjacent delimiters yield empty tokens, as
 * does a trailing delimiter: "a,,b" with "," gives "a", "", "b", and "a," gives "a", "". An empty
 * input still yields one empty token.
 */
package com.fennonia.tools;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class NullReturnStringTokenizer implements Enumeration {
	public NullReturnStringTokenizer(String str, String delim) {
		this.str = str;
		this.maxPosition = str.length();
		this.delimiters = delim;
	}
	/**
	 * Runs from 0 to maxPosition + 1; the step past the end marks that the last token has been
	 * returned.
	 */
	private int currentPosition = 0;
	private int maxPosition;
	private String str;
	private String delimiters;
	public NullReturnStringTokenizer(String str) {
		this(str, " \t\n\r");
	}
	/**
	 * Steps over at most one delimiter, so a second adjacent one starts an empty token; at the end
	 * it pushes past maxPosition to stop iteration.
	 */
	private void skipDelimiters() {
		if (this.currentPosition == this.maxPosition) {
			this.currentPosition++;
		}
		if (this.currentPosition < this.maxPosition
			&& this.delimiters.indexOf(this.str.charAt(this.currentPosition)) >= 0) {
			this.currentPosition++;
		}
	}
	public boolean hasMoreTokens() {
		if (this.currentPosition > this.maxPosition) {
			return false;
		}
		return true;
	}
	public String nextToken() {
		if (this.currentPosition > this.maxPosition) {
			throw new NoSuchElementException();
		}
		int start = this.currentPosition;
		while (this.currentPosition < this.maxPosition
			&& this.delimiters.indexOf(this.str.charAt(this.currentPosition)) < 0) {
			this.currentPosition++;
		}
		// When start already sits on a delimiter the loop does not move and the token is "".
		String rtn = this.str.substring(start, this.currentPosition);
		skipDelimiters();
		return rtn;
	}
	/**
	 * The new delimiters stay in effect for all later calls.
	 */
	public String nextToken(String delim) {
		this.delimiters = delim;
		return nextToken();
	}
	public boolean hasMoreElements() {
		return hasMoreTokens();
	}
	public Object nextElement() {
		return nextToken();
	}
	/**
	 * One token plus one per delimiter still ahead, e.g. 3 for "a,,b", matching the empty tokens
	 * nextToken returns.
	 */
	public int countTokens() {
		int count = hasMoreTokens() ? 1 : 0;
		for (int i = this.currentPosition; i < this.maxPosition; i++) {
			if (this.delimiters.indexOf(this.str.charAt(i)) >= 0) {
				count++;
			}
		}
		return count;
	}
}
