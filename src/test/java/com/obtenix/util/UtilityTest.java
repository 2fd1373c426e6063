/*
 * Checks how Utility.getString looks a key up in the class bundle and then the package bundle,
 * fills in {n} arguments and falls back to text made from a missing key. It also checks the
 * helpers that split class names.
 */
package com.obtenix.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** Bundles: resource/UtilityTest.properties (class) and resource/util.properties (package). */
public class UtilityTest
{
    @Test
    public void classBundleComesBeforePackageBundle()
    {
        // "Only" exists only in the package bundle, so the lookup falls through to it.
        assertEquals("only in the package", Utility.getString(UtilityTest.class, "Only"));
        // asked right after a key only the package bundle has
        assertEquals("from the class", Utility.getString(UtilityTest.class, "Shared"));
        // StopWatch has no class bundle of its own
        assertEquals("from the package", Utility.getString(StopWatch.class.getName(), "Shared"));
        // The array fills {0} and {1} in order.
        assertEquals("Hello Ann, from Bob",
            Utility.getString(UtilityTest.class, "Greeting", new String[] {"Ann", "Bob"}));
    }

    @Test
    public void missingKeyGivesItsLastPartAsText()
    {
        // A missing key gives its part after the last dot, with underscores turned into blanks.
        assertEquals("file open", Utility.getString(UtilityTest.class, "menu.file_open"));
        // Arguments are still filled into the fallback text: "no_{0}" gives "no x".
        assertEquals("no x", Utility.getString(UtilityTest.class, "menu.no_{0}", new String[] {"x"}));
    }

    @Test
    public void classNameHelpers()
    {
        assertEquals("Utility", Utility.getBaseClassName("com.obtenix.util.Utility"));
        assertEquals("com.obtenix.util", Utility.getFullyQualifiedPackageName("com.obtenix.util.Utility"));
        // Only the last segment of the package is returned.
        assertEquals("util", Utility.getPackageName("com.obtenix.util.Utility"));
        // A name without a dot has no package, so both helpers give an empty string.
        assertEquals("", Utility.getPackageName("Top"));
        assertEquals("", Utility.getFullyQualifiedPackageName("Top"));
    }
}
