package com.mathworks.jmi.mdt;

//========================================================================================================
/**
 *  Whether the one who invoked a MatlabCallable is still alive.
 */
public final class InvokerStatus
{
    private volatile boolean alive;

    public void setAlive(boolean alive)
    {
        this.alive = alive;
    }//end setAlive

    public boolean isAlive()
    {
        return alive;
    }//end isAlive
}//end class InvokerStatus
