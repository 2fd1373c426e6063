package com.obtenix.util.commandline;

import java.io.PrintWriter;
import java.util.ResourceBundle;

/**
 * This interface describes a command line command.
 *
 */
public interface ICommandLineCommand {
    /**
     * Executes this command.
     *
     * @param pwOutput an output stream to print any information to
     * @param stgArgs the command line string consisting of command line args
     * @param obj an object containing a variety of command line objects
     * @return true if the command was executed, or false if an error occurred
     */
    boolean parseAndExecuteCommand(PrintWriter pwOutput,
                                   String[] stgArgs,
                                   Object obj) throws Throwable;

    /**
     * @return the command line options available which describes how to
     * run the command.
     */
    ICommandLineOption[] getAvailableOptions();

    /**
     * @return a line describing how to run this command <br>
     * Example: <br>
     * syntax: copy [options] filename dirname
     */
    String getUsageLine();

    /**
     * @return a short description (one line) for help listing
     */
    String getShortDescription();

    /**
     * @return a longer description for each option.  This should include
     * descriptions for each option.  This is for the "help" requested
     * by the user.
     */
    String getLongDescription();

    /**
     * @return an internationalized ResourceBundle for this class
     */
    ResourceBundle getResourceBundle();

    /**
     * @return the options which must be specified
     */
    String[] getRequiredOptions();

    /**
     * @return whether or not the command string corresponds with
     * this command.
     */
    boolean isExecutionString(String stgExecute);

    /**
     * @return a string describing how to execute this command
     */
    String getExecutionString();

    /**
     * prints usage information to the stream specified
     */
    void printUsage(PrintWriter pwOutput);
}
