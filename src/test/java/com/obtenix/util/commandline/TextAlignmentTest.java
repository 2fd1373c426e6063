/*
 * Checks that TextAlignment places fields at given start columns and that it word-wraps with an
 * indent.
 */
package com.obtenix.util.commandline;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextAlignmentTest
{
    @Test
    public void fieldsStartAtTheirColumnsAndAreCutBeforeTheNext()
    {
        // Starts 5, 15 and 25 leave field2 10 columns, so it is cut to 9 characters plus a blank.
        // The last field has no next column and is never cut.
        assertEquals("     field1    field2isr field3isridiculouslyandunnecessarilywide",
            TextAlignment.leftJustifyFields(new String[] {"field1", "field2isreallywide",
                "field3isridiculouslyandunnecessarilywide"}, new int[] {5, 15, 25}));
        assertEquals("     field1isr field2isr field3",
            TextAlignment.leftJustifyFields(new String[] {"field1isridiculouslyandunnecessarilywide",
                "field2isreallywide", "field3"}, new int[] {5, 15, 25}));
        // Giving more columns than fields throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
            () -> TextAlignment.leftJustifyFields(new String[] {"a"}, new int[] {0, 5}));
    }

    @Test
    public void wordWrapKeepsLinesShorterThanTheWidthAndIndented()
    {
        // Every line starts with two blanks and stays shorter than 12 characters: "  one two " has
        // 10, and adding "three" would pass the width.
        assertEquals("  one two \n  three \n  four", TextAlignment.wordWrap("  one two three four", 2, 12));
    }
}
