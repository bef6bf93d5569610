package com.mathworks.jmi;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.common.icons.FolderIcon;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import sun.awt.shell.ShellFolder;

/**
 *
 * Utility for obtaining MATLAB file icons (including M-file icons) and native file icons for specific OS's.
 *
 */
public final class MLFileIconUtils {
    /**
     * Native icon lookup is skipped entirely when the JVM user name is "batserve".
     */
    private static final boolean IS_BATSERVE = "batserve".equals(System.getProperties().getProperty("user.name"));

    // On the Mac, native icons are taken from a JFileChooser; elsewhere from FileSystemView.
    private static final JFileChooser sChooser;

    static {
        if (PlatformInfo.isMacintosh()) {
            sChooser = new JFileChooser();
        } else {
            sChooser = null;
        }
    }

    // Built-in icons, indexed by the *_PIC constants below
    private static final ImageIcon[] sFilePic = new ImageIcon[13];

    // Table that is used to hold generic icons by extension for widely-used, non-Matlab extensions
    private static Map<String, Icon> sFileIconTable = new Hashtable<String, Icon>();

    // Extensions whose native icon is the same for every file, so it can be cached by extension
    private static final String[] sCachedFileExtensions = new String[]{"bak", "",};
    /**
     * Indexes into sFilePic; its length of 13 must stay one more than the highest index.
     */
    private static final int FOLDER_PIC = 0;
    private static final int M_PIC = 1;
    private static final int MAT_PIC = 2;
    private static final int P_PIC = 3;
    private static final int MDL_PIC = 4;
    private static final int RTW_PIC = 5;
    private static final int HTML_PIC = 6;
    private static final int MEX_PIC = 7;
    private static final int PDF_PIC = 8;
    private static final int DATA_PIC = 9;
    private static final int DOC_PIC = 10;
    private static final int FIG_PIC = 11;
    private static final int MATLAB_PROJECT = 12;

    // Native icons cached by system image list index
    private static final Map<Long, Icon> sSystemImageList = Collections.synchronizedMap(new HashMap<Long, Icon>());

    static {
        // RTW files share the MDL icon and MEX files use the generic one.
        sFilePic[FOLDER_PIC] = FolderIcon.CLOSED.getIcon();
        sFilePic[M_PIC] = FileTypeIcon.M.getIcon();
        sFilePic[MAT_PIC] = FileTypeIcon.MAT.getIcon();
        sFilePic[P_PIC] = FileTypeIcon.P.getIcon();
        sFilePic[MDL_PIC] = FileTypeIcon.MDL.getIcon();
        sFilePic[RTW_PIC] = FileTypeIcon.MDL.getIcon();
        sFilePic[HTML_PIC] = FileTypeIcon.HTML.getIcon();
        sFilePic[MEX_PIC] = FileTypeIcon.GENERIC.getIcon();
        sFilePic[PDF_PIC] = FileTypeIcon.PDF.getIcon();
        sFilePic[DATA_PIC] = FileTypeIcon.DATA.getIcon();
        sFilePic[DOC_PIC] = FileTypeIcon.DOCUMENT.getIcon();
        sFilePic[FIG_PIC] = FileTypeIcon.FIG.getIcon();
        sFilePic[MATLAB_PROJECT] = FileTypeIcon.MATLAB_PROJECT.getIcon();
    }

    private MLFileIconUtils() {
    }

    /**
     * Public API to obtain correct file icon for provided file/folder
     */
    public static Icon getFileIcon(final File aFile, final boolean aIsDirectory) {
        // folders on X Windows always get the generic folder icon
        if (aIsDirectory && PlatformInfo.isXWindows()) {
            return getGenericFolderIcon();
        }

        // files try the MATLAB icons first
        Icon mlicon = null;
        String fileName = aFile.getName();
        // Directories never get a MATLAB icon; they go straight to the native lookup.
        if (aIsDirectory) {
            // Nothing to do here
        } else {
            mlicon = getMatlabFileIcon(fileName);
        }

        // Set icon if it was not found in the Matlab Icons list above
        if (mlicon == null) {
            // Order is MATLAB icon, then native icon, then a built-in data or document icon. The
            // last step always picks one of the built-in icons.
            Icon nonmlIcon = getNativeFileIcon(aFile, aIsDirectory);
            if (nonmlIcon == null) {
                nonmlIcon = getNonMatlabFileIcon(fileName, aIsDirectory);
            }

            return nonmlIcon;
        } else {
            return mlicon;
        }
    }

    private static Icon getGenericFolderIcon() {
        return sFilePic[FOLDER_PIC];
    }

    /**
     * First match wins, so the order of the tests decides files that match more than one. Returns
     * null when none match.
     */
    private static Icon getMatlabFileIcon(final String fileName) {
        ImageIcon mlicon = null;
        if (MLFileUtils.isMFile(fileName) || MLFileUtils.isReportGenFile(fileName)) {
            mlicon = sFilePic[M_PIC];
        } else if (MLFileUtils.isMatFile(fileName)) {
            mlicon = sFilePic[MAT_PIC];
        } else if (MLFileUtils.isPFile(fileName)) {
            mlicon = sFilePic[P_PIC];
        } else if (MLFileUtils.isMdlFile(fileName)) {
            mlicon = sFilePic[MDL_PIC];
        } else if (MLFileUtils.isRealtimeMatlabFile(fileName)) {
            mlicon = sFilePic[RTW_PIC];
        } else if (MLFileUtils.isFigFile(fileName)) {
            mlicon = sFilePic[FIG_PIC];
        } else if (MLFileUtils.isMexFile(fileName)) {
            mlicon = sFilePic[MEX_PIC];
        } else if (FileUtils.isHtmlFile(fileName)) {
            mlicon = sFilePic[HTML_PIC];
        } else if (PlatformInfo.isXWindows() && FileUtils.isPdfFile(fileName)) { // PDF icon only on X Windows
            mlicon = sFilePic[PDF_PIC];
        }

        return mlicon;
    }

    /**
     * Gets the native open-folder icon on Windows.
     */
    public static Icon getWindowsOpenIcon(final File aFile) {
        return getFastNativeIcon(aFile, true, true);
    }

    private static Icon getFastNativeIcon(final File aFile, final boolean aIsDirectory, final boolean aIsOpen) {
        // Icons are cached by system image list index, at most 1024 of them.
        String nFile = NativeJava.getNormalizedWindowsPath(aFile);
        // Files that share an index share one entry, so the first file's pixels serve all of them.
        long fileIndex = NativeJava.getFileIconIndex(nFile, aIsDirectory, aIsOpen);
        if (sSystemImageList.get(fileIndex) != null) {
            return sSystemImageList.get(fileIndex);
        } else {
            Icon _icon;
            // 16 x 16 pixels, one ARGB int each; setRGB reads rows with a scan stride of 16.
            int[] iconRgbArray = new int[16 * 16];
            if (NativeJava.getFileIcon(nFile, aIsDirectory, aIsOpen, iconRgbArray)) {
                BufferedImage iconImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
                iconImage.setRGB(0, 0, 16, 16, iconRgbArray, 0, 16);
                _icon = new ImageIcon(iconImage);
            } else {
                // Null lets the caller fall back to the Swing lookup.
                return null;
            }
            
            if (aIsOpen) {
               // Shifted before caching, so the cached icon is the shifted one.
               _icon = moveDown( _icon, 1 );
            }
            
            // Past 1024 entries icons are still built and returned, just not cached.
            if (sSystemImageList.size() < 1024) {
                sSystemImageList.put(fileIndex, _icon);
            }
            return _icon;
        }
    }

   /**
    * Moves icon downwards (vertically) by AOffsetY and inserts it into new BufferedImage 
    */    
   private static Icon moveDown( Icon AOldIcon, int AOffsetY)
   {
      // Same size as the original, so the top AOffsetY rows stay transparent and the bottom
      // AOffsetY rows are cut off. A 16 x 16 icon moved by 1 shows its rows 0-14 as rows 1-15.
      BufferedImage _img = new BufferedImage( AOldIcon.getIconWidth(), AOldIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB );
      Graphics _dg = _img.getGraphics();
      
      AOldIcon.paintIcon( null, _dg, 0, AOffsetY);
      _dg.dispose();

      return new ImageIcon( _img );    
   }


    /**
     * Retrieves native OS icon for aFile
     */
    private static synchronized Icon getNativeFileIcon(final File aFile, final boolean aIsDirectory) {
        // The method is synchronized so the cache check and fill, and the shared JFileChooser, are
        // used by one thread at a time.
        Icon _icon = null;

        // no native icons on X Windows or for the batserve user
        if (PlatformInfo.isXWindows() || IS_BATSERVE) {
            return _icon;
        }

        String filename = aFile.getName();
        String extension = getFileExtension(filename);

        // Use the cached icon for extensions in the cacheable list
        if (!aIsDirectory && inCachedList(extension)) {
            // Files without an extension match the "" entry but are not looked up here.
            if (extension != null && extension.length() > 0) {
                _icon = sFileIconTable.get(extension);
            }
        }

        if (_icon == null) {
            // The DocumentsNoNativeIcons preference turns off only this fast Windows path; the
            // Swing lookup below still runs.
            if (PlatformInfo.isWindows() && !Prefs.getBooleanPref("DocumentsNoNativeIcons")) {
                _icon = getFastNativeIcon(aFile, aIsDirectory, false);

                if (_icon == null) {
                    // fall back to the Swing lookup below
                } else {
                    if (!aIsDirectory && inCachedList(extension)) {
                        sFileIconTable.put(extension, _icon);
                    }
                }
            }

            // if icon is still null, get the native icon through Swing; the file has to exist
            if (_icon == null && aFile.exists()) {
               try {
                  // The result is unused. It throws FileNotFoundException for a file the shell
                  // cannot resolve, which skips the lookup.
                  ShellFolder.getShellFolder(aFile);
                   
                   try {
                       if (sChooser != null) {
                           _icon = sChooser.getIcon(aFile);
                       } else {
                           _icon = FileSystemView.getFileSystemView().getSystemIcon(aFile);
                       }

                       if (!aIsDirectory && inCachedList(extension)) {
                           sFileIconTable.put(extension, _icon);
                       }
                   } catch (Exception ioe) {
                      // ignore failures of the icon lookup
                   }
               } catch (FileNotFoundException ex) {}
            }
         }
        
        return _icon;
    }

    private static boolean inCachedList(final String aExtension) {
        for (String s : sCachedFileExtensions) {
            // Case-insensitive, since getFileExtension returns upper case ("BAK") while the list
            // is lower case.
            if (s.compareToIgnoreCase(aExtension) == 0) {
                return true;
            }
        }

        return false;
    }

    private static String getFileExtension(final String aFilename) {
        String ext = "";
        int ii = aFilename.lastIndexOf('.');
        if (ii != -1 && ii < aFilename.length()) {
            // Locale.ENGLISH keeps the result independent of the default locale. "a.tar.bak" gives
            // "BAK"; "name." and a name without a dot both give "".
            ext = aFilename.substring(ii + 1).toUpperCase(Locale.ENGLISH);
        }

        return ext;
    }

    private static Icon getNonMatlabFileIcon(String fileName, final boolean aIsDirectory) {
        Icon _icon;

        if (aIsDirectory) {
            return getGenericFolderIcon();
        }

        if (PlatformInfo.isWindows()) {
            // Only Windows names are lower-cased, so elsewhere "photo.JPG" gets the document icon.
            fileName = fileName.toLowerCase(Locale.ENGLISH);
        }

        // Names ending in any of these get the data icon; everything else gets the document icon.
        if (fileName.endsWith(".gif") || fileName.endsWith(".cur") || fileName.endsWith(".hdf") ||
            fileName.endsWith(".ico") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") ||
            fileName.endsWith(".mat") || fileName.endsWith(".avi") || fileName.endsWith(".png") ||
            fileName.endsWith(".au") || fileName.endsWith(".snd") || fileName.endsWith(".wav") ||
            fileName.endsWith(".csv") || fileName.endsWith(".xls") || fileName.endsWith(".xlsx") ||
            fileName.endsWith(".wk1") || fileName.endsWith(".tif") || fileName.endsWith(".tiff") ||
            fileName.endsWith(".dat") || fileName.endsWith(".dlm") || fileName.endsWith(".tab") ||
            fileName.endsWith(".bmp") || fileName.endsWith(".pcx")) {
            _icon = sFilePic[DATA_PIC];
        } else {
            _icon = sFilePic[DOC_PIC];
        }

        return _icon;
    }
}
