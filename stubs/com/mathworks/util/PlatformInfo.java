package com.mathworks.util;

/**
 * Stand-in for the outside library's PlatformInfo: tells the platform from the os.name system
 * property.
 */
public final class PlatformInfo {
    private static final String sOsName = System.getProperty("os.name");

    private PlatformInfo() { }

    public static boolean isWindows() {
        return sOsName.startsWith("Windows");
    }

    public static boolean isMacintosh() {
        return sOsName.startsWith("Mac");
    }

    /**
     * X Windows is any Unix that is not macOS.
     */
    public static boolean isXWindows() {
        return !isWindows() && !isMacintosh();
    }
}
