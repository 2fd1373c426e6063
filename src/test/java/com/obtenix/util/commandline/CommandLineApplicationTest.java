/*
 * Runs the example calculator through the command line framework and compares what it prints with
 * fixed texts: the usage, a command's help, command results and error messages. Each run builds a
 * fresh Example that writes to a StringWriter, so nothing carries over between runs. Two anonymous
 * applications reuse the example's bundle with a different command list to test command loading.
 */
package com.obtenix.util.commandline;

import static org.junit.Assert.*;

import com.obtenix.util.commandline.example.Example;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;
import org.junit.Test;

/** The framework as the example calculator uses it: one fresh application per command line. */
public class CommandLineApplicationTest
{
    /**
     * The boolean returned by the latest run, so tests can check whether it reports success.
     */
    private boolean m_bResult;

    private String run(String... args) throws Throwable
    {
        StringWriter oSW = new StringWriter();
        m_bResult = new Example().run(args, new PrintWriter(oSW, true), null);
        // Line separators are turned into "\n" so that the expected text blocks match on any
        // platform.
        return oSW.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void usageListsGlobalOptionsAndCommandsInColumns() throws Throwable
    {
        // The descriptions of options and commands all start at one column, and "add|sum" shows a
        // command with an alias.
        String strUsage = """
            Example calculator: adds and scales numbers

            Usage: example [global options] <command> [options] [arguments]

            Global options:
            -h                          Prints this usage, or the help of the command that follows
            -f <factor>                 The factor that scale multiplies by

            Commands:
            add|sum                     Adds numbers
            scale                       Multiplies numbers by the factor of -f

            Type -h <command> for the help of one command.
            """;
        // With no arguments the usage is printed and run returns false; "-h" alone prints the same
        // text.
        assertEquals(strUsage, run());
        assertFalse(m_bResult);
        assertEquals(strUsage, run("-h"));
    }

    @Test
    public void helpOfCommandShowsWrappedDescriptionArgumentsAndOptions() throws Throwable
    {
        // The help of a command is framed by two lines of 75 dashes.
        String strLine = "-".repeat(75) + "\n";
        // The "\s" escapes keep the blank that each wrapped line ends with, which a text block
        // would otherwise strip.
        assertEquals(strLine + """
            Adds the numbers and prints their sum, or their mean with -m. The result\s
            is rounded to two decimal places, or to the number of places given with\s
            -p.

            Command:       add|sum
            Usage:         example sum [options] <numbers>\s

            Arguments:
             <numbers>     Numbers such as 2, -1.5 or 1e3

            Options:
             -p <places>   Decimal places of the result (2 if not given)
             -m            Prints the mean instead of the sum
            """ + strLine, run("-h", "sum"));
        // The usage of scale names the global option -f, which scale needs, before the command.
        assertTrue(run("-h", "scale").contains("Usage:         example -f <factor> scale <numbers> \n"));
    }

    @Test
    public void commandRunsWithTypedOptionsAndArguments() throws Throwable
    {
        // The mean of 1 and 2.25 is 1.625, which gives 1.6 with one place.
        assertEquals("1.6\n", run("sum", "-p", "1", "-m", "1", "2.25"));
        assertTrue(m_bResult);
        // "-1" and "-2.5" count as numbers rather than options. Their sum, -3.5, prints with the
        // default two places as -3.50.
        assertEquals("-3.50\n", run("add", "-1", "-2.5"));
        // "-mp" combines -m and -p, and -p takes the next token "0". The mean 1.5 with zero places
        // prints as 2.
        assertEquals("2\n", run("add", "-mp", "0", "1", "2"));
        // 4 * 2.5 = 10 and -1.2 * 2.5 = -3, one result per line.
        assertEquals("10\n-3\n", run("-f", "2.5", "scale", "4", "-1.2"));
    }

    @Test
    public void unknownCommandIsReported() throws Throwable
    {
        // The unknown command is printed and run returns false; "-h sub" gives the same message.
        assertEquals("Unrecognized command: sub\n", run("sub", "1"));
        assertFalse(m_bResult);
        assertEquals("Unrecognized command: sub\n", run("-h", "sub"));
    }

    @Test
    public void missingRequiredGlobalOptionIsReportedBeforeArguments() throws Throwable
    {
        // The missing -f is reported before the arguments are parsed, so even the invalid option
        // "-x" gives this message.
        assertEquals("The global option -f is required for this command\n", run("scale", "4"));
        assertFalse(m_bResult);
        assertEquals("The global option -f is required for this command\n", run("scale", "-x"));
    }

    @Test
    public void optionErrorsAfterCommandAreReported() throws Throwable
    {
        // Option errors after the command are printed rather than thrown, and run returns false.
        assertEquals("'-q' is not a valid option\n", run("sum", "-q", "1"));
        assertFalse(m_bResult);
        assertEquals("An argument is required for '-p'\n", run("sum", "1", "-p"));
        assertEquals("An argument is required for '-p'\n", run("sum", "-p", "-m", "1"));
        assertEquals("An argument is expected after a lone '-'\n", run("sum", "1", "-"));
        // A value for -p that cannot be parsed shows up as the NumberFormatException's text.
        assertEquals("java.lang.NumberFormatException: For input string: \"x\"\n",
            run("sum", "-p", "x", "1"));
        // a lone "-" passes the next token on as an argument, even one that looks like an option
        assertEquals("Not a number: -m\n", run("sum", "-", "-m"));
    }

    @Test
    public void globalOptionErrorsThrowUnlessHelpIsAsked() throws Throwable
    {
        try
        {
            // An invalid global option is not printed but thrown out of run as an
            // IllegalArgumentException.
            run("-q", "sum", "1");
            fail();
        }
        catch (IllegalArgumentException oEX)
        {
            assertEquals("'-q' is not a valid option", oEX.getMessage());
        }
        // A factor that is not a number also throws.
        assertThrows(IllegalArgumentException.class, () -> run("-f", "x", "scale", "1"));
        // After -h, the invalid option gives the usage instead of throwing.
        assertTrue(run("-h", "-q").startsWith("Example calculator"));
    }

    @Test
    public void commandThatCannotBeCreatedIsLeftOut() throws Throwable
    {
        StringWriter oSW = new StringWriter();
        // The first name in the command list is a class that does not exist. Its
        // ClassNotFoundException is printed, but the other commands still load, so "sum 1" still
        // prints 1.00 and returns true.
        AbstractCommandLineApplication oApp = new AbstractCommandLineApplication()
        {
            public String getCommands()
            {
                return "no.such.Command, " + super.getCommands();
            }

            public ResourceBundle getResourceBundle()
            {
                return ResourceBundle.getBundle("com.obtenix.util.commandline.example.resource.Example");
            }
        };
        assertTrue(oApp.run(new String[] {"sum", "1"}, new PrintWriter(oSW, true), null));
        assertTrue(oSW.toString().startsWith("java.lang.ClassNotFoundException: no.such.Command"));
        assertTrue(oSW.toString().endsWith("1.00" + System.lineSeparator()));
    }

    /** An application with the example's bundle whose Commands entry loads no command. */
    private String runWithoutCommands(String... args) throws Throwable
    {
        StringWriter oSW = new StringWriter();
        new AbstractCommandLineApplication()
        {
            public String getCommands()
            {
                return "";
            }

            public ResourceBundle getResourceBundle()
            {
                return ResourceBundle.getBundle("com.obtenix.util.commandline.example.resource.Example");
            }
        }.run(args, new PrintWriter(oSW, true), null);
        return oSW.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void withNoCommandLoadedGlobalOptionsAreStillBuilt() throws Throwable
    {
        // With an empty command list, the Commands heading is followed by nothing, but the global
        // options still come from the bundle.
        assertTrue(runWithoutCommands().contains("\n-f <factor>                 The factor that scale multiplies by\n\nCommands:\n\n"));
        assertEquals(runWithoutCommands(), runWithoutCommands("-h"));
        // -f is accepted as a global option, but no command named sum exists.
        assertEquals("Unrecognized command: sum\n", runWithoutCommands("-f", "2", "sum"));
    }
}
