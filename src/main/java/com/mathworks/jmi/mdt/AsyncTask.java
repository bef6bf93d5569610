/*
 * Swing action that submits a MATLAB task through MatlabEventQueue.invoke without waiting for it.
 * The returned Future goes to TestFrame so the cancel action can reach it; null is stored when
 * invoke returns null. The task sleeps for the sleep field's seconds, prints a running count, and
 * then reports on the EDT.
 */
package com.mathworks.jmi.mdt;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFormattedTextField;

//========================================================================================================
class AsyncTask extends AbstractAction
{
    private static int counter = 0;
    private final Container parent;
    private final JFormattedTextField  sleepField;
    // ====== AsyncTask ======
    AsyncTask(Container parent, JFormattedTextField sleepField)
    {
        super("Async Task");
        assert parent != null;
        this.parent = parent;
        this.sleepField = sleepField;
    }//end AsyncTask
    
    public void actionPerformed(ActionEvent e)
    {
        System.out.println("async task");
        // The field is read once, when the action fires, and copied to a final local, so the task
        // that runs later uses this value even if the field is edited meanwhile.
        final int sleep = ((Number)sleepField.getValue()).intValue();
        TestFrame.setCurrentTask(MatlabEventQueue.invoke(new MatlabCallable<Void>(TestFrame.getInvokerStatus()) {
            public Void call() throws Exception {
                // Zero or a negative value skips sleeping; for example, 3 sleeps for 3000 ms.
                if(sleep > 0) {
                    Thread.sleep(sleep * 1000);
                }
                System.out.println("async call executed: " + counter++);
                return null;
            }
            @Override
            public void callOnEdt(Void value, boolean completedNormally) {
                
                // When getInvokerStatus() is false, the outcome is not printed; the test window
                // marks TestFrame's invoker status dead while it is closing.
                if(!getInvokerStatus()) {
                    System.out.println("invoker is dead");
                }
                else {
                    System.out.println("completedNormally="+completedNormally);
                }
            }
        }));
    }
}//end class AsyncTask
