/*
 * Parses properties text from a character Reader into this table. At top level it skips whitespace
 * and any line whose first non-blank character is # or !. It then reads a key, an optional = or :
 * separator with surrounding blanks, and a value up to the end of the line, and stores each pair
 * with put, so a repeated key keeps its last value. Key and value share convtBuf, which doubles
 * from 80 chars when full; the key becomes a String before the value overwrites the buffer.
 * Escapes are decoded only in values, and the reader is read to its end but not closed.
 */
package com.fennonia.tools;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/** Readerから読み込むプロパティクラス
 *
 */
public class JProperties extends Properties {

	/** コンストラクター
	 *
	 */
	public JProperties() {
	}
	// Properties.loadメソッドをオーバーライド
	public synchronized void load(Reader r) throws IOException {
		int bufLen = 80;
		char[] convtBuf = new char[bufLen];
		int c = r.read();

		while (true) {
			switch (c) {
				case -1:
					return;
				case '\t':
				case '\n':
				case '\r':
				case ' ':
					c = r.read();
					continue;
				case '!':
				case '#':
					// コメント行は行末まで読み飛ばす
					do {
						c = r.read();
					} while (c >= 0 && c != '\n' && c != '\r');
					continue;
				default: {
					// キー読み込み
					int keyLen = 0;
					// The key stops at =, :, a blank or a line end, so "a b" yields key "a" with
					// value "b", and "=x" yields an empty key.
					for (; c >= 0 && c != '=' && c != ':' && c != ' ' && c != '\t' && c != '\n'
							&& c != '\r'; c = r.read()) {
						if (keyLen >= bufLen) {
							bufLen *= 2;
							char[] buf = new char[bufLen];
							System.arraycopy(convtBuf, 0, buf, 0, convtBuf.length);
							convtBuf = buf;
						}
						convtBuf[keyLen++] = (char) c;
					}
					while (c == ' ' || c == '\t') {
						c = r.read();
					}
					if (c == '=' || c == ':') {
						c = r.read();
					}
					while (c == ' ' || c == '\t') {
						c = r.read();
					}
					String key = new String(convtBuf, 0, keyLen);

					// 値読み込み
					int valueLen = 0;
					while (c >= 0 && c != '\n' && c != '\r') {
						int next = 0;
						// c holds the decoded character to store and next the lookahead after it;
						// a backslash before a line break joins the next line and drops that
						// line's leading blanks.
						escape: {
							if (c == '\\') {
								switch (c = r.read()) {
									case '\n':
										break;
									case '\r':
										if ((c = r.read()) != '\n' && c != ' ' && c != '\t') {
											continue;
										}
										break;
									case 'n':
										c = '\n';
										next = r.read();
										break escape;
									case 'r':
										c = '\r';
										next = r.read();
										break escape;
									case 't':
										c = '\t';
										next = r.read();
										break escape;
									case 'u': {
										// uuuu....uXXXXのuXXXXを処理
										int d;
										while ((d = r.read()) == 'u') ;
										int value = 0;
										hex: for (int i = 0; i < 4; i++) {
											next = r.read();
											switch (d) {
												case '0': case '1': case '2': case '3': case '4':
												case '5': case '6': case '7': case '8': case '9':
													value = (value << 4) + d - '0';
													break;
												case 'A': case 'B': case 'C':
												case 'D': case 'E': case 'F':
													value = (value << 4) + 10 + d - 'A';
													break;
												case 'a': case 'b': case 'c':
												case 'd': case 'e': case 'f':
													value = (value << 4) + 10 + d - 'a';
													break;
												default:
													break hex;
											}
											d = next;
										}
										c = value;
										break escape;
									}
									// Any other escaped character is kept as itself, so \= stores
									// =.
									default:
										next = r.read();
										break escape;
								}
								// 行継続: 次行先頭の空白を読み飛ばす
								while ((c = r.read()) == ' ' || c == '\t') ;
								continue;
							}
							next = r.read();
						}
						if (valueLen >= bufLen) {
							bufLen *= 2;
							char[] buf = new char[bufLen];
							System.arraycopy(convtBuf, 0, buf, 0, convtBuf.length);
							convtBuf = buf;
						}
						convtBuf[valueLen++] = (char) c;
						c = next;
					}
					put(key, new String(convtBuf, 0, valueLen));
					continue;
				}
			}
		}

	}


}
