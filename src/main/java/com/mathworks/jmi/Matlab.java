package com.mathworks.jmi;

import java.util.Vector;

/**
 * Hands runnables to the host thread and answers whether the native host is there.
 */
public class Matlab {
    // Its MCR id is the one that dispatchMTRequests drains.
    private static final NativeMatlab sNativeMatlab = new NativeMatlab(true);
    private static final Vector sQuitListeners = new Vector();

    private Matlab() { }

    /**
     * @return <code>true</code> if the native host is there and its natives answer.
     */
    public static boolean isMatlabAvailable() {
        try {
            return Support.useJVM();
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    /**
     * Runs the runnable on the host thread at its next chance.
     */
    public static void whenMatlabReady(Runnable pRunnable) {
        sNativeMatlab.postMatlabRunnable(pRunnable, false);
    }

    /**
     * Runs the runnable on the host thread once the native host is idle.
     */
    public static void whenMatlabIdle(Runnable pRunnable) {
        sNativeMatlab.postMatlabRunnable(pRunnable, true);
    }

    private static native int NativeGetRuntimeVariant();
    /**
     * Without the native library the variant is -1, which is not 3.
     */
    public static int getRuntimeVariant() {
        try {
            return NativeGetRuntimeVariant();
        } catch (UnsatisfiedLinkError e) {
            return -1;
        }
    }

    /**
     * The listener runs when the native host quits.
     */
    public static void registerQuitListener(Runnable pListener) {
        sQuitListeners.addElement(pListener);
    }

    /**
     * Called by the native host when it quits: runs every registered quit listener.
     */
    public static void callQuitListeners() {
        for (int i = 0; i < sQuitListeners.size(); i++) {
            ((Runnable)sQuitListeners.elementAt(i)).run();
        }
        sQuitListeners.removeAllElements();
    }
}
