/*
 * Opens the TestFrame through MatlabEventQueueTest.start on the host thread and captures
 * System.out. It then clicks the frame's buttons on the event thread and waits for the lines the
 * tasks print. Each waitFor searches from the offset where the previous text ended, so the
 * expected lines must appear in order. Name ordering makes the window-closing test run last, after
 * the frame has served the button test.
 */
package com.mathworks.jmi.mdt;

import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.OnHostThread;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The frame that MatlabEventQueueTest opens, with the native host stand-in loaded, under a display.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TestFrameTest {
    private static final ByteArrayOutputStream sOutput = new ByteArrayOutputStream();
    private static TestFrame sFrame;

    @BeforeClass
    public static void openFrame() throws Throwable {
        System.loadLibrary("jmihost");
        // Auto-flushing puts printed lines into sOutput as soon as they are written.
        System.setOut(new PrintStream(sOutput, true));
        OnHostThread.run(new Runnable() {
            public void run() {
                new MatlabEventQueueTest().start();
            }
        });
        // The shared invoker status becoming alive is taken as the frame being up.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return TestFrame.getInvokerStatus().isAlive();
            }
        });
        for (Frame f : Frame.getFrames()) {
            if (f instanceof TestFrame && f.isVisible()) {
                sFrame = (TestFrame)f;
            }
        }
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 200 polls 50 ms apart, about ten seconds in all; the final check fails with the
        // output captured so far.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out; output:\n" + sOutput, condition.call());
    }

    // waits for the text to appear after the given offset of the output; returns where it ends
    private static int waitFor(final String text, final int from) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sOutput.toString().indexOf(text, from) >= 0;
            }
        });
        // Example: text "ab" found at 10 returns 12, where the next search starts.
        return sOutput.toString().indexOf(text, from) + text.length();
    }

    private static Component find(Container parent, Class<?> type, String text, int skip) {
        for (Component c : parent.getComponents()) {
            // skip counts down only for components of the type with matching text, so a skip of 1
            // picks the second such component. With null text, the short-circuit avoids the
            // AbstractButton cast.
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText())) && skip-- == 0) {
                return c;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    private static void press(final String button) {
        // Posted without waiting, so the test thread is not held while the click runs; the printed
        // output is what the test waits on.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                ((AbstractButton)find(sFrame.getContentPane(), AbstractButton.class, button, 0)).doClick();
            }
        });
    }

    /**
     * The first formatted field is the timeout and the second the sleep, in the order the frame
     * adds them.
     */
    private static void setSeconds(final int timeout, final int sleep) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((JFormattedTextField)find(sFrame.getContentPane(), JFormattedTextField.class, null, 0)).setValue(timeout);
                ((JFormattedTextField)find(sFrame.getContentPane(), JFormattedTextField.class, null, 1)).setValue(sleep);
            }
        });
    }

    @Test
    public void buttonsRunTasksOnTheHostThread() throws Exception {
        setSeconds(1, 0);
        press("Async Task");
        // With no sleep inside a one-second timeout, the async task completes normally.
        int at = waitFor("completedNormally=true", waitFor("async call executed", 0));

        setSeconds(1, 20);
        press("Async Task");
        at = waitFor("async task", at);
        Thread.sleep(300);
        // The 20-second task, cancelled 300 ms after it starts, ends with completedNormally=false.
        press("Cancel Async Task");
        at = waitFor("completedNormally=false", waitFor("cancelled", at));

        setSeconds(1, 2);
        // A two-second sleep outruns the sync task's one-second timeout, and the task still
        // finishes afterwards.
        press("Sync Task");
        waitFor("sync task finished execution", waitFor("call timed out", at));
    }

    @Test
    public void closingTheWindowMakesTheInvokerDead() throws Exception {
        setSeconds(1, 1);
        // Starting at the current output size keeps lines from the earlier test from matching.
        int at = sOutput.size();
        press("Async Task");
        waitFor("async task", at);
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // A WINDOW_CLOSING event is sent on the event thread; the frame reports that it
                // was disposed and then that the invoker is dead.
                sFrame.dispatchEvent(new WindowEvent(sFrame, WindowEvent.WINDOW_CLOSING));
            }
        });
        waitFor("invoker is dead", waitFor("disposed", at));
    }
}
