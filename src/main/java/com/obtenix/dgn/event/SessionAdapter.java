package com.obtenix.dgn.event;

/**
 * This is an abstract class that provides default implementations
 * for the methods in the associated "SessionListener" class.
*/
public abstract class SessionAdapter implements ISessionListener
{
    /** Default implementation */
    public void modelOpened() {}
    
    /** Default implementation */
    public void modelClosing() {}
    
    /** Default implementation */
    public void modelSaveAs() {}
    
    /** Default implementation */
    public String modelFind(String s) {return null;}
    
    /** Default implementation */
    public void sessionClosing() {}

}
