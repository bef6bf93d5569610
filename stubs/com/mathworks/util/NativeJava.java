package com.mathworks.util;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

/**
 * Stand-in for the Windows shell's icon service, which can't be had here. Icons come from Swing's
 * FileSystemView; each distinct 16x16 picture gets one index, so files that share an icon share
 * an index.
 */
public final class NativeJava {
    private static final Vector sIconPixels = new Vector();

    private NativeJava() { }

    public static String getNormalizedWindowsPath(File file) {
        return file.getAbsolutePath().replace('/', '\\');
    }

    public static int getFileIconIndex(String path, boolean isDirectory, boolean isOpen) {
        int[] pixels = getIconPixels(path);
        if (pixels == null) {
            return -1;
        }
        synchronized (sIconPixels) {
            for (int i = 0; i < sIconPixels.size(); i++) {
                if (Arrays.equals((int[])sIconPixels.elementAt(i), pixels)) {
                    return i;
                }
            }
            sIconPixels.addElement(pixels);
            return sIconPixels.size() - 1;
        }
    }

    public static boolean getFileIcon(String path, boolean isDirectory, boolean isOpen, int[] argb) {
        int[] pixels = getIconPixels(path);
        if (pixels == null) {
            return false;
        }
        System.arraycopy(pixels, 0, argb, 0, pixels.length);
        return true;
    }

    // the 16x16 ARGB pixels of Swing's icon for the path, or null where Swing gives none
    private static int[] getIconPixels(String path) {
        Icon icon = FileSystemView.getFileSystemView().getSystemIcon(new File(path.replace('\\', File.separatorChar)));
        if (icon == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        icon.paintIcon(new JLabel(), g, 0, 0);
        g.dispose();
        return image.getRGB(0, 0, 16, 16, null, 0, 16);
    }
}
