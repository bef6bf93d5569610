package com.mathworks.jmi;

/**
 * Interrupts the work that the host thread is running.
 */
public class MatlabMCR {
    public MatlabMCR() {
    }

    private native void NativeInterrupt();
    /**
     * The task running on the host thread stops with InterruptedException. Without the native
     * library there is nothing to interrupt, and this returns quietly.
     */
    public void interrupt() {
        try {
            NativeInterrupt();
        } catch (UnsatisfiedLinkError e) {
            // Ignore UnsatisfiedLinkError
        }
    }
}
