/*
 * Registers a MATLAB quit listener once, when this class initializes, that stops the classpath
 * OSGi manager singleton.
 */
package com.mathworks.jmi;

import com.mathworks.util.osgi.ClasspathOSGiManager;

public final class OSGiShutdownHook {

    static {
        Matlab.registerQuitListener(new Runnable() {
            public void run() {
                ClasspathOSGiManager.getInstance().stop();
            }
        });
    }
}
