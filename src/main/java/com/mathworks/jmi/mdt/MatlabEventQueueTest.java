/*
 * Opens and closes a single Swing test frame for trying MatlabEventQueue calls, creating and
 * disposing it only on the EDT. The frame lives in a static volatile field, so start does nothing
 * while a frame exists and dispose does nothing when none does. The window listener marks
 * TestFrame's shared invoker status alive when the frame opens and dead when it is closing, then
 * disposes the frame.
 */
package com.mathworks.jmi.mdt;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

//==================================================================================================================================================
public final class MatlabEventQueueTest
{
    private static volatile JFrame testFrame; //test frame to manipulate async/sync calls
    
    // ====== createFrame ======
    private void createFrame() 
    {
        testFrame = new TestFrame();
        testFrame.setTitle("Test Matlab Event Queue");
        testFrame.setAlwaysOnTop(true);
        testFrame.addWindowListener(winListener);
        testFrame.setPreferredSize(new Dimension(300,400));
        testFrame.pack();
        testFrame.setVisible(true);
    }//end createFrame
    
    public void start()
    {
        if(testFrame != null) return;
        if(SwingUtilities.isEventDispatchThread()) {
            createFrame();
        } 
        else {
            SwingUtilities.invokeLater(new Runnable() {
            public void run() { 
                // Checked again here because two start calls made off the EDT can both see null
                // before either queued runnable creates a frame.
                if(testFrame == null) createFrame(); 
            }});
        }
    }//end start
    
    
    public void dispose()
    {
        if(testFrame == null) return;
        if(SwingUtilities.isEventDispatchThread()) {
            testFrame.dispose();
            testFrame = null;
            System.out.println("disposed");
        } 
        else {
            SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Another queued dispose may already have run and cleared the field, so this one
                // returns early.
                if(testFrame == null) return;
                testFrame.dispose();
                testFrame = null;
                System.out.println("disposed");
            }});
        }
    }//end dispose
    
    private final WindowAdapter winListener = new WindowAdapter() 
    {
        @Override
        public void windowOpened(WindowEvent e) {
            TestFrame.getInvokerStatus().setAlive(true); //weak test for invoker 
        }
        @Override
        public void windowClosing(WindowEvent e) {
            // The status is cleared before disposing, so tasks that finish afterwards skip
            // printing their outcome.
            TestFrame.getInvokerStatus().setAlive(false); //weak test for invoker 
            dispose();
        }
    };
}//end class MatlabEventQueueTest
