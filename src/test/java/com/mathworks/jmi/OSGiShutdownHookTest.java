/*
 * Starts the classpath OSGi framework and initializes OSGiShutdownHook. It then acts out the host
 * quitting through Matlab.callQuitListeners and expects the framework's dispatch thread to end
 * within five seconds.
 */
package com.mathworks.jmi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.mathworks.util.osgi.ClasspathOSGiManager;

import org.junit.Test;

public class OSGiShutdownHookTest {
    // the framework's event dispatch thread runs from its start until it has stopped
    private static Thread frameworkDispatchThread() {
        // Scans every live thread by name; null means the framework is not running.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("FelixDispatchQueue")) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void theHostsQuitStopsTheOSGiFramework() throws Exception {
        ClasspathOSGiManager.getInstance();
        // Class.forName initializes the class, which runs its static initializers.
        Class.forName("com.mathworks.jmi.OSGiShutdownHook");
        Thread dispatch = frameworkDispatchThread();
        assertNotNull(dispatch);
        Matlab.callQuitListeners();
        dispatch.join(5000);
        assertFalse(dispatch.isAlive());
    }
}
