/*
 * Round-trips breakpoints through DebugSettings and a file. A vector of three breakpoints, one of
 * them marked dropped, is saved into settings whose old entries were cleared, and those settings
 * are written to a temporary folder. They are then loaded into a fresh DebugSettings and read back
 * into a new vector. The dropped breakpoint must be left out, and the others must come back in
 * order with their path, class, line and enabled state.
 */
package com.obtenix.tools.debugger;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BreakPointVectorTest
{
    @Rule
    public TemporaryFolder m_dir = new TemporaryFolder();

    @Test
    public void savedBreakPointsLoadBackWithoutDropped()
    {
        BreakPointVector bps = new BreakPointVector();
        bps.addElement(new BreakPoint("C:/src/A.java", "A", 12, true));
        BreakPoint dropped = new BreakPoint("C:/src/A.java", "A", 20, true);
        dropped.setDropped(true);
        bps.addElement(dropped);
        // No file path, so after the reload only its class name and line identify it.
        bps.addElement(new BreakPoint("", "pkg.B", 7, false));

        DebugSettings settings = new DebugSettings();
        for (int i = 0; i < 3; i++)
            settings.putBreakPoint(i, "Old:" + i + ":true");
        // Three old entries are cleared first; with only two breakpoints saved, a leftover in the
        // third slot would show in the assertNull below.
        settings.clearBreakPoints();
        bps.saveToSettings(settings);
        assertNull(settings.getBreakPoint(2));
        String file = new File(m_dir.getRoot(), "debugger").getPath();
        settings.saveSettings(file);

        DebugSettings loaded = new DebugSettings();
        loaded.loadSettings(file);
        BreakPointVector back = new BreakPointVector();
        back.loadFromSettings(loaded);

        assertEquals(2, back.size());
        BreakPoint a = (BreakPoint)back.elementAt(0);
        assertEquals("C:/src/A.java", a.getFilePath());
        assertEquals(12, a.getLineNumber());
        assertTrue(a.isEnabled());
        // A loaded breakpoint comes back scheduled as well as enabled.
        assertTrue(a.isScheduled());
        BreakPoint b = (BreakPoint)back.elementAt(1);
        assertEquals("pkg.B", b.getClassName());
        assertEquals(7, b.getLineNumber());
        assertFalse(b.isEnabled());
    }
}
