package com.obtenix.tools.debugger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings stored as Properties. Indexed entries use a prefix plus a zero-based index, such as
 * "BreakPoint0" and "RecentFile2", and files are named fileName + ".properties".
 */
public class DebugSettings extends Properties
{
    static final String BPPrefix = "BreakPoint";
    static final String RFPrefix = "RecentFile";

    public String getBreakPoint (int index)
    {
        return (getProperty (BPPrefix+index));
    }

    public void putBreakPoint (int index, String settings)
    {
        put (BPPrefix+index, settings);
    }

    public void clearBreakPoints ()
    {
        String breakPoint;
        int i;

        // Removes keys from index 0 up to the first missing index. With BreakPoint0 and
        // BreakPoint2 stored, only BreakPoint0 is removed.
        for (i = 0; (breakPoint = getBreakPoint(i)) != null; i++)
            remove (BPPrefix+i);
    }

    public String getSetting (String key)
    {
        return (getProperty (key));
    }

    public String getSetting (String key, String defaultValue)
    {
        return (getProperty (key, defaultValue));
    }

    public void putSetting (String key, String value)
    {
        put (key, value);
    }

    public void loadSettings (String fileName)
    {
        try (FileInputStream in = new FileInputStream (fileName+".properties"))
        {
            // A missing file leaves the current entries as they are. Other read errors are only
            // printed. The file is closed either way.
            load (in);
        }
        catch (FileNotFoundException e)
        {
            // no saved settings; not a problem
        }
        catch (IOException e)
        {
            System.out.println ("Unable to load Debug Settings from file:  " + fileName + ".properties");
        }
    }

    public void saveSettings (String fileName)
    {
        try (FileOutputStream out = new FileOutputStream (fileName+".properties"))
        {
            // The comment string is written at the top of the file as '#' lines. An IOException
            // here comes from opening or closing the output file.
            save (out, "\n# JMDL Visual Debugger Preferences File\n# Example Vendor Ltd\n#");
        }
        catch (IOException e)
        {
            System.out.println ("Unable to open Debug Settings file:  " + fileName + ".properties");
        }
    }

    public String getRecentFile (int index)
    {
        return (getProperty (RFPrefix+index));
    }

    public void putRecentFile (int index, String rfFileName)
    {
        put (RFPrefix+index, rfFileName);
    }

    public void clearRecentFiles ()
    {
        String fileName;
        int i;

        for (i = 0; (fileName = getRecentFile(i)) != null; i++)
            remove (RFPrefix+i);
    }
}
