package com.mathworks.jmi.mdt;

import java.awt.Container;
import java.awt.GridLayout;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;

//========================================================================================================
/**
 *  The frame that MatlabEventQueueTest opens: a timeout and a sleep field, in seconds, and buttons
 *  that run tasks through MatlabEventQueue.
 */
final class TestFrame extends JFrame
{
    private static final InvokerStatus invokerStatus = new InvokerStatus();
    // the last task that AsyncTask started, which CancelTask cancels
    private static volatile Future<?> currentTask;

    // ====== TestFrame ======
    TestFrame()
    {
        Container parent = getContentPane();
        JFormattedTextField timeoutField = new JFormattedTextField(Integer.valueOf(1));
        JFormattedTextField sleepField = new JFormattedTextField(Integer.valueOf(3));
        parent.setLayout(new GridLayout(0, 1));
        parent.add(new JLabel("Timeout (seconds)"));
        parent.add(timeoutField);
        parent.add(new JLabel("Sleep (seconds)"));
        parent.add(sleepField);
        parent.add(new JButton(new AsyncTask(parent, sleepField)));
        parent.add(new JButton(new SyncTask(parent, timeoutField, sleepField)));
        parent.add(new JButton(new CancelTask()));
    }//end TestFrame

    static InvokerStatus getInvokerStatus()
    {
        return invokerStatus;
    }//end getInvokerStatus

    static void setCurrentTask(Future<?> task)
    {
        currentTask = task;
    }//end setCurrentTask

    static Future<?> getCurrentTask()
    {
        return currentTask;
    }//end getCurrentTask
}//end class TestFrame
