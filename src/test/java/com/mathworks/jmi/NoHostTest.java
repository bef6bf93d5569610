/*
 * Runs without loading the jmihost library. Support reports "Unknown" for each platform query,
 * Matlab.isMatlabAvailable is false, and MatlabEventQueue.invoke returns null instead of a Future.
 */
package com.mathworks.jmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;

import org.junit.Test;

/**
 * In a plain JVM, with no native host loaded.
 */
public class NoHostTest {
    @Test
    public void supportAnswersUnknown() {
        assertEquals("Unknown", Support.arch());
        assertEquals("Unknown", Support.computer());
        assertEquals("Unknown", Support.mexExtension());
    }

    @Test
    public void invokeReturnsNull() {
        // With no native library, isMatlabAvailable answers false rather than throwing.
        assertFalse(Matlab.isMatlabAvailable());
        assertNull(MatlabEventQueue.invoke(new MatlabCallable<Object>() {
            public Object call() {
                return null;
            }
            public void callOnEdt(Object value, boolean completedNormally) {
            }
        }));
    }
}
