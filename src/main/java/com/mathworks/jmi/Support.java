package com.mathworks.jmi;

/**
 * This class provides methods to query the JMI API regarding the user's computer and version
 * of MATLAB being used.
 */
public class Support
{
    // passed to the native side, so that it can check that it matches the native side
    private static final long checksum = 166986902L;

    // Constants used by native side for UseJava routine
    private static final int
	JMI_NONE = 1, // Use with UseJava to activate no java
	JMI_JVM = 2, // Use with UseJava to test for jvm
	JMI_AWT = 3, // Use with UseJava to test for awt
	JMI_SWING = 4, // Use with UseJava to test for swing
	JMI_MWT = 5, // Use with UseJava to test for mwt
	JMI_DESKTOP = 6; // Use with UseJava to test for MLDesktop

    // Constants used by native side for PlatformIndex routine.
    private static final int
	JMIP_GLNX86 = 0,
	JMIP_GLNXA64 = 1,
	JMIP_MACI = 2,
	JMIP_MACI64 = 3,
	JMIP_SOL64 = 4,
	JMIP_PCWIN = 5,
	JMIP_PCWIN64 = 6;

    private Support () { }	// not instantiable

    /**
     * Computer, Arch and MexExt are indexed by the same platform index. Their order must match the
     * JMIP_* values 0 to 6: index 6 gives PCWIN64, win64 and .mexw64.
     */
    private final static String Computer[] = {
	"GLNX86",
	"GLNXA64",
	"MACI",
	"MACI64",
	"SOL64",
	"PCWIN",
	"PCWIN64" };

    private final static String Arch[] = {
	"glnx86",
	"glnxa64",
	"maci",
	"maci64",
	"sol64",
	"win32",
	"win64" };

    private final static String MexExt[] = {
	".mexglx",
	".mexa64",
	".mexmaci",
	".mexmaci64",
	".mexs64",
	".mexw32",
	".mexw64" };

    /**
     * Starts the JVM.
     *
     * @return <code>true</code> if JVM was started. 
     *         <code>false</code> if could not start JVM.
     */
    public synchronized static boolean useJVM () {
	// Each use/wasLevelRequested method synchronizes on Support.class. The native call it makes is
	// itself synchronized on NativeMatlab.class.
	return NativeMatlab.useJava(JMI_JVM);
    }

    /**
     * Reports whether JVM was requested.
     *
     * @return <code>true</code> if JVM was requested. 
     *         <code>false</code> if the JVM was not requested.
     */
    public synchronized static boolean wasLevelRequestedJVM () {
	return NativeMatlab.wasJavaLevelRequested(JMI_JVM);
    }

    /**
     * Starts AWT.
     *
     * @return <code>true</code> if AWT was started. 
     *         <code>false</code> if could not start AWT.
     */
    public synchronized static boolean useAWT () {
	return NativeMatlab.useJava(JMI_AWT);
    }

    /**
     * Reports whether AWT was requested.
     *
     * @return <code>true</code> if AWT was requested.
     *	       <code>false</code> if AWT was not requested.
     */
    public synchronized static boolean wasLevelRequestedAWT () {
	return NativeMatlab.wasJavaLevelRequested(JMI_AWT);
    }

    /**
     * Starts Swing.
     *
     * @return <code>true</code> if Swing was started. 
     *         <code>false</code> if could not start swing.
     */	
    public synchronized static boolean useSwing () {
	return NativeMatlab.useJava(JMI_SWING);
    }

    /**
     * Reports whether Swing was requested.
     *
     * @return <code>true</code> if Swing was requested.
     *	       <code>false</code> if Swing was not requested.
     */
    public synchronized static boolean wasLevelRequestedSwing () {
	return NativeMatlab.wasJavaLevelRequested(JMI_SWING);
    }

    /**
     * Starts the MatlabWT Toolkit.
     *
     * @return <code>true</code> if the MatlabWT Toolkit was started. 
     *         <code>false</code> if could not start the MatlabWT Toolkit.
     */	
    public synchronized static boolean useMWT () {
	return NativeMatlab.useJava(JMI_MWT);
    }

    /**
     * Reports whether the MatlabWT Toolkit was requested.
     *
     * @return <code>true</code> if the MatlabWT Toolkit was requested.
     *	       <code>false</code> if the MatlabWT Toolkit was not requested.
     */
    public synchronized static boolean wasLevelRequestedMWT () {
	return NativeMatlab.wasJavaLevelRequested(JMI_MWT);
    }

    /**
     * Starts the MATLAB Desktop.
     *
     * @return <code>true</code> if the MATLAB Desktop was started. 
     *         <code>false</code> if could not start the MATLAB Desktop.
     */	
    public synchronized static boolean useDesktop () {
	return NativeMatlab.useJava(JMI_DESKTOP);
    }

    /**
     * Reports whether the MATLAB Desktop was requested.
     *
     * @return <code>true</code> if the MATLAB Desktop was requested.
     *	       <code>false</code> if the MATLAB Desktop was not requested.
     */
    public synchronized static boolean wasLevelRequestedDesktop () {
	return NativeMatlab.wasJavaLevelRequested(JMI_DESKTOP);
    }

    /**
     * -1 means the index has not been fetched yet. Once the native call succeeds, the value is
     * kept for the life of the class.
     */
    private static int spIndex = -1;
    private static String indexString( String pArray[] ) { 
	if ( spIndex == -1 ) {
	    try {
		spIndex = NativeMatlab.platformIndex(checksum);
	    } catch (UnsatisfiedLinkError e) {
		// spIndex stays -1 in this case, so a later call tries the native lookup again.
		return "Unknown";
	    }
	}
	// The native index must be within 0 to 6. Any other value throws
	// ArrayIndexOutOfBoundsException.
	return pArray[spIndex];
    }

    /**
     * These return the internal arrays themselves. Writing into them changes what arch(),
     * computer() and mexExtension() return.
     */
    public static String[] allMexExtensions() {
	return MexExt;
    }
    public static String[] allArches() {
	return Arch;
    }
    public static String[] allComputers() {
	return Computer;
    }

    /**
     * Returns the platform's architecture string.
     *
     * @return String representing the platform (such as glnx86, glnxa64 or sol64)
     */
    public static String arch() {
	return indexString(Arch);
    }

    /**
     * Returns the platform's "computer" string.
     *
     * @return String representing the platform (such as GLNX86, GLNXA64 , or MACI64 )
     */
    public static String computer() {
	return indexString(Computer);
    }

    /**
     * Returns the file extension used for compiled MEX files on the platform.
     *
     * @return File extension for MEX files (such as .mexa64 or .mexmaci64)
     */
    public static String mexExtension( ) {
	return indexString(MexExt);
    }
}
