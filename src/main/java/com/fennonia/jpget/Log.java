/*
 * Opens log.txt once at class load as a shared autoflushing stream; out stays null if that fails.
 */
package com.fennonia.jpget;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class Log
{
    static PrintStream out;
    static
    {
        try
        {
            out = new PrintStream(new FileOutputStream("log.txt"), true);
        }
        catch (Exception exception) { }
    }
}
