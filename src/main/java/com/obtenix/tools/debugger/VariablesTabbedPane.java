/*
 * Holds the variables views in a tabbed pane and keeps its layout state as IInformationPanel
 * flags: docked, open and share-row. loadSettings reads its size and flags from DebugSettings, and
 * saveSettings writes them back under fixed keys. Location is kept separately, through getLocation
 * and saveLocation.
 */
package com.obtenix.tools.debugger;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JTabbedPane;

public class VariablesTabbedPane extends JTabbedPane implements IInformationPanel {
    IDebuggerUI m_debuggerUI;

    /**
     * The three flags are only stored and reported here; loadSettings and the setters are the only
     * writers.
     */
    boolean m_docked;
    boolean m_open;
    boolean m_shareRow;

    static final String VarTabbedPaneWidth = "VarTabbedPaneWidth";
    static final String VarTabbedPaneHeight = "VarTabbedPaneHeight";
    static final String VarTabbedPaneDocked = "VarTabbedPaneDocked";
    static final String VarTabbedPaneOpen = "VarTabbedPaneOpen";
    static final String VarTabbedPaneShareRow = "VarTabbedPaneShareRow";
    static final String VarWindowXLoc = "VarWindowXLoc";
    static final String VarWindowYLoc = "VarWindowYLoc";

    public VariablesTabbedPane(IDebuggerUI debuggerUI) {
        super();

        m_debuggerUI = debuggerUI;
    }

    public void postPack() {
    	// No-Op
    }

    public void loadSettings(DebugSettings settings) {
        // Get the tabbed pane dimensions if they exist
        Boolean defaultDockingVal = new Boolean(true);

        Integer defaultValue = new Integer(300);
        // Default size is 300 by 80. Any stored value that is not numeric makes new Integer throw.
        Integer width = new Integer(settings.getProperty(VarTabbedPaneWidth, Integer.toString(defaultValue.intValue())));
        defaultValue = new Integer(80);
        Integer height = new Integer(settings.getProperty(VarTabbedPaneHeight, Integer.toString(defaultValue.intValue())));
        this.setPreferredSize(new Dimension(width.intValue(), height.intValue()));

        // Flag: don't create a separate window by default
        m_docked = new Boolean(settings.getProperty(VarTabbedPaneDocked, defaultDockingVal.toString())).booleanValue();

        // Flag: open/closed state
        m_open = new Boolean(settings.getProperty(VarTabbedPaneOpen, defaultDockingVal.toString())).booleanValue();

        // Also defaults to true, since it reuses the docking default.
        m_shareRow = new Boolean(settings.getProperty(VarTabbedPaneShareRow, defaultDockingVal.toString())).booleanValue();

        setMinimumSize(new Dimension(40, 20));
    }

    public void saveSettings(DebugSettings settings) {
        Dimension size = this.getSize();
        // A zero size means the pane has never been laid out, so the stored value is kept rather
        // than overwritten with 0.
        if (size.width != 0)
            settings.putSetting(VarTabbedPaneWidth, Integer.toString(size.width));
        if (size.height != 0)
            settings.putSetting(VarTabbedPaneHeight, Integer.toString(size.height));

        settings.putSetting(VarTabbedPaneDocked, new Boolean(m_docked).toString());

        settings.putSetting(VarTabbedPaneOpen, new Boolean(m_open).toString());

        settings.putSetting(VarTabbedPaneShareRow, new Boolean(m_shareRow).toString());
    }

    public Point getLocation(DebugSettings settings) {
        // Both coordinates come back as -1 when nothing is stored; the properties dialog treats
        // (-1, -1) as the same "none saved" marker.
        Integer xLoc = new Integer(settings.getProperty(VarWindowXLoc, Integer.toString(-1)));
        Integer yLoc = new Integer(settings.getProperty(VarWindowYLoc, Integer.toString(-1)));

        return new Point(xLoc.intValue(), yLoc.intValue());
    }

    public void saveLocation(DebugSettings settings, Point pt) {
        settings.putSetting(VarWindowXLoc, Integer.toString(pt.x));
        settings.putSetting(VarWindowYLoc, Integer.toString(pt.y));
    }

    public boolean isDocked() {
        return m_docked;
    }

    public void setDocked(boolean docked) {
        m_docked = docked;
    }


    public boolean isOpen() {
        return m_open;
    }

    public void setOpen(boolean open) {
        m_open = open;
    }

    public boolean canShareRow() {
        return m_shareRow;
    }

    public void setShareRow(boolean shareRow) {
        m_shareRow = shareRow;
    }
}
