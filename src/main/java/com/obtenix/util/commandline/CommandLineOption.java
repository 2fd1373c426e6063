package com.obtenix.util.commandline;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Describes an individual command line option.
 */
public class CommandLineOption implements ICommandLineOption {
    private char            m_oOptionChar;
    private String          m_oStrOptionString;
    // a description of the purpose for this option
    private String          m_oStrDescription;
    // identifier is a symbolic name for this option
    private String          m_oStrIdentifier;

    /**
     * Holds the converted value. It stays null for options without an argument and until
     * setArgument succeeds.
     */
    private Object          m_oArgument;
    private boolean         m_bIsSet = false;
    /**
     * Null means the option takes no argument. Any non-null value makes takesArgument() true, even
     * a type name setArgument does not recognize.
     */
    private String          m_oStrArgumentType;

    /**
     * Use this construct if you want to internationalize your code.
     * Create a properties file which must have this form: <br>
     * <ul>
     * <em>id</em>.key = <em>singleCharacterForCommandLineOption</em><br>
     * <em>id</em>.desc = <em>descriptionOfCommandLineOption</em><br>
     * <em>id</em>.argword = <em>wordForDescribingOptionArgumentInUsage</em> [OPTIONAL]<br>
     * <em>id</em>.arg = boolean|double|integer|string|long [OPTIONAL]
     * </ul>
     *
     * Missing key or desc properties will cause exceptions.
     * @param identifier an identifier for this command line option
     * @param resourceBundle the resource bundle for this program
     */
    public CommandLineOption(String identifier, ResourceBundle resourceBundle) {
        m_oStrIdentifier = identifier;

        try {
            String stgCharOption = resourceBundle.getString(identifier+".key");
            // Only the first character of the .key value is used. An empty value makes charAt
            // throw StringIndexOutOfBoundsException, which is not turned into
            // IllegalArgumentException.
            m_oOptionChar = stgCharOption.charAt(0);
        } catch (MissingResourceException exception) {
            throw new IllegalArgumentException("For option "+identifier+" you must specify "+identifier+".key");
        }

        try {
            m_oStrDescription = resourceBundle.getString(identifier+".desc");
        } catch (MissingResourceException exception) {
            throw new IllegalArgumentException("For option "+identifier+" you must specify "+identifier+".desc");
        }

        // .argword and .arg are optional. When absent, the fields stay null and the option takes
        // no argument.
        try {
            m_oStrOptionString = resourceBundle.getString(identifier+".argword");
        } catch (MissingResourceException exception) {
        }

        try {
            m_oStrArgumentType = resourceBundle.getString(identifier+".arg");
        } catch (MissingResourceException exception) {
        }
    }

    /**
     * Create a CommandLineOption object with a single command line character,
     * and a description for displaying to the user.
     *
     * @param identifier an identifier for this command line option
     * @param optionChar the name of the option on the command line
     * @param optionString the word describing the option's argument in usage
     * @param description the text description of the cmd line option (for Usage)
     */
    public CommandLineOption(String identifier, char optionChar,
                             String optionString, String description) {
        // This constructor never sets an argument type, so the option takes no argument and
        // setArgument accepts only null.
        m_oStrIdentifier = identifier;
        m_oOptionChar = optionChar;
        m_oStrOptionString = optionString;
        m_oStrDescription = description;
    }

    public String getIdentifier() {
        return m_oStrIdentifier;
    }

    /**
     * @return the character for this command line option
     */
    public char getOptionChar() {
        return m_oOptionChar;
    }

    /**
     * @return the word describing this option's argument in usage
     */
    public String getOptionString() {
        return m_oStrOptionString;
    }

    /**
     * @return a description for display to the user
     */
    public String getDescription() {
        return m_oStrDescription;
    }

    /**
     * @return true if the option takes as argument, otherwise false
     */
    public boolean takesArgument() {
        // Depends only on whether a type name was given, not on whether it is one setArgument
        // knows.
        if (m_oStrArgumentType == null) {
            return false;
        }
        return true;
    }

    /**
     * @return true if the option has been specified on the command line,
     *         otherwise false
     */
    public boolean isSet() {
        return m_bIsSet;
    }

    /**
     * Set the argument for this option.
     *
     * @param stgArgument the argument for an option that takes an argument.
     */
    public void setArgument(String stgArgument) {
        // Null marks a no-argument option as present; it is refused when the option needs a value.
        if (stgArgument == null) {
            if (m_oStrArgumentType != null) {
                // better specify an argument, please
                throw new IllegalArgumentException();
            }

            m_bIsSet = true;
            return;
        }

        if (m_oStrArgumentType == null) {
            // you shouldn't be handing me any arguments
            throw new IllegalArgumentException();
        }

        // Type names match ignoring case, so "Integer" and "integer" behave the same. Conversion
        // failures become IllegalArgumentException carrying the original message.
        if (m_oStrArgumentType.equalsIgnoreCase("integer")) {
            try {
                m_oArgument = new Integer(stgArgument);
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException(exception.toString());
            }
        } else if (m_oStrArgumentType.equalsIgnoreCase("long")) {
            try {
                m_oArgument = new Long(stgArgument);
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException(exception.toString());
            }
        } else if (m_oStrArgumentType.equalsIgnoreCase("boolean")) {
            try {
                // Boolean(String) accepts any text: "true" in any case gives true, and anything
                // else gives false.
                m_oArgument = new Boolean(stgArgument);
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException(exception.toString());
            }
        } else if (m_oStrArgumentType.equalsIgnoreCase("string")) {
            m_oArgument = stgArgument;
        } else if (m_oStrArgumentType.equalsIgnoreCase("double")) {
            try {
                m_oArgument = new Double(stgArgument);
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException(exception.toString());
            }
        } else {
            throw new IllegalArgumentException("INTERNAL ERROR: "+
                                               "unrecognized argument type "+
                                               "\""+m_oStrArgumentType+"\"");
        }

        // Set only after a successful conversion, so a rejected argument leaves the previous value
        // and state unchanged.
        m_bIsSet = true;
    }

    /**
     * @return the argument for this option.  You should check {@link #isSet()}
     * to make sure the option was specified on the command line.  The return
     * value will be an Integer, String, Double, Long, or Boolean (but always Object)
     */
    public Object getArgument() {
        return m_oArgument;
    }

    /**
     * Convenience method call if the option is expected to return a String.
     *
     * @return the String argument for this option.
     */
    public String getString() {
        // Each typed getter casts the stored value, so asking for the wrong type throws
        // ClassCastException. Before a value is set this one returns null, while the numeric and
        // boolean getters throw NullPointerException.
        return (String) m_oArgument;
    }

    /**
     * Convenience method call if the option is expected to return an integer.
     *
     * @return the integer argument for this option.
     */
    public int getInteger() {
        return ((Integer) m_oArgument).intValue();
    }

    /**
     * Convenience method call if the option is expected to return a boolean.
     *
     * @return the boolean argument for this option.
     */
    public boolean getBoolean() {
        return ((Boolean) m_oArgument).booleanValue();
    }

    /**
     * Convenience method call if the option is expected to return a long.
     *
     * @return the long argument for this option.
     */
    public long getLong() {
        return ((Long) m_oArgument).longValue();
    }

    /**
     * Convenience method call if the option is expected to return a double.
     *
     * @return the double argument for this option.
     */
    public double getDouble() {
        return ((Double) m_oArgument).doubleValue();
    }

    /**
     * Static method for finding an option by full name.
     */
    public static ICommandLineOption findOption(String optionIdentifier, ICommandLineOption[] options) {
        if (options != null) {
            for (int i=0; i < options.length; i++) {
                // The first match wins when identifiers repeat. A missing identifier or a null
                // array throws instead of returning null.
                if (options[i].getIdentifier().equals(optionIdentifier)) {
                    return options[i];
                }
            }
        }
        throw new IllegalArgumentException("INTERNAL ERROR: "+
                                           "no such option identifier "+
                                           "\""+optionIdentifier+"\"");
    }

    /**
     * Static method for finding an option by character.
     */
    public static ICommandLineOption findOption(char optionChar, ICommandLineOption[] options) {
        if (options != null) {
            for (int i=0; i < options.length; i++) {
                // Matches by character only; with duplicate characters the earlier entry is
                // returned.
                if (options[i].getOptionChar() == optionChar) {
                    return options[i];
                }
            }
        }
        throw new IllegalArgumentException("INTERNAL ERROR: "+
                                           "no such option for "+
                                           "\"-"+optionChar+"\"");
    }

    /**
     * Create a ValidOptions string from the specified options list.
     */
    public static String createValidOptionsString(ICommandLineOption[] options) {
        // Builds a spec in the format AbstractCommandLineParser expects from getValidOptions.
        // Options v (no argument) and o (with argument) give "vo:". Duplicate characters are
        // appended as they occur.
        StringBuffer sbValidOptions = new StringBuffer();

        if (options != null) {
            for (int i=0; i < options.length; i++) {
                ICommandLineOption option = options[i];
                sbValidOptions.append(new Character(option.getOptionChar()).toString());
                if (option.takesArgument()) {
                    sbValidOptions.append(":");
                }
            }
        }
        return sbValidOptions.toString();
    }
}
