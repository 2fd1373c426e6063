package com.obtenix.util.commandline;

/**
 * An option's description plus the value parsed for it. Options are looked up by identifier or by
 * character, and getOptionChar() with takesArgument() make up the parser spec, e.g. "o:" for an
 * option o that needs an argument. In CommandLineOption, setArgument(null) marks a no-argument
 * option as present.
 */
public interface ICommandLineOption {
   /**
    * @return an identifier for this option which can be used to retrieve
    * the option from the constructed command line
    */
   String getIdentifier();

   /**
    * @return the character for this command line option
    */
   char getOptionChar();
   
   /** 
    * @return the word describing this option's argument in usage
    */
   String getOptionString();
   
   /**
    * @return a description for display to the user
    */
   String getDescription();
   
   /**
    * @return true if the option takes as argument, otherwise false
    */
   boolean takesArgument();
   
   /**
    * @return true if the option has been specified on the command line, 
    *         otherwise false
    */
   boolean isSet();
   
   ////// set the value //////
   
   /**
    * Set the argument for this option.
    *
    * @param stgArgument the argument for an option that takes an argument.
    */
   void setArgument(String stgArgument);
   
   /////// retrieve the value /////// 
   
   /**
    * @return the argument for this option.  You should check {@link #isSet()}
    * to make sure the option was specified on the command line.  The return 
    * value will be an Integer, String, Double, Long, or Boolean (but always Object)
    */
   Object getArgument();
   
   /**
    * Convenience method call if the option is expected to return a String.
    * 
    * @return the String argument for this option.
    */
   String getString();
   
   /**
    * Convenience method call if the option is expected to return an integer.
    * 
    * @return the integer argument for this option.
    */
   int getInteger();
   
   /**
    * Convenience method call if the option is expected to return a boolean.
    * 
    * @return the boolean argument for this option.
    */
   boolean getBoolean();
   
   /**
    * Convenience method call if the option is expected to return a long.
    * 
    * @return the long argument for this option.
    */
   long getLong();
   
   /**
    * Convenience method call if the option is expected to return a double.
    * 
    * @return the double argument for this option.
    */
   double getDouble();
}
