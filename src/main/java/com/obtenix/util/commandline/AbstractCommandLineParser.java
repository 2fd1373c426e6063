package com.obtenix.util.commandline;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class is a base for command line parsers.
 * <p>
 * Allows use of options, such as those specified in "man 3 getopt".
 * </p>
 * <p>
 * Extend this class and define which options are allowed by overriding
 * the {@link #getValidOptions()} method.
 * The string returned by that method should consist of characters
 * optionally followed by a colon (':').  The characters should represent
 * the option identifiers which can be given on the command line.  If
 * the character is followed by a colon, then that option must have
 * an argument on the command line which follows it.
 * </p>
 * <p>
 * For each option found on the command line, the virtual method
 * {@link #haveOption(char, String)} is called with the character as
 * the first argument.  The second argument is the argument for the
 * option in the event that option takes an argument.  If the option
 * requires an argument, and no argument is supplied on the command line,
 * an exception is thrown.
 * </p>
 * <p>
 * Each non-option argument is passed to the {@link #haveArgument(String)} method.
 * </p>
 * <p>
 * Parsing is terminated if {@link #haveArgument(String)} or {@link #haveOption(char, String)}
 * returns false (they return true if parsing should continue), or if there is an error
 * parsing the command line (an exception is thrown in that case).
 * </p>
 *
 **/
public abstract class AbstractCommandLineParser {

    // very simple localization support
    private static ResourceBundle m_oResource = createResourceBundle();
    private Vector m_oNoOptVector, m_oOptVector;

    private boolean m_bUseOptions = true;

    protected String[] m_oArgs;

    /** the index of the argument currently being parsed */
    protected int m_iArgIndex;

    /**
     * Gives a list of the options which can be present on the
     * command line.
     *
     * @return a list of possible options
     */
    protected String getValidOptions() {
        // An empty spec makes every token starting with '-' an invalid option, except "-" itself
        // and negative numbers.
        return "";
    }

    /**
     * If this is called with "false" as the argument, then options will
     * no longer be parsed for on the command line.  If it is called
     * with true as the argument, then parsing will begin looking for
     * options again.
     */
    public void setUseOptions (boolean usingOptions) {
        // Takes effect at once, even when called from a callback during parse, because each token
        // checks the flag.
        m_bUseOptions = usingOptions;
    }

    /**
     * Parses the command line.
     * Throws an IllegalArgumentException if the command line is improperly
     * formatted.
     */
    public void parse(String[] oArgs) throws IllegalArgumentException {
        int i;
        boolean required_argument = false,
                just_saw_dash = false;
        String valid_options, stgArg;
        char optchar = ' ';

        m_oArgs = oArgs;

        valid_options = getValidOptions();

        m_oNoOptVector = new Vector();
        m_oOptVector = new Vector();

        // Splits the spec into options with and without an argument. For example, "ab:c" gives a
        // and c without and b with. Only a ':' right after a character has meaning: a leading ':'
        // or the second ':' of "::" is stored as an option character itself.
        for (i = 0; i < valid_options.length(); i++) {
            Character c = new Character(valid_options.charAt(i));

            // The last character cannot be followed by ':', so it never takes an argument.
            if (i==valid_options.length()-1) {
                // last character
                m_oNoOptVector.addElement(c);
                break;
            } else if (valid_options.charAt(i+1) == ':') {
                // goes into the option vector, since it must have an argument
                m_oOptVector.addElement(c);
                // skip the next character (':')
                i++;
            } else {
                m_oNoOptVector.addElement(c);
            }
        }


        // The loop index is a protected field, so a callback that changes m_iArgIndex alters which
        // token is read next.
        for (m_iArgIndex = 0; m_iArgIndex < m_oArgs.length; m_iArgIndex++) {
            stgArg = m_oArgs[m_iArgIndex];

            // A token is plain text when options are switched off, when it follows a lone "-",
            // when it lacks a leading '-', or when a digit follows the '-'. So "-5" reaches
            // haveArgument, or a pending option, even if '5' is a valid option.
            if (!m_bUseOptions
                || just_saw_dash
                || !stgArg.startsWith("-")
                || (stgArg.length() > 1 && Character.isDigit(stgArg.charAt(1)))) {

                // With options switched off by setUseOptions(false), a pending option argument is
                // not delivered: the token goes to haveArgument and the pending flag stays set. A
                // lone "-" does not cancel a pending argument, so for "-o - -x" the text "-x" goes
                // to haveOption('o', "-x").
                if (required_argument && m_bUseOptions) {
                    // the current option requires an argument
                    if (haveOption(optchar, stgArg)==false)
                        return; // done
                    required_argument = false;

                } else {
                    if (haveArgument(stgArg)==false)
                        return; // done
                }

                // Clearing here means a lone "-" shields only the one token after it.
                just_saw_dash = false;

            } else if (stgArg.equals("-"))
                just_saw_dash = true;
            else if (stgArg.startsWith("-")) {
                int startIndex = 1;

                // An option token cannot serve as the argument of the pending option, so "-o -v"
                // fails here when o takes an argument.
                if (required_argument) {
                    throw new IllegalArgumentException(getString("ArgumentRequiredFor")+" '-"+optchar+"'");
                }

                for (int index = startIndex; index < stgArg.length(); index++) {
                    optchar = stgArg.charAt(index);

                    boolean takesArgument = hasArg(optchar);

                    // check for invalid option
                    if (!isValidOption(optchar)) {
                        throw new IllegalArgumentException("'-"+optchar+"' "+
                                                           getString("IsAnInvalidOption"));
                    }

                    // The argument is always read from the next token, and characters after this
                    // one in the same token are not read. With "o:" the token "-ofile" leaves
                    // "file" unread and waits for the next token.
                    if (takesArgument) {
                        required_argument = true;
                        break;
                    } else {
                        // Returning false stops parsing at once, even in the middle of a cluster
                        // such as "-abc", and the end-of-line checks below do not run.
                        if (haveOption(optchar, null)==false) {
                            return; // done
                        }
                    }

                }
            }
        }

        // Reached only if no callback stopped parsing. A trailing option still waiting for its
        // argument, or a trailing lone "-", is an error.
        if (required_argument)
            throw new IllegalArgumentException(getString("ArgumentRequiredFor")+" '-"+optchar+"'");

        if (just_saw_dash)
            throw new IllegalArgumentException(getString("ArgumentExpectedAfterDash")); 

        return; // done
    }

    /**
     * Determines whether or not the option specified
     * requires an argument.
     *
     */
    private boolean hasArg(char argument) {
        return m_oOptVector.contains(new Character(argument));
    }

    private boolean isValidOption(char option) {
        if (!m_oOptVector.contains(new Character(option))
            && !m_oNoOptVector.contains(new Character(option)))
            return false;
        return true;
    }

    /**
     * Override this method in order to let the command line parser know about
     * the available options and what to do with them.
     *
     * This method will be called with the char representing
     * the option encountered in the command string as an argument.
     *
     * @param option the option character/letter that was input on the command line
     * @return true if the command line should continue to be processed, otherwise
     * false.
     */
    protected abstract boolean haveOption(char option, String argument)
        throws IllegalArgumentException;

    /**
     * Override this method in order to let the command line parser know about
     * the available options and what to do with them.
     *
     * This method will be called with the string representing
     * the argument encountered in the command string as an argument.
     *
     * @param argument any argument on the command line which doesn't start with
     * '-', is a negative number, or immediately follows a lone '-', unless it
     * immediately follows an option requiring an argument (in which case it is
     * passed to haveOption)
     * @return true if the command line should continue to be processed, otherwise
     * false.
     */
    protected abstract boolean haveArgument(String stgArgument)
        throws IllegalArgumentException;

    // localization support

    private static ResourceBundle createResourceBundle() {
        // A missing bundle is not an error: m_oResource stays null and messages fall back to their
        // keys.
        ResourceBundle oResult = null;
        try {
            oResult = ResourceBundle.getBundle("com.obtenix.util.commandline.resource.AbstractCommandLineParser");
        } catch (MissingResourceException exception) {
        }
        return oResult;
    }

    private static String getString(String stgKey) {
        String oResult = stgKey;
        // Without a bundle, or without the key in it, the key itself becomes the message text,
        // e.g. "IsAnInvalidOption".
        if (m_oResource == null) {
            return oResult;
        }
        try {
            return m_oResource.getString(stgKey);
        } catch (MissingResourceException exception) {
            return stgKey;
        }
    }
}
