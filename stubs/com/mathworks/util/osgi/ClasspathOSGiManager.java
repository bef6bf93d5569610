package com.mathworks.util.osgi;

import com.mathworks.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Stand-in for the outside library's OSGi manager: its single instance runs an Apache Felix
 * framework whose storage lies in a temporary folder.
 */
public final class ClasspathOSGiManager {
    private static ClasspathOSGiManager sInstance = null;
    private final Framework fFramework;

    private ClasspathOSGiManager() throws IOException, BundleException {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
        fFramework = new FrameworkFactory().newFramework(config);
        fFramework.start();
    }

    public static synchronized ClasspathOSGiManager getInstance() {
        if (sInstance == null) {
            try {
                sInstance = new ClasspathOSGiManager();
            } catch (Exception e) {
                throw new IllegalStateException("OSGi framework did not start", e);
            }
        }
        return sInstance;
    }

    /**
     * Stops the framework and waits until it has stopped.
     */
    public void stop() {
        try {
            fFramework.stop();
            fFramework.waitForStop(0);
        } catch (Exception e) {
            Log.logException(e);
        }
    }
}
