package com.obtenix.dgn.event;

// This is an abstract class that provides default implementations
// for the methods in the associated listener class.
//
public abstract class FenceAdapter implements IFenceListener
{
    /**
     * The empty bodies let a subclass override only the fence notification it needs.
     */
    public void fenceCreated() {}
    public void fenceCleared() {}
}
