/*
 * Declares one callback, message, taking a string, an int code and a text.
 */
package com.fennonia.jpget;

public interface JPGetListener {
    public void message(String f, int code, String msg);
}
