/*
 * Checks that QuotedStringTokenizer gives quoted parts whole, without their quotes, and splits the
 * rest at its delimiters.
 */
package com.obtenix.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class QuotedStringTokenizerTest
{
    private static Object tokens(QuotedStringTokenizer oTokenizer)
    {
        // Collections.list drains the Enumeration into an ArrayList, which compares equal to
        // Arrays.asList.
        return Collections.list(oTokenizer);
    }

    @Test
    public void quotedPartsComeWholeAndTheRestIsSplit()
    {
        assertEquals(Arrays.asList("copy", "my file", "to", "x y"),
            tokens(new QuotedStringTokenizer("copy \"my file\" to 'x y'", "\"'")));
        // In the three-argument form, the delimiters come before the quote characters.
        assertEquals(Arrays.asList("a", "b", "c,d", "e"),
            tokens(new QuotedStringTokenizer("a,b,\"c,d\",e", ",", "\"")));
    }

    @Test
    public void segmentsOfDelimitersOnlyYieldNoToken()
    {
        // The blanks between and after quoted parts give no empty tokens.
        assertEquals(Arrays.asList("x", "a", "b"), tokens(new QuotedStringTokenizer("x \"a\" \"b\"")));
        assertEquals(Arrays.asList("say", "hi"), tokens(new QuotedStringTokenizer("say \"hi\" ")));
    }
}
