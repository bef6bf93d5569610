package host;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.jmi.mdt.MatlabEventQueueTest;
import com.mathworks.util.osgi.ClasspathOSGiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Stand-in for the native host's start and quit: loads the host stand-in (jmihost.c), which starts
 * the host thread, opens the task-queue test frame from the host thread as a user would at the
 * host's prompt, and quits as the host does when a line is entered or input ends.
 */
public final class Launcher {
    public static void main(String[] args) throws Exception {
        System.loadLibrary("jmihost");
        ClasspathOSGiManager.getInstance();
        Class.forName("com.mathworks.jmi.OSGiShutdownHook");
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                new MatlabEventQueueTest().start();
            }
        });
        System.out.println("Press Enter to quit.");
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        Matlab.callQuitListeners();
        MatlabEventQueue.shutdown();
        System.exit(0);
    }
}
