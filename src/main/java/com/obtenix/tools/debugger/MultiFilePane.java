/*
 * Desktop pane holding FileWindow frames. It creates each frame with the shared undo sharer,
 * status displayer and backing-store flag, and finds frames by source file, path or menu item by
 * scanning its child components. It also cascades and closes them and saves and restores its own
 * size through DebugSettings. m_numFileWindows counts created frames to stagger their start
 * positions, and setCount can reset it.
 */
package com.obtenix.tools.debugger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;

class MultiFilePane extends JDesktopPane
{
    IDebuggerUI         m_debuggerUI;
    IUndoActionSharer   m_undoSharer;
    IFileInfoDisplayer  m_fiDisplayer;
    boolean             m_backingStore;
    /**
     * Incremented before each new frame, so the first frame gets 1 and starts at (20, 20); closing
     * a frame does not lower it.
     */
    int                 m_numFileWindows;
    /**
     * Setting keys under which loadSettings and saveSettings keep the pane's size.
     */
    static final String MFPaneWidth  = "MFPaneWidth";
    static final String MFPaneHeight = "MFPaneHeight";

    MultiFilePane (IDebuggerUI debuggerUI, IUndoActionSharer undoSharer, IFileInfoDisplayer fiDisplayer, boolean backingStore)
    {
        m_debuggerUI = debuggerUI;
        m_undoSharer = undoSharer;
        m_fiDisplayer = fiDisplayer;
        m_backingStore = backingStore;
        m_numFileWindows = 0;
        setOpaque (false);
        setMinimumSize (new Dimension(10,10));
    }
    
    /**
     * A JInternalFrame starts invisible, so adding it here does not show it.
     */
    protected FileWindow getNewFileWindow ()
    {
        m_numFileWindows++;
        FileWindow fileWindow = new FileWindow (m_debuggerUI, m_numFileWindows, m_undoSharer, m_fiDisplayer, m_backingStore);
        add (fileWindow);
        return fileWindow;
    }
    
    public void setCount (int count)
    {
        m_numFileWindows = count;
    }
    
    /**
     * Matches on path, ignoring case, and expects a non-null sourceFile. When the matching frame
     * holds a different DebugSourceFile object with the same path, both are rebound: the new file
     * gets this frame as its view area, and the frame gets the new file. Returns null when no
     * frame matches.
     */
    public FileWindow getSourceFileWindow (DebugSourceFile sourceFile)
    {
        FileWindow fileWindow = null;
        int numberOfComponents = getComponentCount ();
        for (int nFile = 0; nFile < numberOfComponents; nFile++)
        {
            Component comp = getComponent (nFile);
            if (comp instanceof FileWindow)
            {
                fileWindow = (FileWindow)comp;
                if (fileWindow.getSourceFile () != null)
                {
                    if (sourceFile.getPath ().equalsIgnoreCase (fileWindow.getSourceFile ().getPath ()))
                    {
                        if (sourceFile != fileWindow.getSourceFile ())
                        {
                            sourceFile.setViewArea (fileWindow);
                            fileWindow.setSourceFile (sourceFile);
                        }
                        break;
                    }
                }
            }
            // Reached only when this component did not match, so a scan that finds nothing ends
            // with null.
            fileWindow = null;
        }
        return (fileWindow);
    }
    
    /**
     * Returns the first frame in component order whose path matches ignoring case; frames without
     * a path are skipped.
     */
    public FileWindow getWindowWithPath (String documentPath)
    {
        FileWindow fileWindow = null;
        int numberOfComponents = getComponentCount ();
        for (int nFile = 0; nFile < numberOfComponents; nFile++)
        {
            Component comp = getComponent (nFile);
            if (comp instanceof FileWindow)
            {
                fileWindow = (FileWindow)comp;
                if ((fileWindow.getPath() != null) && (fileWindow.getPath().equalsIgnoreCase(documentPath)))
                    return (fileWindow);
            }
        }
        return (null);
    }

    /**
     * Compares menu items by identity, so a null argument matches the first frame that has no menu
     * item.
     */
    public FileWindow getWindowWithMenuItem (JMenuItem menuItem)
    {
        FileWindow fileWindow = null;
        int numberOfComponents = getComponentCount ();
        for (int nFile = 0; nFile < numberOfComponents; nFile++)
        {
            Component comp = getComponent (nFile);
            if (comp instanceof FileWindow)
            {
                fileWindow = (FileWindow)comp;
                if (fileWindow.getMenuItem ()== menuItem)
                    return (fileWindow);
            }
        }
        return (null);
    }

    public IDebuggerUI getDebuggerUI ()
    {
        return m_debuggerUI;
    }
    
    /**
     * Walks components from last to first; nFile advances for every component, so non-frame
     * children also take a slot. Offsets repeat every 8, so the ninth slot (nFile 8) returns to
     * (0, 0).
     */
    public void cascade ()
    {
        FileWindow fileWindow = null;
        int numberOfComponents = getComponentCount ();
        for (int nComponent = (numberOfComponents - 1), nFile = 0; nComponent >= 0; nComponent--, nFile++)
        {
            Component comp = getComponent (nComponent);
            if (comp instanceof FileWindow)
            {
                fileWindow = (FileWindow)comp;
                fileWindow.setLocation (new Point (20 * (nFile % 8), 20 * (nFile % 8)));
            }
        }
     }
     
    public void closeAll ()
    {
        FileWindow fileWindow = null;
        int numberOfComponents = getComponentCount ();
        // Walks backwards, because each dispose removes its frame from this pane.
        for (int nFile = numberOfComponents - 1; nFile >= 0; nFile--)
        {
            Component comp = getComponent (nFile);
            if (comp instanceof FileWindow)
            {
                fileWindow = (FileWindow)comp;
                fileWindow.dispose ();
            }
        }
    }
    
    /**
     * The pane is repainted and the closed frame is removed from its children, so later lookups no
     * longer find it.
     */
    public void windowClosed (FileWindow window)
    {
        repaint ();
        remove(window);
    }

    /**
     * Falls back to 500 by 200 when no size is stored; a stored value that is not an integer makes
     * the Integer constructor throw NumberFormatException.
     */
    public void loadSettings (DebugSettings settings)
    {
        // ---- get the Multiple File Pane size ---
        Integer x = new Integer (settings.getProperty (MFPaneWidth,  Integer.toString (500)));
        Integer y = new Integer (settings.getProperty (MFPaneHeight, Integer.toString (200)));
        setPreferredSize (new Dimension (x.intValue (), y.intValue()));
    }

    /**
     * Stores the current size, which loadSettings later restores as the preferred size.
     */
    public void saveSettings (DebugSettings settings)
    {
        Dimension size = getSize ();
        settings.putSetting (MFPaneWidth,  Integer.toString (size.width));
        settings.putSetting (MFPaneHeight, Integer.toString (size.height));
    }
    
    /**
     * Makes the current size the preferred size, so the next layout keeps it.
     */
    public void copySizeToPreferred ()
    {
        setPreferredSize (getSize ());
    }

}
