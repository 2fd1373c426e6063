package com.obtenix.util.commandline.example;

import com.obtenix.util.commandline.AbstractCommandLineApplication;
import com.obtenix.util.commandline.AbstractCommandLineCommand;
import com.obtenix.util.commandline.ICommandLineOption;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The add|sum command of the example: prints the sum of its numbers, or
 * their mean with -m, rounded to two decimal places or to those of -p.
 */
public class SumCommand
    extends AbstractCommandLineCommand
{
    public SumCommand(AbstractCommandLineApplication oApp)
    {
        super(oApp);
    }

    public boolean executeCommand(PrintWriter oPW, String[] rgArgs,
        Object oClientData)
        throws Throwable
    {
        BigDecimal[] rgNumbers = Example.toNumbers(getResourceBundle(), rgArgs);
        ICommandLineOption oPlaces = getOption("Places");
        int iPlaces = oPlaces.isSet() ? oPlaces.getInteger() : 2;
        BigDecimal oResult = new BigDecimal(0);
        for (int i = 0; i < rgNumbers.length; i++)
        {
            oResult = oResult.add(rgNumbers[i]);
        }
        if (getOption("Mean").isSet())
        {
            oResult = oResult.divide(new BigDecimal(rgNumbers.length), iPlaces,
                RoundingMode.HALF_UP);
        }
        oPW.println(oResult.setScale(iPlaces, RoundingMode.HALF_UP)
            .toPlainString());
        return true;
    }
}
