/*
 * Captures what ReportGenerator.main prints to System.out and compares it line by line: the
 * runtime version and vendor, the argument count, and each argument.
 */
package com.obtenix.product.selectserver.reporting;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class ReportGeneratorTest
{
    @Test
    public void printsRuntimeAndEachArgument()
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An autoflushing stream makes sure every line is in the buffer when main returns.
        System.setOut(new PrintStream(out, true));
        try
        {
            ReportGenerator.main(new String[] {"one", "two words"});
        }
        finally
        {
            // The real System.out comes back even if main throws.
            System.setOut(old);
        }

        String nl = System.lineSeparator();
        // "two words" is a single argument and is printed whole.
        assertEquals(">>>> Java Version : " + System.getProperty("java.version") + nl
                     + ">>>> Java Vendor  : " + System.getProperty("java.vendor") + nl
                     + ">>>> Sample.class started successfully with 2 argument(s)" + nl
                     + ">>>> args [0] : one" + nl
                     + ">>>> args [1] : two words" + nl, out.toString());
    }
}
