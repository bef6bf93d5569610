/*
 * Swing action that submits a MATLAB task and then waits on its Future for up to the timeout
 * field's seconds, printing how the wait ended. The task sleeps for the sleep field's seconds and
 * prints a running count, and its EDT callback prints whether it completed normally. When the
 * caller is already on MATLAB's thread, invoke runs the task before returning, so the wait finds
 * the result ready.
 */
package com.mathworks.jmi.mdt;

import com.mathworks.util.DebugUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractAction;
import javax.swing.JFormattedTextField;

//========================================================================================================
class SyncTask extends AbstractAction
{
    
    private static int counter = 0;
    private final JFormattedTextField timeoutField;
    private final JFormattedTextField sleepField;
    private final Container parent;
    // ====== SyncTask ======
    SyncTask(Container parent, JFormattedTextField timeoutField, JFormattedTextField sleepField)
    {
        super("Sync Task");
        assert timeoutField != null;
        assert sleepField != null;
        assert parent != null;
        this.timeoutField = timeoutField;
        this.sleepField = sleepField;
        this.parent = parent;
   }//end SyncTask
    
    public void actionPerformed(ActionEvent e)
    {
        int timeout = ((Number)timeoutField.getValue()).intValue();
        final int sleep = ((Number)sleepField.getValue()).intValue();
        System.out.println("Sync task, timeout="+timeout+" sleep="+sleep);
        //simulate sync call
        Future<Void> future = MatlabEventQueue.invoke(new MatlabCallable<Void>() {
            @Override
            public Void call() throws Exception {
                // A negative sleep makes Thread.sleep throw IllegalArgumentException, which the
                // get below reports as an ExecutionException.
                Thread.sleep(sleep * 1000);
                System.out.println("Sync call executed: " + counter++);
                return null;
            }
            @Override
            public void callOnEdt(Void value, boolean completedNormally) {
                System.out.println("EDT completedNormally="+completedNormally);
            };
        });
        try {
            // The timed get is used because FutureTaskProxy overrides only the untimed get, making
            // it throw. For example, timeout 2 with sleep 5 blocks the calling thread for about 2
            // seconds and then prints "call timed out" while the task keeps running. A timeout of
            // 0 times out at once unless the task is already done.
            future.get(timeout, TimeUnit.SECONDS);
        } 
        catch (InterruptedException e1) {
            e1.printStackTrace();
        } 
        catch (ExecutionException e1) {
            e1.printStackTrace();

        }
        catch(CancellationException ce) {
            DebugUtils.trace(ce.getMessage());
        } 
        catch (TimeoutException e1) {
            System.out.println("call timed out");
        }
        System.out.println("sync task finished execution");
    }
}//end class SyncTask
