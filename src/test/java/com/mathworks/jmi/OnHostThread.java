package com.mathworks.jmi;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a test's work on the host thread through Matlab.whenMatlabReady and waits for it; what the
 * work throws is rethrown.
 */
public final class OnHostThread {
    private OnHostThread() { }

    public static void run(final Runnable work) throws Throwable {
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                try {
                    work.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        assertTrue("the host thread did not finish the work", done.await(10, TimeUnit.SECONDS));
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
