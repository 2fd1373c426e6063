package com.obtenix.dgn.event;

/**
 * Interface to the notifications sent by the Microstation Session to indicate that 
 * events have occurred regarding the "fence" construct.
*/
public interface IFenceListener
{
    /** Notification that a fence has been created */
    public void fenceCreated();
    
    /** Notification that the fence has been cleared */
    public void fenceCleared();
}
