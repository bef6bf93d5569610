package com.mathworks.jmi.mdt;

import java.util.concurrent.Callable;

//========================================================================================================
/**
 *  A task for MatlabEventQueue: call() runs on the host thread, then callOnEdt runs on the event
 *  dispatch thread with its result.
 */
public abstract class MatlabCallable<V> implements Callable<V>
{
    private final InvokerStatus invokerStatus;

    // ====== MatlabCallable ======
    public MatlabCallable()
    {
        this(null);
    }//end MatlabCallable

    public MatlabCallable(InvokerStatus invokerStatus)
    {
        this.invokerStatus = invokerStatus;
    }//end MatlabCallable

    /**
     * completedNormally is false when call() threw or the task was canceled; value is then null.
     */
    public abstract void callOnEdt(V value, boolean completedNormally);

    /**
     * A callable made without an invoker status has a live invoker.
     */
    public boolean getInvokerStatus()
    {
        return invokerStatus == null || invokerStatus.isAlive();
    }//end getInvokerStatus
}//end class MatlabCallable
