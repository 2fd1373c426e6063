package com.obtenix.util.commandline;

import com.obtenix.util.Utility;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * AbstractCommandLineCommand defines the required entry points for a command
 * object. It provides generic implementations of the utility methods for
 * operation.
 * <p>
 * <i>Note: If you are implementing a command that does not use ResourceBundles
 * to define it, the default routines and functions in this class will not
 * work.</i>
 * <p>
 * <b>Command Implementors</b>
 * <br>
 * The command is described by resource bundle entries whose keys are made of
 * the base class name of the command followed by a postfix:
 * <ul>
 *	<li>.shortdesc - the single line description of the command.</li>
 *	<li>.longdesc - the multi-line description of the command.</li>
 *	<li>.exec - the names that invoke the command, separated by '|'.</li>
 *	<li>.reqglobals - the comma separated list of the global options the
 *	    command requires.</li>
 *	<li>.args - the comma separated list of the argument identifiers.</li>
 *	<li>.options - the comma separated list of the options of the
 *	    command.</li>
 * </ul>
 * Each argument identifier has the entries &lt;identifier&gt;.name and
 * &lt;identifier&gt;.desc. The name is shown bracketed in the usage.
 * <p>
 * <b>Print Usage:</b> 
 * The default routine to print usage for a base command object
 * produces the following output:
 *
 * <pre>
 * 		separator line
 *		<i>Command:</i>  {the execution string}
 *	 	<i>Usage:</i>    {the usage line}
 *      <i>Arguments:</i>
 *		    &lt;arg1&gt;   description1
 *		    &lt;arg2&gt;   description2
 *      <i>Options:</i>
 *			-s &lt;source&gt;	description of the first option
 *			-d &lt;dest&gt;	description of the second option
 *			...
 *		separator line
 * </pre>
 * 
 * @see com.obtenix.util.commandline.ICommandLineCommand
 */
public abstract class AbstractCommandLineCommand
    implements ICommandLineCommand
{
    /**
     * The resource bundle that describes the command. It is the resource
     * bundle of the application that keeps this command.
     */
    private ResourceBundle m_oResourceBundle;

    /**
     * All the global options available for this command are kept in this
     * collection. They are the global options belonging to the application
     * that keeps and executes this command.
     */
    private ICommandLineOption[] m_oGlobalOptions;

    /**
     * Each command could have a set of command line options that are outside
     * the global options. These command line options are unique only to this
     * command and are "found" by looking in the resource bundle for a line
     * keyed by the command class name postfixed by ".options".
     */
    private ICommandLineOption[] m_oOptions;
	
    /**
     * The m_bParseOptions member indicates whether this command object should
     * look for options or just allow them to exist as arguments.
     */
    private boolean m_bParseOptions = true;

    /**
     * Constructor - Constructs a command object that uses the resource bundle
     * and the global options of the application.
     */
    public AbstractCommandLineCommand(AbstractCommandLineApplication oApp)
    {
        // Uses the application's bundle, not one of its own. Calling getGlobalOptions here builds
        // the application's global options if they do not exist yet.
        m_oResourceBundle = oApp.getResourceBundle();
        m_oGlobalOptions = oApp.getGlobalOptions(); 
    }

    /**
     * Constructor - Constructs a command object that uses the resource bundle
     * and the global options of the application, and sets whether options
     * are parsed or passed on as arguments.
     */
    public AbstractCommandLineCommand(AbstractCommandLineApplication oApp,
		boolean bParseOptions)
    {
        this(oApp);
		// False makes the command parser pass option-like arguments through as plain arguments.
		m_bParseOptions = bParseOptions;
    }

    /**
     * ExecuteCommand is the method that is responsible for performing all the
     * work that this command takes care of. The command line arguments are
     * exactly what is on the command line after the command itself. The print
     * stream is the final resting place for something intelligent to come
     * out and tell the world what just happened. Every command class must
     * provide the overridden version of this routine.
     *
     * @exception IllegalArgumentException   Thrown when the command has found
     * a wrong setup on the command line or in its arguments
     * @param   rgArgs  The collection of arguments passed to the execute. These
     * are the arguments <b>after</b> the command.
     * @param   oPW Output stream where this command is going to print its
     * data.
     * @param   oClientData Arbitrary data that his command can use to do its
     * work if necessary.
     */
    public abstract boolean executeCommand(PrintWriter oPW,
		String[] rgArgs, Object oClientData)
        throws Throwable;
        

    /**
     * ParseAndExecuteCommand is another convenience routine that will take
     * flow of the command right up until it is time to do what you are in
     * charge of. The command line arguments that are an array of strings here
     * will be parsed into a set of command line arguments, and then sent
     * on to ExecuteCommand in order to really get your work done.<br>Before
     * that happens, a check is made against all the global options required
     * for this command. Then all the arguments are checked against the available
     * command options.
     *
     * @exception IllegalArgumentException   Thrown when the command has found
     * a wrong setup on the command line or in its arguments
     * @param   rgStrings  The collection of arguments passed to the execute.
     * These are the arguments <b>after</b> the command.
     * @param   oPW Output stream where this command is going to print its
     * data.
     * @param   oClientData Arbitrary data that his command can use to do its
     * work if necessary.
     */
    public boolean parseAndExecuteCommand(PrintWriter oPW,
		String[] rgStrings, Object oClientData)
        throws Throwable
    {
        /* This is the first order in parsing and executing this command. All
           required global options must be present and accounted for.
         */
        String[] rgRequiredOptions = getRequiredOptions();
        // Required global options are checked before the command's own arguments are parsed. A
        // missing one fails the command even when the arguments are valid.
        for (int i = 0; i < rgRequiredOptions.length; i++)
        {
            ICommandLineOption oOption = CommandLineOption.findOption
			    (rgRequiredOptions[i],
                 	m_oGlobalOptions);
            if (!oOption.isSet())
            {
                // The message names the option by its letter, not by its resource name.
                throw new IllegalArgumentException
                        (Utility.getString
                            (AbstractCommandLineCommand.class,
                            "GlobalOptionRequired",
                            new String[] {
                                new Character(oOption.getOptionChar())
                                .toString() }));
            }
        }
        // A new parser for each call, so arguments from an earlier execution never carry over.
        CommandCLP oArgs = new CommandCLP();
		// Sets parse options flag, which indicates
		// whether to parse options or just allow them as arguments.
		oArgs.setUseOptions(m_bParseOptions);
        oArgs.parse(rgStrings);
        // executeCommand receives only the non-option arguments, in order. Option values are read
        // through getOption.
        return executeCommand(oPW, oArgs.getArgs(), oClientData);
    }

    /**
     * GetAvailableOptions returns the list of available ICommandLineOption
     * objects that apply to this particular command. These are the options
     * listed for the command in the resource bundle.
     *
     * @return  The ICommandLineOption array of all valid options for this
     * command, or null if the command has no options entry.
     */
    public ICommandLineOption[] getAvailableOptions()
    {
        // Only a built array is cached. When the .options key is missing, null is returned and the
        // lookup repeats on each call.
        if (m_oOptions != null)
        {
            return m_oOptions;
        }

        String strOptions;
        try
        {
            // The key is the base class name plus ".options", so a class named CopyCommand reads
            // "CopyCommand.options".
            strOptions = getResourceBundle().getString(Utility
                .getBaseClassName(this.getClass().getName()) + ".options");
        }
        catch (MissingResourceException oEX)
        {
            m_oOptions = null;
            return m_oOptions;
        }
        // An empty value yields an empty array, not null. Usage then still shows the Options
        // heading and the options placeholder.
        StringTokenizer oST = new StringTokenizer(strOptions, ",");
        Vector oVector = new Vector();
        m_oOptions = new ICommandLineOption[0];
        while (oST.hasMoreElements())
        {
            String strName = ((String)oST.nextElement()).trim();
            try
            {
                try
                {
                    // Each option is created by reflection through the (String, ResourceBundle)
                    // constructor and described by the command's bundle.
                    Class xClass = Class.forName("com.obtenix.util.commandline.CommandLineOption");
                    Constructor xConstructor = xClass.getConstructor
                        (new Class[]
                        {
                            String.class, ResourceBundle.class
                        });
                    Object[] rgArgs = new Object[]
                    {
                        strName, getResourceBundle()
                    };
                    ICommandLineOption oOption =
                        (ICommandLineOption)xConstructor.newInstance(rgArgs);
                    oVector.addElement(oOption);
                }
                catch (NoSuchMethodException oEx)
                {
                    oEx.printStackTrace();
                }
            }
            catch (InvocationTargetException oEX)
            {
                // The wrapped exception is printed so that the option constructor's own failure
                // shows. That option is left out and the others are still built.
                oEX.getTargetException().printStackTrace();
            }
            catch (Exception oEX)
            {
                // Any other failure is reported on System.err, and only that option is skipped.
                oEX.printStackTrace();
            }
            // Rebuilt after each name, so the array always holds the options created so far.
            m_oOptions = new ICommandLineOption[oVector.size()];
            oVector.copyInto(m_oOptions);
        }
        return m_oOptions;
    }

    /**
     * PrintUsage forces this command to print its usage through the argument
     * print stream. The usage is as follows:
     * <pre>
 	 *	separator line
	 *	<b>Command:</b>  {the execution string}
 	 *	<b>Usage:</b>    {the usage line}
     *	<b>Arguments:</b>
	 *	    &lt;arg1&gt;   description1
	 *	    &lt;arg2&gt;   description2
     *	<b>Options:</b>
	 *		-s &lt;source&gt;		description of the first option
	 *		-d &lt;dest&gt;		description of the second option
	 *		...
	 *	separator line
 	 * </pre>
     *
     * @param   pw The print writer where this data is to be printed.
     */
    public void printUsage(PrintWriter pw)
    {
        // The column settings for the Command and Usage lines. The Arguments and Options sections
        // below replace them with their own.
        int[] rgColumnLengths = new int[]
        {
            0,
            15
        };
        final String strSeparatorLine = Utility.getString
        (AbstractCommandLineCommand.class, "Separator");
        String[] rgCommandDesc = new String[]
             {
                 Utility.getString
                 (AbstractCommandLineCommand.class, "CommandPrompt"),
                 getExecutionString()
             };
        String[] rgUsageLine = new String[]
             {
                 Utility.getString
                 (AbstractCommandLineCommand.class, "UsagePrompt"),
                 getUsageLine()
             };
        pw.println(strSeparatorLine);
        pw.println(TextAlignment.wordWrap(getLongDescription(), 
			0, 75));
        pw.println();
        pw.println(TextAlignment.leftJustifyFields(rgCommandDesc,
                        rgColumnLengths));
        pw.println(TextAlignment.leftJustifyFields(rgUsageLine,
                        rgColumnLengths));
        String[] rgArgs = getArgumentIdentifiers();
        // The Arguments section appears only when .args lists at least one identifier.
        if (rgArgs.length > 0)
        {
            // put the arguments out first.
            rgColumnLengths = new int[]
            {
                1, 15
            };
            pw.println();
            pw.println(Utility.getString
                       (AbstractCommandLineCommand.class, "ArgumentsPrompt"));
            for (int i = 0; i < rgArgs.length; i++)
            {
                pw.println(TextAlignment.leftJustifyFields
                           (new String[]
                            {
                                this.getArgumentName(rgArgs[i]),
                                this.getArgumentDescription(rgArgs[i])
                            },
                            rgColumnLengths));
            }
        }
        ICommandLineOption[] rgOptions = getAvailableOptions();
        // Printed whenever the .options entry exists, even when it lists no option.
        if (rgOptions != null)
        {
            // then the options of this command.
            rgColumnLengths = new int[]
                {
                    0,
                    4,
                    15
                };
            pw.println();
            pw.println
                (Utility.getString
                   (AbstractCommandLineCommand.class, "OptionsPrompt"));
            for (int i = 0; i < rgOptions.length; i++)
            {
                String strOptionString = rgOptions[i].getOptionString();
                pw.println(TextAlignment.leftJustifyFields
                           (new String[]
                            {
                                " -" + rgOptions[i].getOptionChar(),
								(strOptionString != null) 
								    ?  "<" + strOptionString + ">" : " ",
                                rgOptions[i].getDescription()
                            },
                            rgColumnLengths));
            }
        }
        pw.println(strSeparatorLine);
    }

    /**
     * GetUsageLine returns only a line that is suitable for use as part of
     * an overall command usage display on the line. It lists the required
     * global options, the command, an options placeholder and the argument
     * names. Other routines can print the descriptions nicely with word
     * wrap and all.
     *
     * @return  A string with one line describing how to enter this command
     * <i>EXACTLY</i>.
     */
    public String getUsageLine()
    {
        StringBuffer oSB = new StringBuffer();
        try
        {
            // Failures building the package prefix or the command name are ignored, so a partial
            // usage line is still returned.
            oSB.append(Utility.getPackageName(getClass().getName()));
            oSB.append(' ');
        }
        catch (Exception oEX)
        {}

        // Each required global option is shown before the command. Example: a required option 'd'
        // with option string "dir" adds "-d <dir> ".
        if (m_oGlobalOptions != null)
        {
            String[] rgRequiredOptions = getRequiredOptions();
            for (int i = 0; i < rgRequiredOptions.length; i++)
            {
                ICommandLineOption oOption = CommandLineOption.findOption
                    (rgRequiredOptions[i],
                     m_oGlobalOptions);
                char chOption = oOption.getOptionChar();
                oSB.append('-');
                oSB.append(chOption);
                oSB.append(' ');
				String strOptionString = oOption.getOptionString();
				if (strOptionString != null)
				{
					oSB.append('<');
					oSB.append(strOptionString);
					oSB.append('>');
					oSB.append(' ');
				}
            }
        }

        try
        {
            String strCommand = getExecutionString();
            // With several names, everything after the first '|' is shown. Example: "cp|copy"
            // gives "copy", and "a|b|c" gives "b|c". A leading '|' (index 0) leaves the string
            // unchanged.
            int i = strCommand.indexOf('|');
            if (i > 0)
            {
                strCommand = strCommand.substring(i + 1);
            }
            oSB.append(strCommand);
            oSB.append(' ');
        }
        catch (Exception oEX)
        {}

        // the Options : use the options line if it exists.
        if (getAvailableOptions() != null)
        {
            oSB.append(Utility.getString
				(AbstractCommandLineCommand.class, "Options"));
            oSB.append(' ');
        }

        String[] rgParameters = getArgumentIdentifiers();
        for (int i = 0; i < rgParameters.length; i++)
        {
            oSB.append(getArgumentName(rgParameters[i]));
            oSB.append(' ');
        }
        // Every part ends with a space, so the returned line has a trailing space.
        return oSB.toString();
    }

    /**
     * GetResourceBundle returns the reference to the currently being used
     * resource bundle.
     *
     * @return  The ResourceBundle reference to the currently used resource
     * bundle.
     */
    public ResourceBundle getResourceBundle()
    {
        if (m_oResourceBundle != null)
        {
            return m_oResourceBundle;
        }
        
        // Reached only when the application supplied no bundle; the command's own class bundle is
        // used instead.
        m_oResourceBundle =
            Utility.createClassResourceBundle(getClass());
        return m_oResourceBundle;
    }

    /**
     * GetShortDescription returns the single line short description that
     * describes the operation that this class performs.
     *
     * @return  Single line description defining this command.
     */
    public String getShortDescription()
    {
        return getResourceBundle().getString(Utility
            .getBaseClassName(this.getClass().getName()) + ".shortdesc");
    }

    /**
     * GetLongDescription returns the multiline long description that defines
     * the operations that this system performs.
     *
     * @return  Multi-line long description of this command.
     */
    public String getLongDescription()
    {
        return getResourceBundle().getString(Utility
            .getBaseClassName(this.getClass().getName()) + ".longdesc");
    }

    /**
     * GetExecutionString returns the string that is indicative of the
     * command line argument that is needed to launch this command.
     *
     * @return  The string that is the command line argument for invoking
     * the command that this instance represents.
     */
    public String getExecutionString()
    {
        return getResourceBundle().getString(Utility
            .getBaseClassName(this.getClass().getName()) + ".exec");
    }

    /**
     * IsExecutionString returns true when the argument represents, or would
     * percolate to running this object's code.
     *
     * @param   strCommand
     * @return  Returns true if this command is equivalent to the arg.
     */
    public boolean isExecutionString(String strCommand)
    {
        // Names are split on '|' and trimmed, and the match is exact and case sensitive. "cp |
        // copy" accepts "cp" and "copy"; a null argument never matches.
        StringTokenizer oST = new StringTokenizer(getExecutionString(), "|");
        while (oST.hasMoreElements())
        {
            if (((String)oST.nextElement()).trim().equals(strCommand))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * GetRequiredOptions returns the list of all the required global options
     * for this command. They are specified using the key
     * "&lt;classname&gt;.reqglobals".
     *
     * @return  The string array of required option names that must be set in
     * order for this command's code to proceed.
     */
    public String[] getRequiredOptions()
    {
        // A missing .reqglobals key means the command requires no global options, and an empty
        // array is returned.
        try
        {
            final String KEY_GLOBAL_OPTS = 
			    ".reqglobals";
            String strOptions = getResourceBundle().getString
                (Utility.getBaseClassName(getClass().getName())
                 + KEY_GLOBAL_OPTS);
            StringTokenizer oST = new StringTokenizer(strOptions, ",");
            Vector oVector = new Vector();
            while (oST.hasMoreElements())
            {
                oVector.addElement(((String)oST.nextElement()).trim());
            }
            String[] rgstrOptions = new String[oVector.size()];
            oVector.copyInto(rgstrOptions);
            return rgstrOptions;
        }
        catch (MissingResourceException oEx)
        {
            // no required options defined
        }
        return new String[]
            {};

    }

    /**
     * GetArgumentIdentifiers returns the list of all the argument
     * identifiers defined in the current resource bundle. These argument
     * identifiers are used as a key into the resource bundle so that they
     * are replaced with the required information for that data.
     *
     * @return  String array containing the list of all identifiers which
     * are the identifiers for all parameters.
     */
    public String[] getArgumentIdentifiers()
    {
        // Any failure, not only a missing key, is treated as having no arguments.
        try
        {
            final String KEY_ARGUMENT_LIST =
			    ".args";
            String strOptions = getResourceBundle().getString
                (Utility.getBaseClassName(getClass().getName())
                 + KEY_ARGUMENT_LIST);
            StringTokenizer oST = new StringTokenizer(strOptions, ",");
            Vector oVector = new Vector();
            while (oST.hasMoreElements())
            {
                oVector.addElement(((String)oST.nextElement()).trim());
            }
            String[] rgParameters = new String[oVector.size()];
            oVector.copyInto(rgParameters);
            return rgParameters;
        }
        catch (Exception oEX)
        {
            // no arguments defined
        }
        return new String[]
            {};
    }

    /**
     * GetArgumentName returns the name value associated with the argument
     * identifier for this command line argument. The return value is
     * bracketed when returned from this method.
     *
     * @param   oArg
     * @return  The name of the argument as it appears officially on the
     * command line.
     */
    public String getArgumentName(String oArg)
    {
        try
        {
            final String KEY_ARGUMENT_NAME = ".name";
            // The name is returned in angle brackets. A missing entry gives an empty string, not
            // "<>".
            return "<" + getResourceBundle().getString(oArg
                       + KEY_ARGUMENT_NAME) + ">";
        }
        catch (Exception oEx)
        {
            return "";
        }
    }

    /**
     * GetArgumentDescription returns the indepth information about this
     * command line argument. It is usually an entire line of text description
     * to help the user know what they are providing. The return value as it is
     * stored in the typical properties file passed back from this method.
     *
     * @param   oArg
     * @return  Returns the description for a particular command line option.
     */
    public String getArgumentDescription(String oArg)
    {
        try
        {
            final String KEY_ARGUMENT_DESC = ".desc";
            // A missing description gives an empty string, so usage prints the argument without
            // text.
            return getResourceBundle().getString(oArg + KEY_ARGUMENT_DESC);
        }
        catch (Exception oEX)
        {
            // eat all exceptions.
            return "";
        }
    }

    /**
     * GetOption returns an instance of the ICommandLineOption within the
     * entire set of command options.
     *
     * @param   strOption
     * @return  The instance of the option object.
     */
    public ICommandLineOption getOption(String strOption)
    {
        return CommandLineOption.findOption(strOption, getAvailableOptions());
    }

    /**
     * GetGlobalOption returns an instance of the ICommandLineOption of the
     * global option that matches the name passed in.
     *
     * @param   strOption
     * @return  The instance of the option object.
     */
    public ICommandLineOption getGlobalOption(String strOption)
    {
        return CommandLineOption.findOption(strOption, m_oGlobalOptions);
    }

    /**
     * This private class contains the respective CLP for this command.
     */
    private class CommandCLP
        extends AbstractCommandLineParser
    {
        CommandCLP()
        {
            oArgumentVector = new Vector();
        }

        Vector oArgumentVector;

        protected boolean haveOption(char chOption, String strArgument)
            throws IllegalArgumentException
        {
            // Option letters after the command are resolved against this command's options, not
            // the global ones.
            ICommandLineOption oOption =
			CommandLineOption.findOption(chOption,
                getAvailableOptions());
            oOption.setArgument(strArgument);
            return true;
        }

        protected boolean haveArgument(String strArgument)
            throws IllegalArgumentException
        {
            oArgumentVector.addElement(strArgument);
            // All non-option arguments are collected in the order they appear.
            return true;
        }

        protected String getValidOptions()
        {
            // Recomputed on each call from the command's options.
            return CommandLineOption.createValidOptionsString
			    (getAvailableOptions());
        }

        public String[] getArgs()
        {
            String[] rgStrArgs = new String[oArgumentVector.size()];
            oArgumentVector.copyInto(rgStrArgs);
            return rgStrArgs;
        }

    }
}
