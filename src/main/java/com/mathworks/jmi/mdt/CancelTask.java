/*
 * Swing action that cancels the Future last stored in TestFrame, passing true so that a queued or
 * running MATLAB task may be interrupted.
 */
package com.mathworks.jmi.mdt;

import java.awt.event.ActionEvent;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;

//========================================================================================================
class CancelTask extends AbstractAction
{
    // ====== CancelTask ======
    CancelTask()
    {
        super("Cancel Async Task");
    }//end CancelTask
   
    public void actionPerformed(ActionEvent e)
    {
        Future<?> task = TestFrame.getCurrentTask();
        // Does nothing when no task is stored, for example when invoke returned null.
        if(task != null) {
            System.out.println("cancelled");
            task.cancel(true);
        }
    }
}//end class CancelTask
