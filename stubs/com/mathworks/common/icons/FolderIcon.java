package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Stand-in for the outside library's folder icons. The art is missing: a blank 16x16 placeholder.
 */
public enum FolderIcon {
    CLOSED;

    private final ImageIcon fIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    public ImageIcon getIcon() {
        return fIcon;
    }
}
