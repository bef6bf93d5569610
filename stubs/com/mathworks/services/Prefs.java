package com.mathworks.services;

import java.util.prefs.Preferences;

/**
 * Stand-in for the outside library's Prefs: reads java.util.prefs user preferences.
 */
public final class Prefs {
    private Prefs() { }

    public static boolean getBooleanPref(String key) {
        return Preferences.userNodeForPackage(Prefs.class).getBoolean(key, false);
    }
}
