package com.mathworks.mde.desk;

import java.awt.EventQueue;

/**
 * The desktop class whose runnables AWTUtilities.invokeAndWaitWithDispatch accepts, as the native
 * host's desktop would declare it.
 */
public class MLDesktop {
    public static volatile boolean sInitializedOnEdt = false;

    public static final Runnable INITIALIZE = new Runnable() {
        public void run() {
            sInitializedOnEdt = EventQueue.isDispatchThread();
        }
    };
}
