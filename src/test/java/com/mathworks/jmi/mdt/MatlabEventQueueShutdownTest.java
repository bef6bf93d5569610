/*
 * Loads jmihost, shuts MatlabEventQueue down, and expects a later invoke to return null instead of
 * a Future.
 */
package com.mathworks.jmi.mdt;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * A JVM of its own: shutdown is for good.
 */
public class MatlabEventQueueShutdownTest {
    @Test
    public void invokeAfterShutdownReturnsNull() {
        System.loadLibrary("jmihost");
        // The shutdown comes after the library load, so the null comes from the shutdown rather
        // than from a missing host.
        MatlabEventQueue.shutdown();
        assertNull(MatlabEventQueue.invoke(new MatlabCallable<Object>() {
            public Object call() {
                return null;
            }
            public void callOnEdt(Object value, boolean completedNormally) {
            }
        }));
    }
}
