/*
 * A modal dialog with one tab per information panel, and three check boxes per tab for open,
 * docked and share-row. Each box's ItemListener writes its new state straight into that panel's
 * IInformationPanel setter while the dialog is still showing. The listener finds the property by
 * comparing the box's text with the three resource labels. loadSettings and saveSettings keep the
 * dialog's position and tab area size.
 */
package com.obtenix.tools.debugger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

public class WindowPropertiesDialog extends JDialog {
    IDebuggerUI m_debuggerUI;

    String m_openLabel;
    String m_dockedLabel;
    String m_shareRowLabel;

    JTabbedPane m_tabbedPane;
    Frame m_parent;

    static final String WinPropWindowXLoc = "WinPropWindowXLoc";
    static final String WinPropWindowYLoc = "WinPropWindowYLoc";
    static final String WinPropPanelWidth = "WinPropPanelWidth";
    static final String WinPropPanelHeight = "WinPropPanelHeight";

    /**
     * Adds the three boxes in a column, each seeded from the panel's current flag. Each box gets
     * its own listener bound to the same panel.
     */
    static class CommonWindowPropertiesPanel extends JPanel {
        private WindowPropertiesDialog owner;

        public CommonWindowPropertiesPanel(WindowPropertiesDialog dialog, IInformationPanel panel) {
            super();

            owner = dialog;

            setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

            setAlignmentX(Component.LEFT_ALIGNMENT);

            // Reads dialog.boldFont and the labels, so the dialog's label fields must be set
            // before any of these panels is built.
            Border propertiesBorder = new TitledBorder(null, dialog.m_debuggerUI.getResourceString("InformationPanelProperties"),
                    TitledBorder.LEFT, TitledBorder.TOP, dialog.boldFont);
            EmptyBorder breathingRoom = new EmptyBorder(5, 5, 5, 5);

            setBorder(new CompoundBorder(propertiesBorder, breathingRoom));

            JCheckBox cb = new JCheckBox(dialog.m_openLabel, panel.isOpen());
            AbstractButton cbOpen = cb;
            cbOpen.addItemListener(dialog.new PropertyItemListener(panel));
            this.add(cbOpen);

            Component spacer = Box.createRigidArea(WindowPropertiesDialog.vpad10);
            this.add(spacer);

            cb = new JCheckBox(dialog.m_dockedLabel, panel.isDocked());
            AbstractButton cbDocked = cb;
            cbDocked.addItemListener(dialog.new PropertyItemListener(panel));
            this.add(cbDocked);

            spacer = Box.createRigidArea(WindowPropertiesDialog.vpad10);
            this.add(spacer);

            cb = new JCheckBox(dialog.m_shareRowLabel, panel.canShareRow());
            AbstractButton cbShareRow = cb;
            cbShareRow.addItemListener(dialog.new PropertyItemListener(panel));
            this.add(cbShareRow);
        }
    } // End inner class

    /**
     * Relies on the three labels differing. If two resource strings were equal, say docked and
     * open, the docked box would run the first matching branch and call setOpen instead.
     */
    class PropertyItemListener implements ItemListener {
        IInformationPanel m_panel;

        PropertyItemListener(IInformationPanel panel) {
            m_panel = panel;
        }

        public void itemStateChanged(ItemEvent event) {
            JCheckBox cb = (JCheckBox)event.getSource();
            AbstractButton abut = cb;

            // Text matching is exact, so a box relabelled after construction no longer changes
            // anything.
            if (abut.getText().equals(m_openLabel))
                m_panel.setOpen(abut.isSelected());
            else if (abut.getText().equals(m_dockedLabel))
                m_panel.setDocked(abut.isSelected());
            else if (abut.getText().equals(m_shareRowLabel))
                m_panel.setShareRow(abut.isSelected());
        }
    } // End inner class

    static final Dimension vpad10 = new Dimension(1, 10);
    static final Border loweredBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);
    /**
     * An instance field is initialized right after super() returns, before the constructor body
     * builds the tabs that use it.
     */
    public Font boldFont = new Font("Dialog", Font.BOLD, 12);

    public WindowPropertiesDialog(IDebuggerUI debuggerUI, Frame parent, String propertiesWindowTitle, IInformationPanel callStackPanel,
            IInformationPanel variablesPanel, IInformationPanel breakPointsPanel, IInformationPanel threadsPanel,
            IInformationPanel outputListPanel) {
        // The third argument makes the dialog modal, so its owner frame is blocked until it
        // closes.
        super(parent, propertiesWindowTitle, true);

        m_debuggerUI = debuggerUI;

        m_parent = parent;

        // Labels are fetched before any tab is built, because both the check boxes and the
        // listeners read them.
        m_openLabel = m_debuggerUI.getResourceString("WinPropOpen");
        m_dockedLabel = m_debuggerUI.getResourceString("WinPropDocked");
        m_shareRowLabel = m_debuggerUI.getResourceString("WinPropShareRow");

        // Dialog window will contain a tabbed pane with tabs for several different types of windows
        m_tabbedPane = new JTabbedPane();

        // Add a panel for each of the windows to the top-level tabbed pane
        JComponent panel = null;
        // Tabs are added in this fixed order, not in the order of the constructor parameters.
        panel = new CommonWindowPropertiesPanel(this, breakPointsPanel);
        m_tabbedPane.addTab(m_debuggerUI.getResourceString("BreakPointsTitle"), null, panel);
        panel = new CommonWindowPropertiesPanel(this, callStackPanel);
        m_tabbedPane.addTab(m_debuggerUI.getResourceString("CallStackTitle"), null, panel);
        panel = new CommonWindowPropertiesPanel(this, outputListPanel);
        m_tabbedPane.addTab(m_debuggerUI.getResourceString("OutputListTitle"), null, panel);
        panel = new CommonWindowPropertiesPanel(this, threadsPanel);
        m_tabbedPane.addTab(m_debuggerUI.getResourceString("ThreadsTitle"), null, panel);
        panel = new CommonWindowPropertiesPanel(this, variablesPanel);
        m_tabbedPane.addTab(m_debuggerUI.getResourceString("VariablesTitle"), null, panel);

        this.getContentPane().add(m_tabbedPane);
    }

    public void loadSettings(DebugSettings settings) {
        // A missing or -1 coordinate is the "none saved" marker; non-numeric text makes new
        // Integer throw.
        Integer xLoc = new Integer(settings.getProperty(WinPropWindowXLoc, Integer.toString(-1)));
        Integer yLoc = new Integer(settings.getProperty(WinPropWindowYLoc, Integer.toString(-1)));

        Point pt = new Point(xLoc.intValue(), yLoc.intValue());

        // If no location is stored, relocate center of window relative to the main frame
        // Otherwise move the window to the stored location
        if ((pt.x == -1) && (pt.y == -1))
            this.setLocationRelativeTo(m_parent);
        else
            this.setLocation(pt);

        // Default tab area is 400 by 200. It sets the preferred size, which only affects the next
        // layout.
        Integer width = new Integer(settings.getProperty(WinPropPanelWidth, Integer.toString(400)));
        Integer height = new Integer(settings.getProperty(WinPropPanelHeight, Integer.toString(200)));
        m_tabbedPane.setPreferredSize(new Dimension(width.intValue(), height.intValue()));
    }

    public void saveSettings(DebugSettings settings) {
        // Location is always saved. Size is saved only when non-zero, so a dialog that was never
        // shown keeps the stored size.
        Point pt = this.getLocation();
        settings.putSetting(WinPropWindowXLoc, Integer.toString(pt.x));
        settings.putSetting(WinPropWindowYLoc, Integer.toString(pt.y));

        Dimension dimension = m_tabbedPane.getSize();
        if (dimension.width != 0)
            settings.putSetting(WinPropPanelWidth, Integer.toString(dimension.width));
        if (dimension.height != 0)
            settings.putSetting(WinPropPanelHeight, Integer.toString(dimension.height));
    }
}
