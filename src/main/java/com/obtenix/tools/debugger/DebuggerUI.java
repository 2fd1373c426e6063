/*
 * Builds the debugger window's contents: source windows in a MultiFilePane, five information
 * panels in a SplitPanePanel, a command field and a status line, with the menus set on the frame.
 * Every menu item is a UIAction that carries a command number, and performCommand sends that
 * command either to the DebugSession or to local file handling. The session reports back through
 * the IDebuggerUI methods, which update the call stack, variables, breakpoints and threads panels
 * and bring source windows to the front. Settings are loaded once in the constructor, after the
 * panels, menus and session exist, and are saved by checkAppClosing. The owner calls postPack
 * after packing the frame and postShow after showing it.
 */
package com.obtenix.tools.debugger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

/**
 * The debugger's main window contents: the source windows, the information panels, the command
 * field and the status line, with the menus on the frame. Joins them to one DebugSession and keeps
 * their settings in one DebugSettings file in the working directory.
 */
class DebuggerUI extends JPanel implements IDebuggerUI, IUndoActionSharer, IFileInfoDisplayer
{
    /**
     * Owner frame: holds the menu bar, is the parent of every dialog, and its size and location
     * are saved as settings.
     */
    JFrame              m_frame;
    /**
     * Second bundle getResourceString searches; it also holds the colours, headings and image
     * names read here.
     */
    ResourceBundle      m_resources;
    /**
     * First bundle getResourceString searches, so its text wins when both bundles have the same
     * key.
     */
    ResourceBundle      m_textResources;
    /**
     * One settings store, filled from SettingsFile at construction and written back to it by
     * saveSettings.
     */
    DebugSettings       m_settings;
    /**
     * Keeps one DebugSourceFile per path, so the session, openFile and breakPointSelected all
     * share the same file objects.
     */
    SourceFileManager   m_sourceFileManager;
    /**
     * Created after the menus, because its constructor sets the actions' enabled state.
     */
    DebugSession        m_session;

    MultiFilePane       m_multiFilePane;
    SplitPanePanel      m_splitPanePanel;
    CallStackListPanel  m_callStackPanel;
    VariablesTabbedPane m_variablesPane;
    VariablesPanel      m_localsPanel;
    VariablesPanel      m_thisPanel;
    BreakPointsPanel    m_breakPointsPanel;
    ThreadsPanel        m_threadsPanel;
    OutputListPanel     m_outputPanel;
    CommandField        m_commandField;
    JLabel              m_lineColumnLabel;
    JLabel              m_readWriteLabel;

    // ---- the five information panels, in SplitPanePanel order, and their floating dialogs ---
    IInformationPanel   m_infoPanels[];
    /**
     * Indexed like m_infoPanels; an entry is null or disposed while that panel is docked or
     * closed.
     */
    InformationDialog   m_dialogs[] = new InformationDialog[5];

    JMenu               m_fileMenu;
    JMenu               m_windowMenu;
    /**
     * Absolute paths with the most recent first, at most MaxRecentFiles of them, shown by
     * buildFileMenu.
     */
    Vector              m_recentFiles = new Vector (MaxRecentFiles);
    /**
     * Manager of the window that last called setUndoManager; Undo and Redo act on it.
     */
    UndoManager         m_undoManager;
    /**
     * Last text searched; Find offers it as the default, and Find Again reuses it without asking.
     */
    String              m_findText;

    // ---- breakpoint set by Run to Cursor, dropped again at the next stop ---
    DebugSourceFile     m_runToFile;
    /**
     * Caret row of the temporary Run to Cursor breakpoint; it only has meaning while m_runToFile
     * is not null.
     */
    int                 m_runToRow;

    /**
     * Decoded from resource strings in the constructor, so each colour key must be present in one
     * of the two bundles.
     */
    Color               m_backGroundColor, m_breakPointColor, m_currentLineColor;
    Color               m_branchLineColor, m_gotoLineColor, m_examinedLineColor;

    UIAction            m_goAction, m_pauseAction, m_stopAction, m_restartAction;
    UIAction            m_stepIntoAction, m_stepIntoAllAction, m_stepOverAction, m_stepOutAction;
    UIAction            m_runToCursorAction, m_evaluateAction, m_toggleBPAction;
    UIAction            m_undoAction, m_redoAction;

    /**
     * Base name passed to both loadSettings and saveSettings of DebugSettings.
     */
    static final String SettingsFile = "DebuggerSettings";
    /**
     * Also the initial capacity of m_recentFiles; openFile trims the list back to this length.
     */
    static final int    MaxRecentFiles = 4;
    /**
     * Width passed to the call stack and threads panels for their row headers.
     */
    static final int    RowHeaderWidth = 15;

    static final String MainWindowWidth  = "MainWindowWidth";
    static final String MainWindowHeight = "MainWindowHeight";
    static final String MainWindowXLoc   = "MainWindowXLoc";
    static final String MainWindowYLoc   = "MainWindowYLoc";

    /**
     * Resource keys for the dialog titles, in the same order as m_infoPanels, because
     * openInformationDialogs indexes both with the same i.
     */
    static final String PanelTitles[] = { "CallStackTitle", "VariablesTitle", "BreakPointsTitle", "ThreadsTitle", "OutputListTitle" };
    /**
     * Passed to each InformationDialog in the same panel order as PanelTitles.
     */
    static final String PanelCloseKeys[] = { "CallStackCloseKey", "VariablesCloseKey", "BreakPointsCloseKey", "ThreadsCloseKey", "OutputListCloseKey" };

    // ---- commands carried by the actions ---
    static final int    GO = 0, PAUSE = 1, STOP = 2, RESTART = 3, STEP_INTO = 4, STEP_INTO_ALL = 5, STEP_OVER = 6;
    /**
     * Each number is distinct, since performCommand picks its case by the number alone.
     */
    static final int    STEP_OUT = 7, RUN_TO_CURSOR = 8, EVALUATE = 9, TOGGLE_BP = 10, UNDO = 11, REDO = 12;
    static final int    OPEN = 13, SAVE = 14, EXIT = 15, FIND = 16, FIND_AGAIN = 17, PROPERTIES = 18, CASCADE = 19, CLOSE_ALL = 20;

    /**
     * Action named by its resource key, with the accelerator the key plus "Key" names, if any. A
     * key with no resource string is its own name, which keeps "Undo" and "Redo" exact for the
     * keymaps of CUATextArea.
     */
    class UIAction extends AbstractAction
    {
        /**
         * Command number that actionPerformed hands to performCommand.
         */
        int m_command;

        UIAction (String key, int command)
        {
            // The action's name is the resource text for the key, for example whatever the bundle
            // holds under "Go".
            super (getResourceString (key) != null ? getResourceString (key) : key);
            m_command = command;

            // Key "StepOver" looks up "StepOverKey"; a string KeyStroke.getKeyStroke cannot parse
            // yields null, which leaves the action without an accelerator.
            String accelerator = getResourceString (key + "Key");
            if (accelerator != null)
                putValue (ACCELERATOR_KEY, KeyStroke.getKeyStroke (accelerator));
        }

        public void actionPerformed (ActionEvent e)
        {
            performCommand (m_command);
        }
    }

    /**
     * Opens the recent file whose absolute path buildFileMenu stored as the item's action command.
     */
    class RecentFileListener implements ActionListener
    {
        public void actionPerformed (ActionEvent e)
        {
            // The action command is the bare path; the menu text with its number prefix is not
            // used.
            openFile (new File (e.getActionCommand ()));
        }
    }

    /**
     * Brings forward the source window that owns the Window menu item that was chosen.
     */
    class WindowItemListener implements ActionListener
    {
        public void actionPerformed (ActionEvent e)
        {
            showFileWindow (m_multiFilePane.getWindowWithMenuItem ((JMenuItem)e.getSource ()));
        }
    }

    /**
     * A closed source window leaves the Window menu and its source file, so the file gets a new
     * window when it is shown again.
     */
    class FileWindowCloser extends InternalFrameAdapter
    {
        public void internalFrameClosed (InternalFrameEvent e)
        {
            FileWindow fileWindow = (FileWindow)e.getInternalFrame ();

            m_windowMenu.remove (fileWindow.getMenuItem ());
            // The view area is cleared only while this window is still the file's view, so a file
            // already bound to another window keeps that window.
            if (fileWindow.getSourceFile ().getViewArea () == fileWindow)
                fileWindow.getSourceFile ().setViewArea (null);
            // Lets the pane forget the window after it has left the menu.
            m_multiFilePane.windowClosed (fileWindow);
        }
    }

    /**
     * Closing a floating panel's dialog closes the panel; its location is kept for the next time.
     */
    class InformationDialogCloser extends WindowAdapter
    {
        /**
         * Index into m_infoPanels and m_dialogs, the same for both.
         */
        int m_index;

        InformationDialogCloser (int index)
        {
            m_index = index;
        }

        public void windowClosing (WindowEvent e)
        {
            m_infoPanels[m_index].setOpen (false);
        }

        /**
         * Runs on every dispose, whether the user closed the dialog or arrangePanels disposed it,
         * so the location is kept in both cases.
         */
        public void windowClosed (WindowEvent e)
        {
            m_infoPanels[m_index].saveLocation (m_settings, e.getWindow ().getLocation ());
        }
    }

    /********************************************************************************
    *
    *   Construction
    *
    *********************************************************************************/
    DebuggerUI (JFrame frame, String args[], ResourceBundle resources, ResourceBundle textResources)
    {
        m_frame = frame;
        m_resources = resources;
        m_textResources = textResources;

        // ---- the frame stays open when checkAppClosing refuses ---
        m_frame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);

        // Settings are loaded before anything reads them; the panels take theirs later, in
        // loadSettings.
        m_settings = new DebugSettings ();
        m_settings.loadSettings (SettingsFile);
        m_sourceFileManager = new SourceFileManager ();

        // Colours come before the panels, which can read them through the getters during
        // construction.
        m_backGroundColor = Color.decode (getResourceString ("BackGroundColor"));
        m_breakPointColor = Color.decode (getResourceString ("BreakPointColor"));
        m_currentLineColor = Color.decode (getResourceString ("CurrentLineColor"));
        m_branchLineColor = Color.decode (getResourceString ("BranchLineColor"));
        m_gotoLineColor = Color.decode (getResourceString ("GotoLineColor"));
        m_examinedLineColor = Color.decode (getResourceString ("ExaminedLineColor"));

        // Actions have to exist before createMenus adds them and before the session enables or
        // disables them.
        createActions ();

        // ---- the panels ---
        m_outputPanel = new OutputListPanel (this);
        // Each panel takes this as its callback and its headings come from the comma lists of the
        // bundles.
        m_callStackPanel = new CallStackListPanel (this, RowHeaderWidth);
        m_localsPanel = new VariablesPanel (this, getHeadings ("VariablesHeadings"), true, LOCALS);
        m_thisPanel = new VariablesPanel (this, getHeadings ("VariablesHeadings"), true, THIS);
        m_variablesPane = new VariablesTabbedPane (this);
        m_variablesPane.addTab (getResourceString ("LocalsTab"), m_localsPanel);
        m_variablesPane.addTab (getResourceString ("ThisTab"), m_thisPanel);
        m_breakPointsPanel = new BreakPointsPanel (this, getHeadings ("BreakPointsHeadings"), getResourceString ("BreakPointsTitle"));
        m_threadsPanel = new ThreadsPanel (this, getHeadings ("ThreadsHeadings"), RowHeaderWidth);
        // The order here must match PanelTitles, PanelCloseKeys and m_dialogs: call stack,
        // variables, breakpoints, threads, output.
        m_infoPanels = new IInformationPanel[] { m_callStackPanel, m_variablesPane, m_breakPointsPanel, m_threadsPanel, m_outputPanel };

        // This object fills all three callback roles of the pane.
        m_multiFilePane = new MultiFilePane (this, this, this, false);
        // The variables tabbed pane is passed in, not the two VariablesPanels it holds.
        m_splitPanePanel = new SplitPanePanel (m_multiFilePane, m_callStackPanel, m_variablesPane, m_breakPointsPanel, m_threadsPanel, m_outputPanel);
        m_commandField = new CommandField (this);
        // Lines and columns count from 1, which is why the label starts at "1:1".
        m_lineColumnLabel = new JLabel ("1:1");
        m_readWriteLabel = new JLabel (" ");

        JPanel statusLine = new JPanel (new BorderLayout ());
        statusLine.add (m_readWriteLabel, BorderLayout.WEST);
        statusLine.add (m_lineColumnLabel, BorderLayout.EAST);
        JPanel bottom = new JPanel (new BorderLayout ());
        bottom.add (m_commandField, BorderLayout.NORTH);
        bottom.add (statusLine, BorderLayout.SOUTH);

        setLayout (new BorderLayout ());
        add (m_splitPanePanel, BorderLayout.CENTER);
        add (bottom, BorderLayout.SOUTH);

        createMenus ();

        // ---- the session disables the actions and starts waiting for the debuggee ---
        m_session = new DebugSession (this, (args.length > 0) ? args[0] : "localhost");
        // Breakpoints come from the settings before the panel is handed the vector, so they appear
        // at once.
        m_session.getBreakPointsVector ().loadFromSettings (m_settings);
        m_breakPointsPanel.setVector (m_session.getBreakPointsVector ());
        m_threadsPanel.setVector (m_session.getThreads ());

        // Runs after createMenus, because it rebuilds the File menu, and before arrangePanels, so
        // the layout follows the loaded panel settings.
        loadSettings ();
        m_splitPanePanel.arrangePanels ();
    }

    void createActions ()
    {
        m_goAction = new UIAction ("Go", GO);
        m_pauseAction = new UIAction ("Pause", PAUSE);
        m_stopAction = new UIAction ("Stop", STOP);
        m_restartAction = new UIAction ("Restart", RESTART);
        m_stepIntoAction = new UIAction ("StepInto", STEP_INTO);
        m_stepIntoAllAction = new UIAction ("StepIntoAll", STEP_INTO_ALL);
        m_stepOverAction = new UIAction ("StepOver", STEP_OVER);
        m_stepOutAction = new UIAction ("StepOut", STEP_OUT);
        m_runToCursorAction = new UIAction ("RunToCursor", RUN_TO_CURSOR);
        m_evaluateAction = new UIAction ("Evaluate", EVALUATE);
        m_toggleBPAction = new UIAction ("ToggleBreakPoint", TOGGLE_BP);
        // The undo and redo actions are keyed by shared command names rather than by menu keys, so
        // that they match the editor keymaps.
        m_undoAction = new UIAction (undoCommand, UNDO);
        m_redoAction = new UIAction (redoCommand, REDO);
        // Both stay disabled until a source window shares its UndoManager through setUndoManager.
        m_undoAction.setEnabled (false);
        m_redoAction.setEnabled (false);

        // ---- Run to Cursor continues, so it is possible whenever Go is ---
        m_runToCursorAction.setEnabled (false);
        // The listener fires on every property change of Go, including "enabled", and copies Go's
        // current enabled state each time.
        m_goAction.addPropertyChangeListener (new PropertyChangeListener ()
        {
            public void propertyChange (PropertyChangeEvent e)
            {
                m_runToCursorAction.setEnabled (m_goAction.isEnabled ());
            }
        });
    }

    /**
     * The File menu is left empty here and is filled by buildFileMenu once loadSettings has read
     * the recent files.
     */
    void createMenus ()
    {
        JMenuBar menuBar = new JMenuBar ();

        m_fileMenu = new JMenu (getResourceString ("FileMenu"));
        menuBar.add (m_fileMenu);

        JMenu editMenu = new JMenu (getResourceString ("EditMenu"));
        editMenu.add (m_undoAction);
        editMenu.add (m_redoAction);
        editMenu.addSeparator ();
        editMenu.add (new UIAction ("Find", FIND));
        editMenu.add (new UIAction ("FindAgain", FIND_AGAIN));
        menuBar.add (editMenu);

        JMenu debugMenu = new JMenu (getResourceString ("DebugMenu"));
        debugMenu.add (m_goAction);
        debugMenu.add (m_pauseAction);
        debugMenu.add (m_stopAction);
        debugMenu.add (m_restartAction);
        debugMenu.addSeparator ();
        debugMenu.add (m_stepIntoAction);
        debugMenu.add (m_stepIntoAllAction);
        debugMenu.add (m_stepOverAction);
        debugMenu.add (m_stepOutAction);
        debugMenu.add (m_runToCursorAction);
        debugMenu.addSeparator ();
        debugMenu.add (m_evaluateAction);
        debugMenu.add (m_toggleBPAction);
        menuBar.add (debugMenu);

        m_windowMenu = new JMenu (getResourceString ("WindowMenu"));
        m_windowMenu.add (new UIAction ("Properties", PROPERTIES));
        m_windowMenu.add (new UIAction ("Cascade", CASCADE));
        m_windowMenu.add (new UIAction ("CloseAll", CLOSE_ALL));
        // Source windows are appended after this separator by assignWindowToSourceFile and removed
        // again by FileWindowCloser.
        m_windowMenu.addSeparator ();
        menuBar.add (m_windowMenu);

        m_frame.setJMenuBar (menuBar);
    }

    /**
     * File menu: Open, Save, the recent files (most recent first), Exit. Rebuilt whenever the
     * recent files change.
     */
    void buildFileMenu ()
    {
        m_fileMenu.removeAll ();
        m_fileMenu.add (new UIAction ("Open", OPEN));
        m_fileMenu.add (new UIAction ("Save", SAVE));
        m_fileMenu.addSeparator ();

        for (int i = 0; i < m_recentFiles.size (); i++)
        {
            // For example "1 /home/src/A.java"; the number is only for display.
            JMenuItem item = new JMenuItem ((i + 1) + " " + m_recentFiles.elementAt (i));
            // The bare path goes into the action command, where RecentFileListener reads it back.
            item.setActionCommand ((String)m_recentFiles.elementAt (i));
            item.addActionListener (new RecentFileListener ());
            m_fileMenu.add (item);
        }
        // The second separator appears only when at least one recent file is listed.
        if (m_recentFiles.size () != 0)
            m_fileMenu.addSeparator ();

        m_fileMenu.add (new UIAction ("Exit", EXIT));
    }

    /**
     * Splits a comma list from the bundles, so "Name,Value,Type" gives three headings;
     * StringTokenizer skips empty pieces, so "a,,b" gives two. The key must exist in one of the
     * bundles.
     */
    String[] getHeadings (String key)
    {
        StringTokenizer st = new StringTokenizer (getResourceString (key), ",");
        String headings[] = new String[st.countTokens ()];

        for (int i = 0; i < headings.length; i++)
            headings[i] = st.nextToken ();
        return headings;
    }

    /********************************************************************************
    *
    *   Settings
    *
    *********************************************************************************/
    void loadSettings ()
    {
        // The tabbed pane loads its own settings; the Locals and This panels inside it also keep
        // separate settings under their own prefixes.
        for (int i = 0; i < m_infoPanels.length; i++)
            m_infoPanels[i].loadSettings (m_settings);
        m_localsPanel.loadSettings ("Locals", m_settings);
        m_thisPanel.loadSettings ("This", m_settings);
        m_multiFilePane.loadSettings (m_settings);

        String fileName;
        // Reads slots 0, 1, 2 and so on until the first missing one, keeping the stored order,
        // most recent first.
        for (int i = 0; (fileName = m_settings.getRecentFile (i)) != null; i++)
            m_recentFiles.addElement (fileName);
        buildFileMenu ();
    }

    void saveSettings ()
    {
        // A dialog's location is saved only while it is showing; dialogs that were closed earlier
        // saved theirs in windowClosed.
        for (int i = 0; i < m_infoPanels.length; i++)
        {
            m_infoPanels[i].saveSettings (m_settings);
            if ((m_dialogs[i] != null) && m_dialogs[i].isShowing ())
                m_infoPanels[i].saveLocation (m_settings, m_dialogs[i].getLocation ());
        }
        m_localsPanel.saveSettings ("Locals", m_settings);
        m_thisPanel.saveSettings ("This", m_settings);
        m_multiFilePane.saveSettings (m_settings);

        // Clearing first means that a breakpoint removed in this session is not left over from the
        // old file.
        m_settings.clearBreakPoints ();
        m_session.getBreakPointsVector ().saveToSettings (m_settings);

        // Clearing first drops stale slots: if four paths were stored and only two are listed now,
        // the old third and fourth would otherwise remain.
        m_settings.clearRecentFiles ();
        for (int i = 0; i < m_recentFiles.size (); i++)
            m_settings.putRecentFile (i, (String)m_recentFiles.elementAt (i));

        m_settings.putSetting (MainWindowWidth, Integer.toString (m_frame.getWidth ()));
        m_settings.putSetting (MainWindowHeight, Integer.toString (m_frame.getHeight ()));
        m_settings.putSetting (MainWindowXLoc, Integer.toString (m_frame.getX ()));
        m_settings.putSetting (MainWindowYLoc, Integer.toString (m_frame.getY ()));

        // Written only here, and this method is called only from checkAppClosing.
        m_settings.saveSettings (SettingsFile);
    }

    /********************************************************************************
    *
    *   Called by Debugger
    *
    *********************************************************************************/
    /**
     * The image the Debugger bundle names, or a blank one when the art is missing.
     */
    public Image getMainImage ()
    {
        // Resolved relative to this class, so the bundle's name is a class-path resource.
        URL url = getClass ().getResource (getResourceString ("MainImage"));

        if (url != null)
            return Toolkit.getDefaultToolkit ().getImage (url);
        // A blank 32 by 32 image with alpha, so callers always get an Image.
        return new BufferedImage (32, 32, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * The stored size, or the packed size the first time. Never smaller than the packed size:
     * until the window manager has decorated the frame its insets are only the toolkit's guess,
     * and a stored size, measured with the real insets, could then leave less room than the
     * stored panel sizes need, so that the split panes squeeze the top panels to their minimum.
     */
    public Dimension getWindowSize ()
    {
        // When no size is stored, the default is the frame's current size. Stored 800x600 against
        // a packed 820x580 gives 820x600. A stored value that is not a number makes parseInt
        // throw.
        int width = Integer.parseInt (m_settings.getSetting (MainWindowWidth, Integer.toString (m_frame.getWidth ())));
        int height = Integer.parseInt (m_settings.getSetting (MainWindowHeight, Integer.toString (m_frame.getHeight ())));
        return new Dimension (Math.max (width, m_frame.getWidth ()), Math.max (height, m_frame.getHeight ()));
    }

    public Point getWindowLocation ()
    {
        // Stored coordinates, or (50, 50) when none are stored.
        int x = Integer.parseInt (m_settings.getSetting (MainWindowXLoc, "50"));
        int y = Integer.parseInt (m_settings.getSetting (MainWindowYLoc, "50"));
        return new Point (x, y);
    }

    public void postPack ()
    {
        // Forwards the call to each information panel; the Locals and This panels inside the
        // tabbed pane are called directly as well.
        for (int i = 0; i < m_infoPanels.length; i++)
            m_infoPanels[i].postPack ();
        m_localsPanel.postPack ();
        m_thisPanel.postPack ();
    }

    public void postShow ()
    {
        // Floating panels get their dialogs only once the main frame is shown, since
        // openInformationDialogs centres new dialogs on it.
        openInformationDialogs ();
    }

    /**
     * Asks before unsaved edits are lost and saves the settings. Returns false, keeping the
     * window open, when the user cancels.
     */
    public boolean checkAppClosing ()
    {
        Vector modified = new Vector ();
        JInternalFrame frames[] = m_multiFilePane.getAllFrames ();

        for (int i = 0; i < frames.length; i++)
        {
            // Only source windows are checked; a window counts as modified when its editor text
            // differs from the file's text.
            if ((frames[i] instanceof FileWindow) && isModified ((FileWindow)frames[i]))
                modified.addElement (frames[i]);
        }

        if (modified.size () != 0)
        {
            int answer = JOptionPane.showConfirmDialog (m_frame, getResourceString ("SaveChangesMsg"), getResourceString ("Title"),
                                                        JOptionPane.YES_NO_CANCEL_OPTION);
            // Cancel or closing the dialog keeps the window open and skips saving the settings.
            if ((answer == JOptionPane.CANCEL_OPTION) || (answer == JOptionPane.CLOSED_OPTION))
                return false;

            // On No the edits are dropped, but the settings are still saved and closing goes
            // ahead.
            if (answer == JOptionPane.YES_OPTION)
            {
                for (int i = 0; i < modified.size (); i++)
                    saveFileWindow ((FileWindow)modified.elementAt (i));
            }
        }

        saveSettings ();
        return true;
    }

    /********************************************************************************
    *
    *   Commands
    *
    *********************************************************************************/
    void performCommand (int command)
    {
        // Fetched once for every command; commands that need a source window do nothing when it is
        // null.
        FileWindow fileWindow = getActiveFileWindow ();

        switch (command)
        {
            case GO:            m_session.doContinue ();    break;
            case PAUSE:         m_session.doInterrupt ();   break;
            // ---- the event handler reconnects after the stop, and the debuggee starts over ---
            case STOP:
            case RESTART:       m_session.doStop ();        break;
            case STEP_INTO:     m_session.doStepInto ();    break;
            case STEP_INTO_ALL: m_session.doStepIntoAll (); break;
            case STEP_OVER:     m_session.doStepOver ();    break;
            case STEP_OUT:      m_session.doStepOut ();     break;

            case RUN_TO_CURSOR:
                if (fileWindow != null)
                {
                    // ---- a breakpoint at the caret row, unless there is one, dropped at the next stop ---
                    int row = fileWindow.getEditor ().getCaretRow ();
                    // An empty class name is passed, so the lookup is done by file path and row.
                    BreakPoint breakPoint = m_session.findBreakPoint (fileWindow.getSourceFile ().getPath (), "", row);
                    // A dropped breakpoint counts as none. If a live one is already on the row,
                    // nothing is recorded, and that breakpoint survives the stop.
                    if ((breakPoint == null) || breakPoint.isDropped ())
                    {
                        m_session.toggleBreakPoint (fileWindow.getSourceFile (), row);
                        m_runToFile = fileWindow.getSourceFile ();
                        m_runToRow = row;
                    }
                    // The debuggee continues even when no temporary breakpoint was set.
                    m_session.doContinue ();
                }
                break;

            case EVALUATE:
                String expression = JOptionPane.showInputDialog (m_frame, getResourceString ("EvaluatePrompt"));
                // A cancelled prompt returns null and an empty entry is ignored; either way
                // nothing is sent.
                if ((expression != null) && (expression.length () != 0))
                    m_session.doEvaluateFieldsOf (expression);
                break;

            case TOGGLE_BP:
                if (fileWindow != null)
                    toggleBreakPoint (fileWindow.getSourceFile (), fileWindow.getEditor ().getCaretRow ());
                break;

            case UNDO:
                if ((m_undoManager != null) && m_undoManager.canUndo ())
                    m_undoManager.undo ();
                // Refreshes the enabled state of Undo and Redo after the undo.
                setUndoManager (m_undoManager);
                break;

            case REDO:
                if ((m_undoManager != null) && m_undoManager.canRedo ())
                    m_undoManager.redo ();
                setUndoManager (m_undoManager);
                break;

            case OPEN:
                // The chooser starts in the working directory, resolved to an absolute path.
                JFileChooser chooser = new JFileChooser (new File (".").getAbsoluteFile ());
                if (chooser.showOpenDialog (m_frame) == JFileChooser.APPROVE_OPTION)
                    openFile (chooser.getSelectedFile ());
                break;

            case SAVE:
                if (fileWindow != null)
                    saveFileWindow (fileWindow);
                break;

            case EXIT:
                // Exits only after checkAppClosing has agreed and saved the settings; on Cancel
                // the program keeps running.
                if (checkAppClosing ())
                    System.exit (0);
                break;

            case FIND:
            case FIND_AGAIN:
                if (fileWindow == null)
                    break;
                // Find always prompts, prefilled with the last text; Find Again prompts only when
                // nothing has been searched yet.
                if ((command == FIND) || (m_findText == null))
                {
                    String text = (String)JOptionPane.showInputDialog (m_frame, getResourceString ("FindPrompt"), getResourceString ("Find"),
                                                                       JOptionPane.QUESTION_MESSAGE, null, null, m_findText);
                    // A cancelled or empty prompt keeps the previous m_findText and searches
                    // nothing.
                    if ((text == null) || (text.length () == 0))
                        break;
                    m_findText = text;
                }
                boolean found = (command == FIND) ? fileWindow.findText (m_findText, true, false)
                                                  : fileWindow.findTextAgain (m_findText, true, false);
                if (!found)
                    JOptionPane.showMessageDialog (m_frame, getResourceString ("TextNotFoundMsg"));
                break;

            case PROPERTIES:
                WindowPropertiesDialog dialog = new WindowPropertiesDialog (this, m_frame, getResourceString ("WinPropTitle"),
                        m_callStackPanel, m_variablesPane, m_breakPointsPanel, m_threadsPanel, m_outputPanel);
                // Packed before loading, then packed again so the dialog's size fits the settings
                // it loaded.
                dialog.pack ();
                dialog.loadSettings (m_settings);
                dialog.pack ();
                dialog.setVisible (true);
                // Settings are saved back and the panels are rearranged only after setVisible
                // returns.
                dialog.saveSettings (m_settings);
                arrangePanels ();
                break;

            case CASCADE:
                m_multiFilePane.cascade ();
                break;

            case CLOSE_ALL:
                m_multiFilePane.closeAll ();
                break;
        }
    }

    /**
     * Docks the panels again after their properties changed, and opens or closes the floating
     * dialogs to match.
     */
    void arrangePanels ()
    {
        for (int i = 0; i < m_infoPanels.length; i++)
        {
            // Disposing a dialog fires windowClosed in InformationDialogCloser, which saves its
            // location before the entry is cleared.
            if ((m_dialogs[i] != null) && (m_infoPanels[i].isDocked () || !m_infoPanels[i].isOpen ()))
            {
                m_dialogs[i].dispose ();
                m_dialogs[i] = null;
            }
        }
        // The split panes are rebuilt for the panels that are now docked, then laid out and
        // repainted.
        m_splitPanePanel.arrangePanels ();
        m_splitPanePanel.revalidate ();
        m_splitPanePanel.repaint ();
        openInformationDialogs ();
    }

    void openInformationDialogs ()
    {
        for (int i = 0; i < m_infoPanels.length; i++)
        {
            // A panel is skipped when it is docked, closed, or already has a displayable dialog,
            // so calling this again creates no duplicate dialogs.
            if (m_infoPanels[i].isDocked () || !m_infoPanels[i].isOpen () || ((m_dialogs[i] != null) && m_dialogs[i].isDisplayable ()))
                continue;

            m_dialogs[i] = new InformationDialog (this, m_frame, getResourceString (PanelTitles[i]), m_infoPanels[i], PanelCloseKeys[i]);
            // The panel itself is moved into the dialog, out of the split pane.
            m_dialogs[i].getContentPane ().add ((JComponent)m_infoPanels[i]);
            // Closing disposes the dialog, which makes the entry no longer displayable, so the
            // next call can create a fresh dialog.
            m_dialogs[i].setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
            m_dialogs[i].addWindowListener (new InformationDialogCloser (i));
            m_dialogs[i].pack ();

            Point location = m_infoPanels[i].getLocation (m_settings);
            // (-1, -1) means no location has been stored for this panel.
            if ((location.x == -1) && (location.y == -1))
            {
                // ---- first time: over the main window, each panel a step further down ---
                m_dialogs[i].setLocationRelativeTo (m_frame);
                // A cascade offset of 30 pixels per index: the breakpoints panel, index 2, lands
                // 60 pixels right of and below the centred position.
                m_dialogs[i].setLocation (m_dialogs[i].getX () + 30 * i, m_dialogs[i].getY () + 30 * i);
            }
            else
                m_dialogs[i].setLocation (location);
            m_dialogs[i].setVisible (true);
        }
    }

    /********************************************************************************
    *
    *   Source windows
    *
    *********************************************************************************/
    /**
     * The selected source window, or else the front one; null when none is open.
     */
    FileWindow getActiveFileWindow ()
    {
        // The selected frame counts only if it is a source window; other internal frames fall
        // through to the loop.
        if (m_multiFilePane.getSelectedFrame () instanceof FileWindow)
            return (FileWindow)m_multiFilePane.getSelectedFrame ();

        for (int i = 0; i < m_multiFilePane.getComponentCount (); i++)
        {
            if (m_multiFilePane.getComponent (i) instanceof FileWindow)
                return (FileWindow)m_multiFilePane.getComponent (i);
        }
        return null;
    }

    void openFile (File file)
    {
        // The absolute path is the key, both for finding the file and in the recent list.
        String path = file.getAbsolutePath ();
        DebugSourceFile df = m_sourceFileManager.findSourceFileWithPath (path);

        // An existing DebugSourceFile is reused, so a file opened twice keeps one object and one
        // window.
        if (df == null)
        {
            df = new DebugSourceFile (file.getAbsoluteFile ());
            m_sourceFileManager.addSourceFile (df);
        }
        // This also ends any pending Run to Cursor, as setCurrentSourceFile drops its breakpoint.
        setCurrentSourceFile (df);

        // ---- the breakpoints of this file show in its row headers ---
        m_session.updateBPs ();

        // The path is moved to the front. A,B,C,D opening E gives E,A,B,C,D, and D is trimmed;
        // opening C gives C,A,B,D with no trimming.
        m_recentFiles.removeElement (path);
        m_recentFiles.insertElementAt (path, 0);
        if (m_recentFiles.size () > MaxRecentFiles)
            m_recentFiles.removeElementAt (MaxRecentFiles);
        buildFileMenu ();
    }

    /**
     * Loads the file's text into the window. The fresh document gets the window's change and undo
     * listeners after the text is in, so loading is neither a row change nor an undoable edit.
     */
    void loadFileWindow (FileWindow fileWindow, DebugSourceFile df)
    {
        fileWindow.loadSourceFile (df);
        // Row headers are sized to the loaded line count, which is why this comes after
        // loadSourceFile.
        fileWindow.createRowHeaders (fileWindow.getEditor ().getLineCount ());
        df.setViewArea (fileWindow);

        // Fresh listeners are made on every load, so a reloaded window is not left with listeners
        // bound to its old document.
        fileWindow.setDocumentListener (new DocumentChangeListener (fileWindow));
        fileWindow.setUndoListener (new DocumentUndoableEditListener (this));
        Document document = fileWindow.getEditor ().getDocument ();
        document.addDocumentListener (fileWindow.getDocumentListener ());
        document.addUndoableEditListener (fileWindow.getUndoListener ());
    }

    void showFileWindow (FileWindow fileWindow)
    {
        try
        {
            // A veto from either call is ignored, and the window is still brought to the front.
            fileWindow.setIcon (false);
            fileWindow.setSelected (true);
        }
        catch (java.beans.PropertyVetoException e)
        {
        }
        fileWindow.toFront ();
    }

    boolean isModified (FileWindow fileWindow)
    {
        // Edits that are undone back to the file's text count as unmodified.
        return !fileWindow.getEditor ().getText ().equals (fileWindow.getSourceFile ().getText ());
    }

    /**
     * Writes the window's text to its file and loads it again, so the rows match the saved text;
     * the breakpoints are then marked again.
     */
    void saveFileWindow (FileWindow fileWindow)
    {
        DebugSourceFile df = fileWindow.getSourceFile ();
        // The caret is kept before the reload so it can be put back afterwards.
        int caret = fileWindow.getEditor ().getCaretPosition ();

        df.setText (fileWindow.getEditor ().getText ());
        // Both writing and reloading must succeed; otherwise the window is left as it is.
        if (df.writeFile () && df.reload ())
        {
            loadFileWindow (fileWindow, df);
            // The caret is clamped to the new length, so caret 500 with a reloaded document of 480
            // characters ends at 480.
            fileWindow.setCaretPosition (Math.min (caret, fileWindow.getEditor ().getDocument ().getLength ()));
            // The reload gave a new document, so the undo and redo actions are refreshed from the
            // window's manager.
            setUndoManager (fileWindow.getUndoManager ());
            m_session.updateBPs ();
        }
    }

    /********************************************************************************
    *
    *   IUndoActionSharer
    *
    *********************************************************************************/
    public AbstractAction getUndoAction ()
    {
        return m_undoAction;
    }

    public AbstractAction getRedoAction ()
    {
        return m_redoAction;
    }

    public void setUndoManager (UndoManager undoMgr)
    {
        // undoMgr must not be null, since canUndo and canRedo are called on it right away.
        m_undoManager = undoMgr;
        m_undoAction.setEnabled (m_undoManager.canUndo ());
        m_redoAction.setEnabled (m_undoManager.canRedo ());
    }

    /********************************************************************************
    *
    *   IFileInfoDisplayer
    *
    *********************************************************************************/
    public void setLineAndColumn (int lineNumber, int columnNumber)
    {
        m_lineColumnLabel.setText (lineNumber + ":" + columnNumber);
    }

    public void setReadWriteAttribute (int stringResourceId)
    {
        // Every id other than DISPLAY_READONLY shows the read-write text.
        m_readWriteLabel.setText (getResourceString ((stringResourceId == DISPLAY_READONLY) ? "ReadOnlyStatus" : "ReadWriteStatus"));
    }

    /********************************************************************************
    *
    *   IDebuggerUI
    *
    *********************************************************************************/
    public AbstractAction getGoAction ()           { return m_goAction; }
    public AbstractAction getPauseAction ()        { return m_pauseAction; }
    public AbstractAction getRestartAction ()      { return m_restartAction; }
    public AbstractAction getStopAction ()         { return m_stopAction; }
    public AbstractAction getStepIntoAction ()     { return m_stepIntoAction; }
    public AbstractAction getStepIntoAllAction ()  { return m_stepIntoAllAction; }
    public AbstractAction getStepOverAction ()     { return m_stepOverAction; }
    public AbstractAction getStepOutAction ()      { return m_stepOutAction; }
    public AbstractAction getRunToCursorAction ()  { return m_runToCursorAction; }
    public AbstractAction getEvaluateAction ()     { return m_evaluateAction; }
    public AbstractAction getToggleBPAction ()     { return m_toggleBPAction; }

    public Color getBackGroundColor ()     { return m_backGroundColor; }
    public Color getBreakPointColor ()     { return m_breakPointColor; }
    public Color getCurrentLineColor ()    { return m_currentLineColor; }
    public Color getBranchLineColor ()     { return m_branchLineColor; }
    public Color getGotoLineColor ()       { return m_gotoLineColor; }
    public Color getExaminedLineColor ()   { return m_examinedLineColor; }

    /**
     * Looks in the text bundle, then in the other one; null when neither has the key.
     */
    public String getResourceString (String key)
    {
        // For each bundle a missing key throws MissingResourceException, which is caught so the
        // search moves on to the next bundle.
        ResourceBundle bundles[] = { m_textResources, m_resources };

        for (int i = 0; i < bundles.length; i++)
        {
            try
            {
                return bundles[i].getString (key);
            }
            catch (MissingResourceException e)
            {
            }
        }
        return null;
    }

    /**
     * One list row per line of text.
     */
    public void displayDebugOutput (String text)
    {
        // StringTokenizer skips empty lines, so "a\n\nb" adds two rows and a trailing newline adds
        // none.
        StringTokenizer st = new StringTokenizer (text, "\n");

        while (st.hasMoreTokens ())
            m_outputPanel.addElement (st.nextToken ());

        // ---- scrolled once the list has laid out the new rows ---
        SwingUtilities.invokeLater (new Runnable ()
        {
            public void run ()
            {
                m_outputPanel.ensureLastIndexIsVisible ();
            }
        });
    }

    VariablesPanel getVariablesPanel (int kind)
    {
        // Every kind other than THIS goes to the Locals panel.
        return (kind == THIS) ? m_thisPanel : m_localsPanel;
    }

    /**
     * flagSuspect true empties the panels the filter names; false keeps their nodes and marks
     * them suspect, so the nodes not seen again are removed afterwards.
     */
    public void clearVariables (boolean flagSuspect, int filter)
    {
        VariablesPanel panels[] = { m_localsPanel, m_thisPanel };
        int kinds[] = { LOCALS, THIS };

        for (int i = 0; i < panels.length; i++)
        {
            // filter is a bit set; LOCALS|THIS touches both panels, and a filter with neither bit
            // set does nothing.
            if ((filter & kinds[i]) == 0)
                continue;
            if (flagSuspect)
                panels[i].removeAll ();
            else
                panels[i].markVariablesAsSuspect (null);
        }
    }

    public VariableTreeNode addVariable (String text, String pathName, Object value, String dataType, char siglet, VariableTreeNode parentNode, int kind)
    {
        return getVariablesPanel (kind).addVariable (text, pathName, value, dataType, siglet, parentNode);
    }

    public VariableTreeNode findVariable (String name, VariableTreeNode parentNode, int kind)
    {
        return getVariablesPanel (kind).findVariable (name, parentNode);
    }

    public void setVariable (VariableTreeNode treeNode, Object value, String type, char siglet, int kind)
    {
        getVariablesPanel (kind).setVariable (treeNode, value, type, siglet);
    }

    public void removeSuspectVariables (int filter)
    {
        // The same bit test as clearVariables, so a suspect pass and its cleanup can use the same
        // filter.
        if ((filter & LOCALS) != 0)
            m_localsPanel.removeSuspectVariables (null);
        if ((filter & THIS) != 0)
            m_thisPanel.removeSuspectVariables (null);
    }

    public void refreshVariables (int filter)
    {
        if ((filter & LOCALS) != 0)
            m_localsPanel.refresh (false);
        if ((filter & THIS) != 0)
            m_thisPanel.refresh (false);
    }

    /**
     * Shows the file's window in front, giving the file a window first if it has none. The
     * session calls this at every stop, which ends a Run to Cursor.
     */
    public void setCurrentSourceFile (DebugSourceFile f)
    {
        // This runs at every stop, and also from openFile. The temporary breakpoint is dropped
        // only if it still exists and is live, and m_runToFile is cleared in any case, so this
        // happens only once.
        if (m_runToFile != null)
        {
            BreakPoint breakPoint = m_session.findBreakPoint (m_runToFile.getPath (), "", m_runToRow);
            if ((breakPoint != null) && !breakPoint.isDropped ())
                m_session.dropBreakPoint (breakPoint);
            m_runToFile = null;
        }

        // Files that have no window get one before being shown.
        if (f.getViewArea () == null)
            assignWindowToSourceFile (f);
        showFileWindow (f.getViewArea ());
    }

    /**
     * A window already showing the file's path is bound to it; otherwise a new window is opened
     * and listed in the Window menu.
     */
    public void assignWindowToSourceFile (DebugSourceFile df)
    {
        // When the pane already has a window for the file, nothing else is done here.
        if (m_multiFilePane.getSourceFileWindow (df) != null)
            return;

        FileWindow fileWindow = m_multiFilePane.getNewFileWindow ();
        // ---- no larger than the pane shows, so the caret row it scrolls to is seen ---
        fileWindow.setSize (Math.max (100, Math.min (fileWindow.getWidth (), m_multiFilePane.getWidth () - fileWindow.getX ())),
                            Math.max (100, Math.min (fileWindow.getHeight (), m_multiFilePane.getHeight () - fileWindow.getY ())));
        fileWindow.setPath (df.getPath ());
        fileWindow.setTitle (df.getPath ());
        loadFileWindow (fileWindow, df);
        // New windows start at the top of the file.
        fileWindow.setCaretPosition (0);
        fileWindow.addInternalFrameListener (new FileWindowCloser ());

        // The menu item shows only the file name; the full path is in the window title.
        JMenuItem item = new JMenuItem (new File (df.getPath ()).getName ());
        item.addActionListener (new WindowItemListener ());
        fileWindow.setMenuItem (item);
        m_windowMenu.add (item);

        fileWindow.setVisible (true);
    }

    public SourceFileManager getSourceFileManager ()
    {
        return m_sourceFileManager;
    }

    public int addCallStackElement (String elem)
    {
        // The call stack's own index for the added call is returned to the session.
        int index = m_callStackPanel.addCall (elem);
        m_callStackPanel.refresh ();
        return index;
    }

    public int pushCallStackElement (String elem)
    {
        m_callStackPanel.pushCall (elem);
        m_callStackPanel.refresh ();
        // Returns 0 in every case.
        return 0;
    }

    public void popCallStackElement ()
    {
        m_callStackPanel.popCall ();
    }

    public void setCallStackElement (String elem, int stackNum)
    {
        m_callStackPanel.setCall (elem, stackNum);
        m_callStackPanel.refresh ();
    }

    public void setCurrentCallStackElement (int stackNum, boolean setYourPrevStackNum)
    {
        m_callStackPanel.setCurrentCallStackElement (stackNum, setYourPrevStackNum);
        m_callStackPanel.refresh ();
    }

    public void setBranchCallStackElement (int stackNum, boolean forward)
    {
        m_callStackPanel.setBranchCallStackElement (stackNum, forward);
        m_callStackPanel.refresh ();
    }

    public void clearCallStack ()
    {
        m_callStackPanel.removeAllElements ();
    }

    public void callStackElementSelected (int elem)
    {
        m_session.doSelectCall (elem);
    }

    public void callStackElementRightClicked (int elem)
    {
        // A right click only selects the row; unlike a left click, the session is not asked to
        // select the call.
        m_callStackPanel.getListBox ().setSelectedIndex (elem);
    }

    public void rowHeaderSelected (DebugSourceFile df, int lineNumber)
    {
        // Column 1 is the start of the line, as columns count from 1 here.
        df.setCaretAtRowAndColumn (lineNumber, 1);
    }

    public void toggleBreakPoint (DebugSourceFile df, int lineNumber)
    {
        m_session.toggleBreakPoint (df, lineNumber);
    }

    public void dropBreakPoint (BreakPoint breakPoint)
    {
        m_session.dropBreakPoint (breakPoint);
    }

    public void enableBreakPoint (BreakPoint breakPoint, boolean enabled)
    {
        m_session.enableBreakPoint (breakPoint, enabled);
    }

    public void sendCommand (String cmd)
    {
        m_session.doCommand (cmd);
    }

    /**
     * Enables the actions for the state the connected debuggee is in.
     */
    public void connected (boolean running)
    {
        // The running state is taken from the session's inspector and handed back to the session,
        // which sets the actions.
        m_session.running (m_session.getInspect ().isRunning ());
    }

    public void expandTreeNode (VariableTreeNode curNode, int kind)
    {
        m_session.expandTreeNode (curNode, kind);
    }

    public void refreshBreakPointsPanel ()
    {
        // The vector is handed over again before the refresh, so the panel shows the session's
        // current breakpoints.
        m_breakPointsPanel.setVector (m_session.getBreakPointsVector ());
        m_breakPointsPanel.refresh ();
    }

    public void refreshThreadsPanel ()
    {
        m_threadsPanel.setVector (m_session.getThreads ());
        m_threadsPanel.refresh ();
    }

    /**
     * Shows the breakpoint's file, opening it if needed, with the caret on the breakpoint's line.
     */
    public void breakPointSelected (BreakPoint breakPoint)
    {
        DebugSourceFile df = m_sourceFileManager.findSourceFileWithPath (breakPoint.getFilePath ());

        // Tried in order: the file's path, then the breakpoint's class, then opening the file from
        // disk when it exists.
        if (df == null)
            df = m_sourceFileManager.findSourceFileWithClass (breakPoint.getClassName ());
        if ((df == null) && new File (breakPoint.getFilePath ()).exists ())
        {
            openFile (new File (breakPoint.getFilePath ()));
            // Looked up again by absolute path, because openFile registers the file under that
            // form.
            df = m_sourceFileManager.findSourceFileWithPath (new File (breakPoint.getFilePath ()).getAbsolutePath ());
        }
        // A breakpoint whose file is neither known nor on disk is ignored.
        if (df == null)
            return;

        setCurrentSourceFile (df);
        df.setCaretAtRowAndColumn (breakPoint.getLineNumber (), 1);
    }

    public void threadsElementSelected (int elem)
    {
        // Thread selection is passed straight to the session by row index.
        m_session.doSelectThread (elem);
    }

    public MultiFilePane getMultiFilePane ()
    {
        return m_multiFilePane;
    }
}
