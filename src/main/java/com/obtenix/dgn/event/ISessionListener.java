package com.obtenix.dgn.event;

/**
 * Interface to the notifications sent by the Microstation Session object to indicate that 
 * events have occurred in the application.
*/
public interface ISessionListener
{

    
    /** Notification that a model has been opened in the Application */
    public void modelOpened();
    
    /** 
     * Notification that a model currently under MicroStation's control 
     * is about to be Closed
    */
    public void modelClosing();
    
    /** Notification that the "File:SaveAs..." operation has occurred */
    public void modelSaveAs();
    /** Notification to find a model */ 
    public String modelFind(String s);
    
    /** Notification that the Application is about to close */
    public void sessionClosing();
}
