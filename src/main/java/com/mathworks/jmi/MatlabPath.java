package com.mathworks.jmi;

import java.io.File;
import java.util.Vector;

/**
 * Tells its listeners that a folder changed on disk.
 */
public class MatlabPath {
    private static final Vector sFSChangeListeners = new Vector();

    private MatlabPath() { }

    public interface FSChangeListener {
        public void fsChange(File dir);
    }

    public static void addFSChangeListener(FSChangeListener pListener) {
        sFSChangeListeners.addElement(pListener);
    }

    /**
     * Runs on the calling thread, the host thread for NativeMatlab.
     */
    public static void callFSChange(File dir) {
        for (int i = 0; i < sFSChangeListeners.size(); i++) {
            ((FSChangeListener)sFSChangeListeners.elementAt(i)).fsChange(dir);
        }
    }
}
