package com.mathworks.util;

/**
 * Stand-in for the outside library's Log: writes to standard error.
 */
public final class Log {
    private Log() { }

    public static void logException(Exception e) {
        e.printStackTrace();
    }
}
