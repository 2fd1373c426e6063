package com.obtenix.util.commandline.example;

import com.obtenix.util.Utility;
import com.obtenix.util.commandline.AbstractCommandLineApplication;

import java.math.BigDecimal;
import java.util.ResourceBundle;

/**
 * Example is a small calculator made with the command line framework. Its
 * global option, its commands (add|sum and scale) and their options and
 * arguments are all described in resource/Example.properties.
 * <pre>
 *  example                   prints the usage
 *  example -h sum            prints the help of the sum command
 *  example sum -p 1 -m 1 2   prints the mean of 1 and 2 with one decimal
 *  example -f 2.5 scale 4    prints 4 multiplied by 2.5
 * </pre>
 */
public class Example
    extends AbstractCommandLineApplication
{
    /**
     * Runs the command line. Errors of a command are printed by run itself;
     * an error in the global options is printed here.
     */
    public static void main(String[] args)
        throws Throwable
    {
        try
        {
            new Example().run(args, null, null);
        }
        catch (IllegalArgumentException oEX)
        {
            System.err.println(oEX.getMessage());
        }
    }

    /**
     * Converts the number arguments of a command. No argument at all, or an
     * argument that is no number, is refused with a message of the bundle.
     *
     * @param   oResourceBundle The bundle of the application.
     * @param   rgArgs  The arguments of the command.
     * @return  The numbers, in the order of the arguments.
     */
    static BigDecimal[] toNumbers(ResourceBundle oResourceBundle,
        String[] rgArgs)
    {
        if (rgArgs.length == 0)
        {
            throw new IllegalArgumentException(Utility.getResourceString
                (oResourceBundle, "NumbersRequired"));
        }
        BigDecimal[] rgNumbers = new BigDecimal[rgArgs.length];
        for (int i = 0; i < rgArgs.length; i++)
        {
            try
            {
                rgNumbers[i] = new BigDecimal(rgArgs[i]);
            }
            catch (NumberFormatException oEX)
            {
                throw new IllegalArgumentException(Utility.getResourceString
                    (oResourceBundle, "NotANumber", new String[] {rgArgs[i]}));
            }
        }
        return rgNumbers;
    }
}
