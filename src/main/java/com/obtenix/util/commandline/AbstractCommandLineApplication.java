package com.obtenix.util.commandline;

import com.obtenix.util.Utility;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * AbstractCommandLineApplication is the base class for those who would
 * write Java command line applications made up of command and option
 * objects that are described in a resource bundle.
 * <p>
 * An application properties resource bundle must contain three entries.
 * <li>ApplicationTitle must contain the user friendly title of your
 *     application.
 * <li>GlobalOptions must contain the comma separated list of <i>all</i>
 *     global options.
 * <li>Commands must contain the comma separated list of the class names of
 *     <i>all</i> commands this application supports.
 * <p>
 * All of the above entries are read through separate routines in this base
 * class. So they can be overridden to provide programmatic execution. For
 * example, one could override haveGlobalOptions to obtain the individual
 * values of the global options.
 * <p>
 * The application resource bundle is looked up for the application class
 * first and for its package second. The strings used by this class itself
 * are kept in the resource bundle of this class.
 */
public abstract class AbstractCommandLineApplication
{
    /**
     * Collection of commands that are part of this application.
     * The commands are created from the class names in the Commands entry
     * of the resource bundle.
     */
    private ICommandLineCommand[]   m_oCommands = {};

    /**
     * Collection of global options that are part of this application.
     * This collection is built the first time it is requested.
     */
    private ICommandLineOption[]    m_oGlobalOptions;

    /**
     * This a convenience app variable that controls where all the application
     * messages are being printed.
     */
    protected PrintWriter m_oPW = new PrintWriter(System.out, true);

    /**
     * The parser for the main command line.
     */
    protected MainCLP m_oCLP;

    /**
     * The resource bundle that describes this application.
     */
    private ResourceBundle m_oResourceBundle;

    /**
     * The management framework has some internalization it needs to display,
     * everything for it is kept in the resource bundle of this class.
     */
    private ResourceBundle m_oInternalResourceBundle;

    /**
     * This is the set of all valid options that can be specified with this
     * application.
     */
    private String m_oStrValidOptions;

    /**
     * This member variable is an index into the propeller characters.
     */
    private static int m_iPropellerIndex = 0;

    /**
     * This static variable contains the propeller slots.
     */
    private static final char[] m_cPropellers = {
    	'|',
    	'/',
    	'-',
    	'\\'
    	};

    /**
     * Applications can override this method and process all the global options
     * as they wish. The default version of this will do nothing. Since this
     * function is called before any command is recognized and executed; it
     * is ideal for interesting stuff to be done here.
     *
     * @param   rgGlobalOptions The global options collection. This is the
     * same collection as is returned by getGlobalOptions.
     */
    public void haveGlobalOptions(ICommandLineOption[] rgGlobalOptions)
    {}

    /**
     * Applications use getCommands to get the comma separated list of all
     * commands in their system.     
     *
     * @return  Returns the comma separated list of commands that define this
     * application.
     */
    public String getCommands()
    {
        return getResourceBundle().getString("Commands");
    }

    /**
     * Applications can print to this print writer convenience variable.
     * It can be replaced with an alternate stream.
     */
    public PrintWriter getPrintWriter()
    {
        return m_oPW;
    }

    /**
     * This method gets the resource bundle that defines all the application
     * description.
     *
     * @return  The resource bundle for this class.
     */
    public ResourceBundle getResourceBundle()
    {
        // The bundle is looked up once and then cached. The lookup order is the bundle named after
        // the concrete application class, then the bundle of its package. If neither exists, an
        // IllegalArgumentException is thrown.
        if (m_oResourceBundle != null)
        {
            return m_oResourceBundle;
        }

        m_oResourceBundle = Utility.createClassResourceBundle(getClass());
        if (m_oResourceBundle == null)
        {
            m_oResourceBundle = Utility.createPackageResourceBundle(getClass());
        }

        if (m_oResourceBundle == null)
        {
            throw new IllegalArgumentException(
                    "INTERNAL ERROR: unable to locate properties file " +
                    "for application");
        }
        return m_oResourceBundle;
    }

    /**
     * GetCommand finds and returns the command that applies to the argument
     * specified. This method is normally called after the command is
     * decoded from the command line.
     *
     * @param   strCommand
     * @return  Returns the specified command object.
     * @exception   IllegalArgumentException Thrown when specified command not
     * found.
     */
    public ICommandLineCommand getCommand(String strCommand)
    {
        if (m_oCommands != null)
        {
            for (int i = 0; i < m_oCommands.length; i++)
            {
                // Commands are tried in the order of the Commands entry. When two commands accept
                // the same execution name, the earlier one wins.
                if (m_oCommands[i].isExecutionString(strCommand))
                {
                    return m_oCommands[i];
                }
            }
        }
        
        // Also reached when no command was loaded, because m_oCommands then is an empty array.
        throw new IllegalArgumentException(Utility.getString
		    		(AbstractCommandLineApplication.class,
                    "UnrecognizedCommand", 
                    new String[]{strCommand}));        
    }

    /**
     * Internal method only, that is provided to build and/or create all the
     * global options for this application. The help option comes first, then
     * the ResourceBundle is used to get all globals and create their objects.
     */
    private void createAllGlobalOptions()
    {
        // A missing GlobalOptions entry makes getString throw MissingResourceException. An empty
        // entry yields only the help option. StringTokenizer skips empty tokens, so "a,,b" yields
        // two options.
        String strGlobalOptions = getResourceBundle()
            .getString("GlobalOptions");
        Vector oVector = new Vector();
        StringTokenizer oST = new StringTokenizer(strGlobalOptions, ",");
        // The help option is always element 0. It is described by this class's own bundle, not the
        // application's, and run finds it by the name HelpOption.
        oVector.addElement(new CommandLineOption("HelpOption",
                        getInternalResourceBundle()));
        while (oST.hasMoreElements())
        {
            String strOption = ((String)oST.nextElement()).trim();
            oVector.addElement(new CommandLineOption(strOption,
                        getResourceBundle()));
        }
        m_oGlobalOptions = new ICommandLineOption[oVector.size()];
        oVector.copyInto(m_oGlobalOptions);
        return;
    }

    /**
     * GetGlobalOptions returns all the objects associated with teh global
     * options for this application. The global options were collected using
     * the global list from the resource bundle.
     *
     * @return  The collection of global objects.
     */
    public ICommandLineOption[] getGlobalOptions()
    {
        // Built once, on first request: by the command constructors that take the application, or
        // else by run or printUsage.
        if (m_oGlobalOptions == null)
        {
            createAllGlobalOptions();
        }
        return m_oGlobalOptions;
    }

    /**
     * PrintUsage puts the usage of the application out to the PrintWriter.
     * Usually it is stdout, and the application title is printed, followed
     * by the usage line, followed by all global options, followed by all the
     * commands and the usage information.
     */
    public void printUsage()
    {
        this.m_oPW.println(getResourceBundle()
            .getString("ApplicationTitle"));
        this.m_oPW.println();
        this.m_oPW.println(Utility.getString(
			AbstractCommandLineApplication.class, 
			"UsageLine",
            new String[]
            {
                Utility.getBaseClassName(getClass().getName()
					.toLowerCase())
            }));

        this.m_oPW.println();
        this.m_oPW.println(Utility.getString(
			AbstractCommandLineApplication.class, 
			"GlobalOptions"));
        // getGlobalOptions builds the array when no command constructor has asked for it yet.
        for (int i = 0; i < getGlobalOptions().length; i++)
        {
            ICommandLineOption oOption = m_oGlobalOptions[i];
            String strOption = "-" + oOption.getOptionChar();
            String strOptionString = oOption.getOptionString() == null ? "" :
                        "<" + oOption.getOptionString() + ">";
            // The last column setting, 28, is the same as for the command list below, so both
            // description columns are laid out alike.
            m_oPW.println(TextAlignment.leftJustifyFields
                    (new String[]
                    {
                        strOption,
                        strOptionString,
                        oOption.getDescription()
                    },
                    new int[]
                    {
                        0,
                        3,
                        28
                    }));
        }
        /* Now print all the commands */
        this.m_oPW.println();
        this.m_oPW.println(Utility.getString(
			AbstractCommandLineApplication.class, 
			"Commands"));
        // Lists only the commands that run created successfully; before run the list is empty.
        for (int i = 0; i < m_oCommands.length; i++)
        {
            ICommandLineCommand oCommand = m_oCommands[i];
            String strExec = oCommand.getExecutionString();
            String strDesc = oCommand.getShortDescription();
            m_oPW.println(TextAlignment.leftJustifyFields
                    (new String[]
                    {
                        strExec,
                        strDesc
                    },
                    new int[]
                    {
                        0,
                        28
                    }));
        }
        this.m_oPW.println();
        this.m_oPW.println(Utility.getString(
			AbstractCommandLineApplication.class, 
			"UsageInfo"));
        return;

    }

    /**
     * Applications run this method and pass in the string array of command
     * line arguments passed to them. This will run the command line and
     * decode what it needs from them. Then it will look for the command
     * name and have it do its work. All global options are decoded and set
     * before decoding and finding the command to run.
     *
     * @throws IllegalArgumentException Thrown when the global options cannot
     * be parsed and no help was requested.
     * @param   strArgs The command line arguments as passed in to the main
     * application instance.
     * @param   oPW The print stream where this application puts all of its
     * textual data.
     * @param   oClientData Arbitrary data passed on to the command.
     * @return  The result of the executed command, false when no command
     * was executed.
     */
    public boolean run(String[] strArgs, PrintWriter oPW, Object oClientData)
        throws Throwable
    {
        /* Use the passed in access to primary application print stream */
        if (oPW != null)
        {
            // A null writer keeps the current one, which by default is System.out with auto flush.
            m_oPW = oPW;
        }
        /* Load the commands into this app */
        StringTokenizer oST = new StringTokenizer(getCommands(), ",");
        {
            Vector oVector = new Vector();
            while (oST.hasMoreElements())
            {
                String strClass = ((String)oST.nextElement()).trim();
                try
                {
                    ICommandLineCommand oCommand = null;
                    try
                    {
                        // The constructor taking the application is tried first, so the command
                        // can read the application's bundle and global options. Running it also
                        // builds the global options.
                        Class xClass = Class.forName(strClass);
                        Constructor xConstructor = xClass.getConstructor(new Class[]
                        {
                            AbstractCommandLineApplication.class
                        });
                        Object[] rgArgs = new Object[]
                        {
                            this
                        };
                        oCommand = (ICommandLineCommand)xConstructor
                            .newInstance(rgArgs);
                    }
                    catch (NoSuchMethodException oEX1)
                    {
                        // Command classes without that constructor are created with their public
                        // no-argument constructor.
                        oCommand = (ICommandLineCommand)Class.forName(strClass)
                            .newInstance();
                    }
                    oVector.addElement(oCommand);
                }
                catch (Exception oEX2)
                {
                    // Any failure to load or create one command is printed to the application
                    // writer, and that command is left out. The remaining commands are still
                    // loaded.
                    oEX2.printStackTrace(this.m_oPW);
                }
                // Rebuilt after every class name, so m_oCommands always holds the commands created
                // so far.
                m_oCommands = new ICommandLineCommand[oVector.size()];
                oVector.copyInto(m_oCommands);
            }
        }
        /* Now decide the main execution of this application */
        if (strArgs.length == 0)
        {
            // With no arguments at all, only the usage is printed and run returns false.
            printUsage();
        }
        else
        {
            /* Get and parse out the global options */
            if (getGlobalOptions() != null)
            {
                // The valid option string for the main parser comes from the global options, help
                // option included. getGlobalOptions builds them if no command constructor did.
                m_oStrValidOptions = 
                	CommandLineOption.createValidOptionsString(m_oGlobalOptions);
            }

            try
            {
                m_oCLP = new MainCLP();
                m_oCLP.parse(strArgs);
            }
            catch (IllegalArgumentException oEX)
            {
                /* If the help switch is set, take advantage of it later. */
                if (!CommandLineOption.findOption("HelpOption", 
                    m_oGlobalOptions).isSet())
                {
                    // A parse error is rethrown only when help was not requested. With help set,
                    // the error is dropped so help can still be shown, using the command word if
                    // one was reached.
                    throw oEX;
                }
            }

            /* We give the main app a chance to do something cool here */
            haveGlobalOptions(m_oGlobalOptions);
        
            if (CommandLineOption.findOption("HelpOption", 
                m_oGlobalOptions).isSet())
            {
                // print out help for an alleged command which may not exist
                try
                {
                    // No command word on the line, so the general usage is shown.
                    if (m_oCLP.getCommand() == null)
                    {
                        printUsage();
                    }
                    else
                    {
                        ICommandLineCommand oCommand =
                            getCommand(m_oCLP.getCommand());
                        oCommand.printUsage(m_oPW);
                    }
                }
                catch (IllegalArgumentException oEX)
                {
                    // Help for an unknown command prints a message instead of throwing.
                    m_oPW.println(Utility.getString(
						AbstractCommandLineApplication.class, 
						"UnrecognizedCommand",
                        new String[]
                        {
                            m_oCLP.getCommand()
                        }));
                }
            }
            else
            {
                /*------------ Now try and locate the user's command -----*/
                try
                {
                    if (m_oCLP.getCommand() != null)
                    {
                        ICommandLineCommand oCommand =
                            getCommand(m_oCLP.getCommand());
                        // The command's own result is the only value other than false that run
                        // returns.
                        return oCommand.parseAndExecuteCommand(m_oPW,
                            m_oCLP.getCommandArgs(), oClientData);
                    }
                    else
                    {
                        printUsage();
                    }
                }
                catch (IllegalArgumentException oEX)
                {
                    // An unknown command, or an IllegalArgumentException from the command, is
                    // printed and run returns false. Other Throwables propagate.
                    m_oPW.println(oEX.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * This method gets the RB that contains internal descriptions for this
     * class.
     */
    public ResourceBundle getInternalResourceBundle()
    {
        if (m_oInternalResourceBundle != null)
        {
            return m_oInternalResourceBundle;
        }

        // Always the bundle of this class, whatever the subclass. It describes the help option and
        // the framework's messages.
        m_oInternalResourceBundle = Utility.createClassResourceBundle(
                AbstractCommandLineApplication.class);
        return m_oInternalResourceBundle;
    }

    /**
     * GetNextPropeller returns the next character in the propeller series.
     * This makes for a fun propeller spinning along the screen.
     *
     * @return  The next character in the propeller series.
     */
    public static char getNextPropeller()
    {
        // Wrapping before the read keeps the index in 0..3. After '\\' at index 3 the index is 4,
        // which becomes 0, so '|' comes next. The index is static, so all callers share one
        // rotation.
        m_iPropellerIndex %= m_cPropellers.length;
        return m_cPropellers[m_iPropellerIndex++];
    }

    /**
     * This private class contains the main CLP
     */
    private class MainCLP
        extends AbstractCommandLineParser
    {
        protected boolean haveOption(char chOption, String strArgument)
            throws IllegalArgumentException
        {
            // A global option letter sets the argument of the matching global option.
            CommandLineOption.findOption(chOption, m_oGlobalOptions)
                .setArgument(strArgument);
            return true;
        }

        String m_oStrCommand;
        String[] m_oCommandArgs;
        protected boolean haveArgument(String strArgument)
            throws IllegalArgumentException
        {
            // The first non-option argument is the command word; everything after it goes to the
            // command. Example: for {"-v","copy","a","b"} with m_iArgIndex 1 on "copy", 4 - (1 +
            // 1) = 2 gives {"a","b"}.
            m_oStrCommand = strArgument;
            m_oCommandArgs = new String[m_oArgs.length - (m_iArgIndex + 1)];
            // With nothing after the command, an empty array is kept and no copy is made.
            if (m_oCommandArgs.length != 0)
            {
                System.arraycopy(m_oArgs, m_iArgIndex + 1, m_oCommandArgs, 0,
                    m_oCommandArgs.length);
            }
            return false;
        }

        protected String getValidOptions()
        {
            // Set in run before this parser is created.
            return m_oStrValidOptions;
        }

        public String getCommand()
        {
            return m_oStrCommand;
        }

        public String[] getCommandArgs()
        {
            return m_oCommandArgs;
        }
    }
}
