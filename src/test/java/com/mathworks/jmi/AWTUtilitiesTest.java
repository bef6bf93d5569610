/*
 * Exercises AWTUtilities from the JUnit thread: reflective and Runnable calls that run on the
 * event dispatch thread and are waited for, and how their exceptions and result types come back.
 * It also covers invokeLater, the timeout, invokeAndWaitWithDispatch, delegation tags and the
 * Latch classes. The reflective calls share the CONCAT and LENGTH method handles. The timeout test
 * puts the shared timeout back in a finally block, so the other tests do not run under its short
 * value.
 */
package com.mathworks.jmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.mde.desk.MLDesktop;

import java.awt.EventQueue;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AWTUtilitiesTest {
    private static final Method CONCAT = method(String.class, "concat", String.class);
    private static final Method LENGTH = method(String.class, "length");

    /**
     * A missing method becomes an AssertionError, which fails the class's static setup when CONCAT
     * or LENGTH is built.
     */
    private static Method method(Class<?> c, String name, Class<?>... types) {
        try {
            return c.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Compares by simple class name, so the test can name the conversion, range and timeout
     * exceptions without referring to their classes.
     */
    private static void assertClassNamed(String simpleName, Throwable t) {
        assertEquals(simpleName, t.getClass().getSimpleName());
    }

    @Test
    public void invokeAndWaitReturnsTheResultOfTheCallOnTheEventThread() throws Throwable {
        // The target "a" receives concat("b"), giving "ab".
        assertEquals("ab", AWTUtilities.invokeAndWait("a", CONCAT, "b"));
        // A one-element array lets the anonymous Runnable pass its result back to the test thread.
        final boolean[] onEdt = new boolean[1];
        AWTUtilities.invokeAndWait(new Runnable() {
            public void run() {
                onEdt[0] = EventQueue.isDispatchThread();
            }
        });
        assertTrue(onEdt[0]);
    }

    @Test
    public void exceptionOnTheEventThreadIsRethrownAsItsCause() throws Throwable {
        try {
            // A null target calls the static Integer.parseInt, and "x" makes it throw
            // NumberFormatException.
            AWTUtilities.invokeAndWait(null, method(Integer.class, "parseInt", String.class), "x");
            fail();
        } catch (NumberFormatException e) {
            // the target's own exception, not InvocationTargetException
        }
        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    throw new IllegalStateException("on the EDT");
                }
            });
            fail();
        } catch (IllegalStateException e) {
            assertEquals("on the EDT", e.getMessage());
        }
    }

    @Test
    public void typedVariantsAcceptOnlyTheirOwnResultType() throws Throwable {
        // "ab".length() is the int 2, which only the int variant accepts.
        assertEquals(2, AWTUtilities.invokeAndWaitInt(false, "ab", LENGTH));
        try {
            AWTUtilities.invokeAndWaitLong(false, "ab", LENGTH);
            fail();
        } catch (Exception e) {
            assertClassNamed("ConversionException", e);
        }
        try {
            // concat returns a String, so the boolean variant refuses it as well.
            AWTUtilities.invokeAndWaitBoolean(false, "a", CONCAT, "b");
            fail();
        } catch (Exception e) {
            assertClassNamed("ConversionException", e);
        }
    }

    @Test
    public void constructAndWaitBuildsTheObject() throws Throwable {
        // Calls new StringBuilder("x") on the event thread, so the built object's text is "x".
        Object built = AWTUtilities.constructAndWait(false, StringBuilder.class.getConstructor(String.class), "x");
        assertEquals("x", built.toString());
    }

    @Test
    public void invokeLaterReturnsAtOnceAndTheCallRunsLater() throws Throwable {
        final CountDownLatch gate = new CountDownLatch(1);
        // Blocks the event thread on gate until the test opens it, so nothing queued behind this
        // runnable can run yet.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                }
            }
        });
        CountDownLatch called = new CountDownLatch(1);
        AWTUtilities.invokeLater(called, CountDownLatch.class.getMethod("countDown"), new Object[0]);
        // A count still at 1 shows that invokeLater returned before countDown ran.
        assertEquals(1, called.getCount());
        gate.countDown();
        // Opening the gate lets the queued countDown run; five seconds bounds the wait.
        assertTrue(called.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void timeoutIsBoundedAndAWaitPastItRaises() throws Throwable {
        try {
            // 1.5 lies outside the range that setTimeout accepts.
            AWTUtilities.setTimeout(1.5);
            fail();
        } catch (Exception e) {
            assertClassNamed("TimeoutRangeException", e);
        }
        // A timeout of 0.0001 is far shorter than the runnable's 500 ms sleep, so the wait must
        // end in TimeoutException.
        AWTUtilities.setTimeout(0.0001);
        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            });
            fail();
        } catch (Exception e) {
            assertClassNamed("TimeoutException", e);
        } finally {
            AWTUtilities.setTimeout(0);
        }
    }

    @Test
    public void invokeAndWaitWithDispatchRunsOnlyTheDesktopsRunnables() throws Throwable {
        try {
            // A Runnable other than the desktop's is refused with IllegalStateException.
            AWTUtilities.invokeAndWaitWithDispatch(new Runnable() {
                public void run() {
                }
            });
            fail();
        } catch (IllegalStateException e) {
        }
        AWTUtilities.invokeAndWaitWithDispatch(MLDesktop.INITIALIZE);
        assertTrue(MLDesktop.sInitializedOnEdt);
    }

    @Test
    public void taggedObjectsAreFoundByEquality() {
        String tagged = new String("delegator");
        // Tagging null is tolerated. The lookup uses a different String instance with equal text,
        // so lookups go by equality, not identity.
        AWTUtilities.tagForDelegation(tagged);
        AWTUtilities.tagForDelegation(null);
        assertTrue(AWTUtilities.isTaggedForDelegation(new String("delegator")));
        assertFalse(AWTUtilities.isTaggedForDelegation("other"));
    }

    @Test
    public void releaseWakesAcquireAndAttempt() throws Throwable {
        final AWTUtilities.Latch latch = new AWTUtilities.Latch();
        final boolean[] woken = new boolean[2];
        Thread acquirer = new Thread() {
            public void run() {
                try {
                    latch.acquire();
                    woken[0] = true;
                } catch (InterruptedException e) {
                }
            }
        };
        Thread attempter = new Thread() {
            public void run() {
                try {
                    woken[1] = latch.attempt(10000);
                } catch (InterruptedException e) {
                }
            }
        };
        acquirer.start();
        attempter.start();
        // The pause gives both threads time to block before the release; each join is bounded at
        // five seconds.
        Thread.sleep(100);
        latch.release();
        acquirer.join(5000);
        attempter.join(5000);
        assertTrue(woken[0]);
        assertTrue(woken[1]);
        // A MatlabLatch that nobody releases makes attempt(50) return false.
        assertFalse(new AWTUtilities.MatlabLatch().attempt(50));

        // a release that comes right after acquire() found the latch unreleased
        final AWTUtilities.Latch late = new AWTUtilities.Latch() {
            private boolean fChecked = false;
            // super.isLatched is read before release runs, so the first caller sees the latch
            // unreleased although it has just been released; acquire must return anyway.
            protected boolean isLatched() {
                boolean latched = super.isLatched();
                if (!fChecked) {
                    fChecked = true;
                    release();
                }
                return latched;
            }
        };
        Thread lateAcquirer = new Thread() {
            public void run() {
                try {
                    late.acquire();
                } catch (InterruptedException e) {
                }
            }
        };
        // A daemon thread does not keep the JVM alive if acquire never returns.
        lateAcquirer.setDaemon(true);
        lateAcquirer.start();
        lateAcquirer.join(5000);
        assertFalse(lateAcquirer.isAlive());
    }
}
