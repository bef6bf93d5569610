package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Stand-in for the outside library's file type icons. The art is missing: each is a blank 16x16
 * placeholder.
 */
public enum FileTypeIcon {
    M, MAT, P, MDL, HTML, GENERIC, PDF, DATA, DOCUMENT, FIG, MATLAB_PROJECT;

    private final ImageIcon fIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    public ImageIcon getIcon() {
        return fIcon;
    }
}
