package com.mathworks.util;

import java.util.Locale;

/**
 * Stand-in for the outside library's FileUtils: tells the file type by the name's extension,
 * ignoring case.
 */
public final class FileUtils {
    private FileUtils() { }

    public static boolean isHtmlFile(String fileName) {
        String name = fileName.toLowerCase(Locale.ENGLISH);
        return name.endsWith(".html") || name.endsWith(".htm");
    }

    public static boolean isPdfFile(String fileName) {
        return fileName.toLowerCase(Locale.ENGLISH).endsWith(".pdf");
    }
}
