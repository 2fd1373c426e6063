/*
 * Holds the debugger's output lines in a scrollable list and stores its own size and its docked,
 * open and shared-row flags in DebugSettings. loadSettings reads these values back with fixed
 * defaults, and saveSettings writes them out again. The window position is kept under separate
 * keys through getLocation and saveLocation. The three flags are what arrangePanels in
 * SplitPanePanel reads through the IInformationPanel getters to decide whether and where the panel
 * is laid out.
 */
package com.obtenix.tools.debugger;

import java.awt.Dimension;
import java.awt.Point;

public class OutputListPanel extends SimpleListPanel implements IInformationPanel {
	IDebuggerUI		m_debuggerUI;
    /**
     * Layout flags for the panel, read from settings in loadSettings and written back by
     * saveSettings.
     */
    boolean			m_docked, m_open, m_shareRow;

    /**
     * Keys in DebugSettings; the size and flag keys are used by loadSettings and saveSettings, the
     * position keys by getLocation and saveLocation.
     */
    static final String    OutputPanelWidth   = "OutputPanelWidth";
    static final String    OutputPanelHeight  = "OutputPanelHeight";
    static final String    OutputPanelDocked  = "OutputPanelDocked";
    static final String    OutputPanelOpen    = "OutputPanelOpen";
    
    static final String    OutputPanelShareRow  = "OutputPanelShareRow";
    static final String	   OutputWindowXPos		= "OutputWindowXPos";
    static final String	   OutputWindowYPos		= "OutputWindowYPos";

	public OutputListPanel(IDebuggerUI ui) {
		m_debuggerUI   = ui;
    }
    /**
     * Needs nothing after packing, so the body is empty.
     */
    public void    postPack() {
    }
    public void    loadSettings (DebugSettings settings) {
        // True is the default for all three flags, so a first run shows the panel docked, open and
        // able to share a row.
        Boolean         dockDefaults = new Boolean (true);
        //
        //    Panel Size
        //
        Integer         w = new Integer (settings.getProperty (OutputPanelWidth, Integer.toString (500)));
        // With no stored values the preferred size is 500 by 100; a stored value that is not a
        // whole number makes the Integer constructor throw NumberFormatException.
        Integer         h = new Integer (settings.getProperty (OutputPanelHeight, Integer.toString (100)));
        this.setPreferredSize (new Dimension (w.intValue(), h.intValue()));

        // Boolean parses "true" without regard to case; any other stored text turns the flag off.
        m_docked = new Boolean (settings.getProperty (OutputPanelDocked, dockDefaults.toString ())).booleanValue();
        m_open = new Boolean (settings.getProperty (OutputPanelOpen, dockDefaults.toString ())).booleanValue();
        m_shareRow = new Boolean (settings.getProperty (OutputPanelShareRow, dockDefaults.toString ())).booleanValue();

        //
        //	force a minimum size because the debugger will save this size across sessions and it may become very small
        //
        this.setMinimumSize (new Dimension (40, 20));
    }
    public void saveSettings (DebugSettings settings) {
        // getSize is zero in a dimension until the panel has been laid out, so the checks below
        // keep a panel that was never shown from overwriting the stored size with 0.
        Dimension	d = this.getSize();
        //
        //    Panel Size
        //
        if (d.width != 0)
            settings.putSetting (OutputPanelWidth, Integer.toString (d.width));
        if (d.height != 0)
            settings.putSetting (OutputPanelHeight, Integer.toString (d.height));

        settings.putSetting (OutputPanelDocked, new Boolean (m_docked).toString ());
        settings.putSetting (OutputPanelOpen, new Boolean (m_open).toString ());
        settings.putSetting (OutputPanelShareRow, new Boolean (m_shareRow).toString ());
    }
    /**
     * Returns (-1, -1) when no position has been saved, so callers can tell that no position was
     * stored.
     */
    public Point    getLocation (DebugSettings settings) {
        Integer x = new Integer (settings.getProperty (OutputWindowXPos, 
                                Integer.toString (-1)));
        Integer y = new Integer (settings.getProperty (OutputWindowYPos, 
                                Integer.toString (-1)));
        return new Point (x.intValue(), y.intValue());
    }
    
    /**
     * Stores the point as two integer strings that getLocation parses back.
     */
    public void saveLocation (DebugSettings settings, Point p) {
        settings.putSetting (OutputWindowXPos, Integer.toString (p.x));
        settings.putSetting (OutputWindowYPos, Integer.toString (p.y));
    }
    /**
     *    IInformationPanel implementation
     */
    public boolean    isDocked    ()                      { return m_docked; }
    public void       setDocked   (boolean newVal)        { m_docked = newVal; }
    public boolean    isOpen      ()                      { return m_open; }
    public void       setOpen     (boolean newVal)        { m_open = newVal; }
    public boolean    canShareRow ()                      { return m_shareRow; }
    public void       setShareRow (boolean newVal)        { m_shareRow = newVal; }
}
