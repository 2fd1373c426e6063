package com.obtenix.util.commandline.example;

import com.obtenix.util.commandline.AbstractCommandLineApplication;
import com.obtenix.util.commandline.AbstractCommandLineCommand;

import java.io.PrintWriter;
import java.math.BigDecimal;

/**
 * The scale command of the example: prints each of its numbers multiplied
 * by the factor of the global option -f, which it requires.
 */
public class ScaleCommand
    extends AbstractCommandLineCommand
{
    public ScaleCommand(AbstractCommandLineApplication oApp)
    {
        super(oApp);
    }

    public boolean executeCommand(PrintWriter oPW, String[] rgArgs,
        Object oClientData)
        throws Throwable
    {
        BigDecimal[] rgNumbers = Example.toNumbers(getResourceBundle(), rgArgs);
        BigDecimal oFactor = BigDecimal.valueOf(getGlobalOption("Factor")
            .getDouble());
        for (int i = 0; i < rgNumbers.length; i++)
        {
            oPW.println(rgNumbers[i].multiply(oFactor).stripTrailingZeros()
                .toPlainString());
        }
        return true;
    }
}
