/*
 * Classifies a file name by its extension. Each public test hands one fixed lowercase extension to
 * hasExtension, while isMexFile tries each extension that Support.allMexExtensions returns and
 * stops at the first that matches.
 */
package com.mathworks.jmi;

import com.mathworks.util.PlatformInfo;

import java.util.Locale;

/**
 * Tells the native host's file types by the file name's extension. Case is ignored on Windows
 * only, as in MLFileIconUtils.
 */
public final class MLFileUtils {
    private MLFileUtils() { }

    /**
     * Matches by suffix only, so "a.mat" passes for ".mat" but not for ".m". On Windows the name
     * is lowercased first, so "DATA.MAT" passes there and fails elsewhere. A null name throws
     * NullPointerException.
     */
    private static boolean hasExtension(String fileName, String extension) {
        if (PlatformInfo.isWindows()) {
            // Locale.ENGLISH keeps the lowercasing independent of the default locale.
            fileName = fileName.toLowerCase(Locale.ENGLISH);
        }
        return fileName.endsWith(extension);
    }

    public static boolean isMFile(String fileName) {
        return hasExtension(fileName, ".m");
    }

    public static boolean isReportGenFile(String fileName) {
        return hasExtension(fileName, ".rpt");
    }

    public static boolean isMatFile(String fileName) {
        return hasExtension(fileName, ".mat");
    }

    public static boolean isPFile(String fileName) {
        return hasExtension(fileName, ".p");
    }

    public static boolean isMdlFile(String fileName) {
        return hasExtension(fileName, ".mdl");
    }

    // RTW files share the MDL icon
    public static boolean isRealtimeMatlabFile(String fileName) {
        return hasExtension(fileName, ".rtw");
    }

    public static boolean isFigFile(String fileName) {
        return hasExtension(fileName, ".fig");
    }

    public static boolean isMexFile(String fileName) {
        // An empty array makes every name fail.
        String[] extensions = Support.allMexExtensions();
        for (int i = 0; i < extensions.length; i++) {
            if (hasExtension(fileName, extensions[i])) {
                return true;
            }
        }
        return false;
    }
}
