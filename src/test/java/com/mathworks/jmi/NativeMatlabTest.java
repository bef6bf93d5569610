/*
 * Runs with the jmihost native library loaded and checks the host-thread side of the jmi classes.
 * Work posted through Matlab reaches the host thread. Ready runnables run during
 * processPendingEvents, while idle ones wait until the host is idle. A released folder reaches
 * MatlabPath listeners before the host writes its output, and the Support tables line up. The last
 * tests check how latches and invokeAndWait behave on the host thread. Most tests hand their work
 * to OnHostThread and read the results recorded in arrays or Vectors afterwards.
 */
package com.mathworks.jmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With the native host stand-in loaded.
 */
public class NativeMatlabTest {
    @BeforeClass
    public static void loadHost() {
        // Loaded once before any test so that the native methods resolve; without it,
        // Matlab.isMatlabAvailable reports false.
        System.loadLibrary("jmihost");
    }

    @Test
    public void whenMatlabReadyRunsOnTheHostThread() throws Throwable {
        assertTrue(Matlab.isMatlabAvailable());
        // The JUnit thread is not the host thread, which makes the later true a real change.
        assertFalse(NativeMatlab.nativeIsMatlabThread());
        final boolean[] onHost = new boolean[1];
        OnHostThread.run(new Runnable() {
            public void run() {
                onHost[0] = NativeMatlab.nativeIsMatlabThread();
            }
        });
        assertTrue(onHost[0]);
    }

    @Test
    public void processPendingEventsRunsReadyRunnablesAndLeavesIdleOnes() throws Throwable {
        final Vector ran = new Vector();
        final CountDownLatch idleRan = new CountDownLatch(1);
        OnHostThread.run(new Runnable() {
            public void run() {
                Matlab.whenMatlabIdle(new Runnable() {
                    public void run() {
                        ran.addElement("idle");
                        idleRan.countDown();
                    }
                });
                Matlab.whenMatlabReady(new Runnable() {
                    public void run() {
                        ran.addElement("ready");
                    }
                });
                // A true result here, with only "ready" recorded, shows that the idle runnable is
                // held back while the host is busy with this one.
                assertTrue(NativeMatlab.processPendingEvents());
                assertEquals(Arrays.asList("ready"), ran);
            }
        });
        // The idle runnable runs after the posted work returns and the host goes idle.
        assertTrue(idleRan.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("ready", "idle"), ran);
    }

    @Test
    public void releasedDirReachesPathListenersOnTheHostThreadThenTheHost() throws Throwable {
        final StringWriter hostOutput = new StringWriter();
        OnHostThread.run(new Runnable() {
            public void run() {
                // Both host streams write into one StringWriter, set up on the host thread.
                NativeMatlab.nativeLabCmdWinSetup(hostOutput, hostOutput);
            }
        });
        final File dir = new File("gone").getAbsoluteFile();
        final CountDownLatch changed = new CountDownLatch(1);
        final Object[] seen = new Object[3];
        MatlabPath.addFSChangeListener(new MatlabPath.FSChangeListener() {
            public void fsChange(File changedDir) {
                seen[0] = changedDir;
                seen[1] = NativeMatlab.nativeIsMatlabThread();
                seen[2] = hostOutput.toString();
                changed.countDown();
            }
        });
        // Called from the test thread, yet the listener runs on the host thread and finds no host
        // output yet.
        NativeMatlab.nativeReleaseDeletedDirFromPath(dir);
        assertTrue(changed.await(5, TimeUnit.SECONDS));
        assertEquals(dir, seen[0]);
        assertEquals(Boolean.TRUE, seen[1]);
        assertEquals("", seen[2]);
        OnHostThread.run(new Runnable() {
            public void run() {
                NativeMatlab.nativeLabCmdWinRemove();
            }
        });
        // After the command window is removed, the host's one line about the released folder is
        // all the output.
        assertEquals("host: NativeReleaseDeletedDirFromPath(" + dir.getPath() + ")\n", hostOutput.toString());
    }

    @Test
    public void supportAnswersThisMachinesEntriesAtOneIndex() {
        assertTrue(Support.useJVM());
        // The arch, computer and MEX extension tables are parallel: this machine's three entries
        // share one index.
        int index = Arrays.asList(Support.allArches()).indexOf(Support.arch());
        assertEquals(index, Arrays.asList(Support.allComputers()).indexOf(Support.computer()));
        assertEquals(index, Arrays.asList(Support.allMexExtensions()).indexOf(Support.mexExtension()));
        if (System.getProperty("os.name").equals("Linux")) {
            // Example: a 64-bit Linux JVM reports "glnxa64", and any other data model reports
            // "glnx86".
            assertEquals("64".equals(System.getProperty("sun.arch.data.model")) ? "glnxa64" : "glnx86", Support.arch());
        }
    }

    @Test
    public void baseLatchRefusesTheHostThread() throws Throwable {
        OnHostThread.run(new Runnable() {
            public void run() {
                try {
                    // The plain Latch refuses to wait on the host thread and throws
                    // InterruptedException with this message.
                    new AWTUtilities.Latch().acquire();
                    fail();
                } catch (InterruptedException e) {
                    assertEquals("Use MatlabLatch to synchronize with the MATLAB thread", e.getMessage());
                }
            }
        });
    }

    @Test
    public void invokeAndWaitOnTheHostThreadReturnsWhenTheEventThreadWorkEnds() throws Throwable {
        final boolean[] ran = new boolean[1];
        OnHostThread.run(new Runnable() {
            public void run() {
                try {
                    // Returns only after the 100 ms runnable on the event thread has finished, so
                    // ran is already true when OnHostThread returns.
                    AWTUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                            ran[0] = true;
                        }
                    });
                } catch (Throwable t) {
                    throw new AssertionError(t);
                }
            }
        });
        assertTrue(ran[0]);
    }
}
