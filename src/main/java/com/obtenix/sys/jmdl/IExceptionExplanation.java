package com.obtenix.sys.jmdl;

/**
 * An exception explanation is a basic description of an exception and what
 * might have caused it, unlike an exception, which is designed to be caught
 * and handled, an explanation is meant to be presented to the user.
 * <p> 
 * In general, when an exception is thrown, it is only the user of the product
 * that can fix the problem, using the information in the explanation (e.g an
 * end-user, or a programmer who is using the product's API).
 *
 */
public interface IExceptionExplanation
{
    /**
     * a human readable explanation of the exception, the explanation should
     * tell the user why the exception occurred
     * 
     */
    public String getExplanation();
    /**
     * @return whether the stack trace should be made accessible
     */
    public boolean makeStackTraceAccessible();
    /**
     * @return a one line title of the explanation
     */
    public String getTitle();
}
