/*
 * Checks which shared icon MLFileIconUtils.getFileIcon returns for a name. assertSame requires the
 * very instance that the FileTypeIcon or FolderIcon constant hands out, not an equal one.
 */
package com.mathworks.jmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.common.icons.FolderIcon;

import java.io.File;

import javax.swing.Icon;

import org.junit.Test;

public class MLFileIconUtilsTest {
    /**
     * Passes false for the flag that, when true for "dir", yields the closed folder icon.
     */
    private static Icon iconOf(String name) {
        return MLFileIconUtils.getFileIcon(new File(name), false);
    }

    @Test
    public void matlabFilesGetTheirOwnIcons() {
        assertSame(FileTypeIcon.M.getIcon(), iconOf("script.m"));
        // Report files share the M icon, and further down RTW files share the MDL icon.
        assertSame(FileTypeIcon.M.getIcon(), iconOf("report.rpt"));
        assertSame(FileTypeIcon.MAT.getIcon(), iconOf("data.mat"));
        assertSame(FileTypeIcon.P.getIcon(), iconOf("code.p"));
        assertSame(FileTypeIcon.MDL.getIcon(), iconOf("model.mdl"));
        assertSame(FileTypeIcon.MDL.getIcon(), iconOf("model.rtw"));
        assertSame(FileTypeIcon.FIG.getIcon(), iconOf("plot.fig"));
        // MEX names for two platforms both get the generic icon on whatever machine runs the test.
        assertSame(FileTypeIcon.GENERIC.getIcon(), iconOf("fast.mexa64"));
        assertSame(FileTypeIcon.GENERIC.getIcon(), iconOf("fast.mexw64"));
        assertSame(FileTypeIcon.HTML.getIcon(), iconOf("page.htm"));
        assertSame(FileTypeIcon.PDF.getIcon(), iconOf("paper.pdf"));
    }

    @Test
    public void otherFilesGetTheDataOrDocumentIconAndFoldersTheFolderIcon() {
        assertSame(FolderIcon.CLOSED.getIcon(), MLFileIconUtils.getFileIcon(new File("dir"), true));
        assertSame(FileTypeIcon.DATA.getIcon(), iconOf("table.csv"));
        assertSame(FileTypeIcon.DOCUMENT.getIcon(), iconOf("notes.txt"));
        // case counts off Windows
        assertSame(FileTypeIcon.DOCUMENT.getIcon(), iconOf("SCRIPT.M"));
    }

    @Test
    public void windowsOpenIconIsSixteenBySixteen() {
        // The JVM's temporary directory gives a folder that exists.
        Icon icon = MLFileIconUtils.getWindowsOpenIcon(new File(System.getProperty("java.io.tmpdir")));
        assertEquals(16, icon.getIconWidth());
        assertEquals(16, icon.getIconHeight());
    }
}
