package com.mathworks.jmi;

import com.mathworks.util.Log;
import com.mathworks.util.MatlabThreadException;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

// This is a Java class supported by C side ("NativeMatlab")
public class NativeMatlab {
    // Initialized during bootstrap
    private long fMCRid = -1;
    private Vector fMrQueue = null, fMiQueue = null;
    private static Hashtable sMrQueues = new Hashtable(), sMiQueues = new Hashtable();
    private static String sMatlabVersion = null;

    /**
     * Instances built with the same MCR id share one pair of queues through the static tables. The
     * id is fetched natively only when the check is requested and the runtime variant is 3;
     * otherwise every instance uses -1.
     */
    NativeMatlab(boolean pIsMCRFreeCheck) {
        // Fills sMatlabVersion early. If the native library is missing it becomes "<unknown>"
        // instead of failing here.
        GetMatlabVersion(); //this call is here for the sole purpose of calling static initialization of sMatlabVersion.

        if (pIsMCRFreeCheck && (Matlab.getRuntimeVariant() == 3)) {
            fMCRid = nativeRetrieveMCRID();
        } else {
            fMCRid = -1;
        }

        Vector queue;
        // The lookup key is a Long and the put below autoboxes the long to a Long, so both use
        // equal keys.
        queue = (Vector)(sMrQueues.get(new Long(fMCRid)));
        if (queue == null) {
            queue = new Vector();
            sMrQueues.put(fMCRid, queue);
        }
        fMrQueue = queue;
        queue = (Vector)(sMiQueues.get(new Long(fMCRid)));
        if (queue == null) {
            queue = new Vector();
            sMiQueues.put(fMCRid, queue);
        }
        fMiQueue = queue;
        // This only has an effect on the MATLAB thread; on any other thread processPendingEvents
        // returns false and does nothing.
        if ("true".equals(System.getProperty("mathworks.CallWSPPEUponStartup"))) {
            processPendingEvents();
        }
    }

    private static native long NativeRetrieveMCRID();
    private static long nativeRetrieveMCRID() {
        return NativeRetrieveMCRID();
    }
    /**
     * dispatchMTRequests looks queues up by this value, so only the queues stored under the id
     * returned here are drained.
     */
    static long retrieveMCRID() {
        if (Matlab.getRuntimeVariant() != 3) return -1;
        else return nativeRetrieveMCRID();
    }

    private native void PostMatlabMessage(Object msg, long mcrid);
    /**
     * If the native library is missing, the message is dropped. The assert reports this only when
     * assertions are enabled.
     */
    void postMatlabMessage(Object msg, long mcrid) {
        try {
            PostMatlabMessage(msg, mcrid);
        } catch (UnsatisfiedLinkError e) {
            assert false : "MATLAB not available";
        }
    }
    void postMatlabMessage(Object msg) { postMatlabMessage(msg, fMCRid); }

    private native Object SendMatlabMessage(Object msg) throws Exception;

    Object sendMatlabMessage(Object msg) throws Exception {
        // Must run on the MATLAB thread. This is enforced only when assertions are enabled.
        assert nativeIsMatlabThread();
        return SendMatlabMessage(msg);
    }

    // Call from any thread
    private static native boolean NativeIsMatlabThread();
    /**
     * @return <code>true</code> if the calling thread is MATLAB's; <code>false</code> otherwise.
     */
    public static boolean nativeIsMatlabThread() {
        // Defaults to false, so a missing native library counts as a non-MATLAB thread. Every
        // wrapper guarded by this check then becomes a no-op.
        boolean result = false;
        try {
            result = NativeIsMatlabThread();
        } catch (UnsatisfiedLinkError pE) {
            //If unable to determine thread, then don't claim to be the MATLAB thread
        }
        return result;
    }

    // Call from MATLAB thread only
    private static native void RestoreMatlabWindows();

    /**
     * Calls HG to restore the state of all MATLAB windows after disableMatlabWindows(). MATLAB thread must call this method directly.
     */
    public static void restoreMatlabWindows() {
        // Called from any other thread, this silently does nothing.
        if (nativeIsMatlabThread()) RestoreMatlabWindows();
    }

    // Call from MATLAB thread only
    private static native void DisableMatlabWindows();

    /**
     * Calls HG to disable all MATLAB windows. MATLAB thread must call this method directly.
     */
    public static void disableMatlabWindows() {
        if (nativeIsMatlabThread()) {
            DisableMatlabWindows();
        }
    }

    // Call from MATLAB thread only
    private static native void NativeKillSplashScreen();

    /**
     * Causes native MATLAB code to remove the splash screen if it's still present.
     */
    public static void nativeKillSplashScreen() {
        if (nativeIsMatlabThread()) {
            assert PlatformInfo.isWindows();
            NativeKillSplashScreen();
        }
    }

    private static native void NativeLabCmdWinSetup(Writer out, Writer err);

    public static void nativeLabCmdWinSetup(Writer out, Writer err) {
        if (nativeIsMatlabThread()) {
            NativeLabCmdWinSetup(out, err);
        }
    }

    private static native void NativeLabCmdWinRemove();

    public static void nativeLabCmdWinRemove() {
        if (nativeIsMatlabThread()) {
            NativeLabCmdWinRemove();
        }
    }

    // Call from MATLAB thread only
    private static void dispatchMTRequests(boolean pDoMi) {
        Vector queue;
        // The ordinary queue is always drained before the idle queue. The idle queue is drained
        // only when pDoMi is set.
        queue = (Vector)(sMrQueues.get(new Long(retrieveMCRID())));
        if (queue != null) {
            // The loop re-checks isEmpty, so runnables added while draining run in the same pass.
            // Exceptions are logged so that one failing runnable does not stop the rest.
            while (!queue.isEmpty()) {
                Runnable mr = (Runnable)(queue.firstElement());
                if (mr != null) {
                    queue.removeElement(mr);
                    try {
                        mr.run();
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                }
            }
        }
        queue = (Vector)(sMiQueues.get(new Long(retrieveMCRID())));
        if (pDoMi && queue != null) {
            while (!queue.isEmpty()) {
                Runnable mi = (Runnable)(queue.firstElement());
                if (mi != null) {
                    queue.removeElement(mi);
                    try {
                        mi.run();
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                }
            }
        }
    }

    // Call from any thread
    // When invokeLater is called from multiple threads with WSPJ, mcrid is essential
    private native void PostMatlabRunnable(long mcrid, boolean pMatlabIdleWait);
    /**
     * The runnable is queued before the native post so that the native dispatch finds it.
     * pMatlabIdleWait chooses between the idle queue and the ordinary queue.
     */
    void postMatlabRunnable(Runnable pRunnable, boolean pMatlabIdleWait) {
        Vector queue;
        if (pMatlabIdleWait) queue = fMiQueue;
        else queue = fMrQueue;
        queue.addElement(pRunnable);
        PostMatlabRunnable(fMCRid, pMatlabIdleWait);
    }

    // Call from MATLAB thread only
    public static boolean processExposeEvents() {
        boolean result = false;
        if (nativeIsMatlabThread()) {
            result = ProcessExposeEvents();
        }
        return result;
    }

    /**
     * Triggers the MATLAB driver to do localized waitEvent calls. This method must be called directly by the MATLAB thread.
     */
    public static boolean processPendingEvents() {
        boolean result = false;
        if (nativeIsMatlabThread()) {
            result = ProcessPendingEvents();
        }
        return result;
    }

    /**
     * Blocks the MATLAB thread until the next call to matlabNotify(). This method must be called directly by the MATLAB thread.
     */
    public static boolean matlabWait() throws MatlabThreadException {
        // Unlike the other guarded wrappers, this throws off the MATLAB thread instead of
        // returning quietly.
        if (nativeIsMatlabThread()) {
            return MatlabWait();
        } else {
            throw new MatlabThreadException("Must call matlabWait from MATLAB thread.");
        }
    }

    /**
     * Signals the MATLAB thread to wake up if blocked by matlabWait().
     */
    public static void matlabNotify() {
        // No thread check is made here; this is the call for threads other than MATLAB's.
        try {
            MatlabNotify();
        } catch (UnsatisfiedLinkError e) {
            // Ignore UnsatisfiedLinkError
        }
    }

    // Call from MATLAB thread only
    private static native boolean ProcessExposeEvents();

    // Call from MATLAB thread only
    private static native boolean ProcessPendingEvents();

    // Call from MATLAB thread only
    private static native boolean MatlabWait();

    // Call from non-MATLAB thread only
    private static native void MatlabNotify();

    // Call from any thread
    private static synchronized native boolean UseJava(int pJavaLevel);

    static boolean useJava(int pJavaLevel) {
        return UseJava(pJavaLevel);
    }

    // Call from any thread
    private static synchronized native boolean WasJavaLevelRequested(int pJavaLevel);

    static boolean wasJavaLevelRequested(int pJavaLevel) {
        return WasJavaLevelRequested(pJavaLevel);
    }

    private static native int PlatformIndex(long pWord);

    static int platformIndex(long pWord) {
        return PlatformIndex(pWord);
    }

    private native static String GetMatlabVersion_();
    public static String GetMatlabVersion() {
        // The first result is cached, including "<unknown>", so a failed native lookup is never
        // retried.
        if (sMatlabVersion == null) {
            try {
                sMatlabVersion = GetMatlabVersion_();
                assert sMatlabVersion != null;
            } catch (UnsatisfiedLinkError e) {
                sMatlabVersion = "<unknown>";
            }
        }
        return sMatlabVersion;    // do not return null
    }

    // Call from MATLAB thread only
    private native static void NativeDisplayAboutBox(long id);
    public static void nativeDisplayAboutBox(long id) {
        if (nativeIsMatlabThread()) {
            NativeDisplayAboutBox(id);
        }
    }

    // Call from MATLAB thread only
    private native static void PostUserEventToMatlab(int event, long id);
    public static void postUserEventToMatlab(int event, long id) {
        try {
            PostUserEventToMatlab(event, id);
        } catch (UnsatisfiedLinkError e) {
            // Ignore UnsatisfiedLinkError
        }
    }

    private native static void NativeReleaseDeletedDirFromPath(String path);
    public static void nativeReleaseDeletedDirFromPath(final File dir) {
        try
        {
            // Off the MATLAB thread, the method re-invokes itself once MATLAB is ready, and that
            // call takes the branch below.
            if (!nativeIsMatlabThread()) {
                // The native methods can only be called from the MATLAB thread
                // So wait until the MATLAB thread is ready
                Matlab.whenMatlabReady(new Runnable() { public void run() { nativeReleaseDeletedDirFromPath(dir); }});
            }
            else
            {
                // Notify the MatlabPath
                MatlabPath.callFSChange(dir);
                // Cleaning the dir from MATLAB path
                NativeReleaseDeletedDirFromPath(dir.getAbsolutePath());
            }
        } catch (UnsatisfiedLinkError e) {
            // Ignore UnsatisfiedLinkError
        }
    }
}
