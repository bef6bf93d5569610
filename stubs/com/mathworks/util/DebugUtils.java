package com.mathworks.util;

/**
 * Stand-in for the outside library's DebugUtils. warning and outputException return true, since
 * they are called inside assert statements.
 */
public final class DebugUtils {
    private DebugUtils() { }

    public static boolean warning(String message) {
        System.err.println("Warning: " + message);
        return true;
    }

    public static boolean outputException(Exception e) {
        e.printStackTrace();
        return true;
    }

    public static void trace(String message) {
        System.err.println(message);
    }
}
