/*
 * Drives MatlabEventQueue.invoke with the jmihost library loaded. call() runs on the host thread,
 * then callOnEdt follows on the event thread with the value and whether call() completed normally.
 * The returned Future reports the result, the failure or a cancel. Recorder captures where each
 * half ran through latches and volatile fields, which the test thread reads after awaiting them.
 */
package com.mathworks.jmi.mdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.OnHostThread;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With the native host stand-in loaded.
 */
public class MatlabEventQueueInvokeTest {
    @BeforeClass
    public static void loadHost() {
        System.loadLibrary("jmihost");
    }

    /**
     * Records where call() ran and what callOnEdt got.
     */
    private static class Recorder extends MatlabCallable<String> {
        /**
         * started opens as call() begins; onEdt opens once callOnEdt has recorded its arguments.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch onEdt = new CountDownLatch(1);
        final long sleep;
        final Exception failure;
        /**
         * Volatile because the host thread and the event thread write these fields and the test
         * thread reads them.
         */
        volatile boolean callOnHost, interrupted, edtOnEdt, edtCompletedNormally;
        volatile String edtValue;

        Recorder(long sleep, Exception failure) {
            this.sleep = sleep;
            this.failure = failure;
        }

        /**
         * Sleeps for sleep milliseconds, then throws failure if it is set; an interrupt during the
         * sleep is noted and rethrown.
         */
        public String call() throws Exception {
            callOnHost = NativeMatlab.nativeIsMatlabThread();
            started.countDown();
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                interrupted = true;
                throw e;
            }
            if (failure != null) {
                throw failure;
            }
            return "value";
        }

        public void callOnEdt(String value, boolean completedNormally) {
            edtOnEdt = EventQueue.isDispatchThread();
            edtValue = value;
            edtCompletedNormally = completedNormally;
            onEdt.countDown();
        }

        void awaitEdt() throws InterruptedException {
            assertTrue(onEdt.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void callRunsOnTheHostThreadAndItsValueReachesTheEventThread() throws Exception {
        Recorder task = new Recorder(0, null);
        Future<String> future = MatlabEventQueue.invoke(task);
        task.awaitEdt();
        assertTrue(task.callOnHost);
        assertTrue(task.edtOnEdt);
        assertEquals("value", task.edtValue);
        assertTrue(task.edtCompletedNormally);
        assertEquals("value", future.get(5, TimeUnit.SECONDS));
        try {
            // The untimed get throws UnsupportedOperationException even on a finished future.
            future.get();
            fail();
        } catch (UnsupportedOperationException e) {
        }
        // a cancel after completion posts no second callOnEdt
        future.cancel(true);
        // An empty invokeAndWait drains the events already queued, so a second callOnEdt posted by
        // the cancel would have run before the check.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertTrue(task.edtCompletedNormally);
    }

    @Test
    public void aThrowingCallDoesNotCompleteNormally() throws Exception {
        Recorder task = new Recorder(0, new IllegalStateException("failed"));
        Future<String> future = MatlabEventQueue.invoke(task);
        task.awaitEdt();
        assertFalse(task.edtCompletedNormally);
        try {
            future.get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            // The exception thrown by call() arrives as the ExecutionException's cause.
            assertEquals("failed", e.getCause().getMessage());
        }
    }

    @Test
    public void invokeOnTheHostThreadIsAlreadyDone() throws Throwable {
        final Recorder task = new Recorder(0, null);
        OnHostThread.run(new Runnable() {
            public void run() {
                // Invoked on the host thread itself, the call has already run by the time invoke
                // returns.
                Future<String> future = MatlabEventQueue.invoke(task);
                assertTrue(future.isDone());
                try {
                    assertEquals("value", future.get());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        task.awaitEdt();
        assertTrue(task.edtCompletedNormally);
    }

    @Test
    public void cancelInterruptsTheRunningCallOnTheHostThread() throws Exception {
        Recorder task = new Recorder(20000, null);
        Future<String> future = MatlabEventQueue.invoke(task);
        // Waiting for started makes the cancel hit a call in progress, not one still queued.
        assertTrue(task.started.await(10, TimeUnit.SECONDS));
        future.cancel(true);
        task.awaitEdt();
        assertFalse(task.edtCompletedNormally);
        // the interrupt reaches the call, which ends long before its sleep
        Recorder next = new Recorder(0, null);
        // task.interrupted is read only after this second task has gone through the queue to the
        // event thread.
        MatlabEventQueue.invoke(next);
        next.awaitEdt();
        assertTrue(task.interrupted);
        assertTrue(next.edtCompletedNormally);
    }
}
