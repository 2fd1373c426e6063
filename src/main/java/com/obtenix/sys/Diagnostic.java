package com.obtenix.sys;

public class Diagnostic
{
    public static final boolean INSTRUMENTED = false;
    public static boolean RUNTIME_INSTRUMENTED=false;
    public static boolean LOG_EXCEPTIONS = true; 

    /**
     * Exceptions thrown by the application
     */
    public static class RuntimeException extends java.lang.RuntimeException
    {
        /** 
         * Thrown when a true/false check evaluates to false 
         */
        public static class AssertionFailure extends RuntimeException {}

    }
}
