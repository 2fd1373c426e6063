/*
 * Shows a debugger's variables as a JTree whose visible rows line up with the rows of a JTable.
 * The table model reads every row from the tree, and the renderer marks changed values in red.
 * Callers build the tree with addVariable, update it with setVariable, and prune it with the
 * suspect pass: markVariablesAsSuspect first, then removeSuspectVariables. A node whose only child
 * is the placeholder is filled in when it is first expanded, through IDebuggerUI.expandTreeNode.
 * Tree edits do not notify the model themselves, so each mutator ends with refreshNode or refresh.
 */
package com.obtenix.tools.debugger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class VariablesPanel extends JPanel {
    /**
     * Receives lazy expansion requests and is also asked for the headings' resource strings
     * elsewhere.
     */
    IDebuggerUI m_debuggerUI;
    JTree m_tree;
    JTable m_table;
    TableModel m_tableModel;
    /**
     * Index 0 heads the tree side, given to TreeTableCombo; table column c uses index c + 1. So at
     * least two entries are needed, and three when data types are shown.
     */
    String[] m_headings;
    /**
     * Fixed at construction; it sets the table model's column count to 2 or 1.
     */
    boolean m_displayDataTypes;
    TreeTableCombo m_ttCombo;
    /**
     * Passed back unchanged to expandTreeNode, so the UI can tell which panel is asking.
     */
    int m_whichPanel;

    public static final int NameColumn = 0;
    public static final int ValueColumn = 1;
    public static final int DataTypeColumn = 2;

    /**
     * Settings key suffix. It is joined to a caller prefix: with prefix "Auto" the key becomes
     * "AutoVariablesPanelValueWidth".
     */
    static final String VariablesPanelValueWidth = "VariablesPanelValueWidth";

    /**
     * Holds no data of its own: rows are the tree's displayed rows, so the table's row count and
     * contents follow the tree's expansion state.
     */
    static class VariablesTableModel extends AbstractTableModel {
        private VariablesPanel owner;

        public VariablesTableModel(VariablesPanel p) {
            owner = p;
        }

        public int getColumnCount() {
            int colCount;

            // The data type column is the second table column, so turning types on adds exactly
            // one column.
            if (this.owner.m_displayDataTypes)
                colCount = 2;
            else
                colCount = 1;

            return colCount;
        }

        public int getRowCount() {
            // Counts only rows the tree currently displays, because the root is hidden and
            // collapsed children have no row.
            return this.owner.m_tree.getRowCount();
        }

        public Object getValueAt(int row, int column) {
            Object value = "";

            // Rows with no node, or whose user object is not a VariableDebugInformation, show an
            // empty string rather than null.
            DefaultMutableTreeNode node = getTreeNode(row);
            if (node != null) {
                if (node.getUserObject() instanceof VariableDebugInformation) {
                    VariableDebugInformation variable = (VariableDebugInformation)node.getUserObject();
                    value = variable.getColumn(column);
                }
            }

            return value;
        }

        public String getColumnName(int column) {
            // Skips heading 0, which belongs to the tree side; with types shown, table columns 0
            // and 1 read headings[1] and headings[2].
            return this.owner.m_headings[column + 1];
        }

        public Class getColumnClass(int column) {
            // Judged from row 0 only; on an empty tree getValueAt returns "", so the class is
            // String.
            return getValueAt(0, column).getClass();
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public void setValueAt(Object value, int row, int column) {
            System.out.println("Variables Table cell editing disallowed for now");
        }

        /**
         * Maps a table row to the tree node on the same row. It returns null when the row is past
         * the tree's end or when the node is not a VariableTreeNode.
         */
        public VariableTreeNode getTreeNode(int row) {
            TreePath pathPiece = this.owner.m_tree.getPathForRow(row);
            VariableTreeNode treeNode = null;
            if (pathPiece != null && this.owner.m_tree.isVisible(pathPiece)) {
                Object rowObject = pathPiece.getLastPathComponent();

                if (rowObject != null && rowObject instanceof VariableTreeNode)
                    treeNode = (VariableTreeNode)rowObject;
            }

            return treeNode;
        }
    } // End inner class

    // Shows changed variables' values in red
    public static class ValueCellRenderer extends DefaultTableCellRenderer {
        private VariablesPanel owner;

        public ValueCellRenderer(VariablesPanel p) {
            owner = p;
        }

        /**
         * DefaultTableCellRenderer reuses one label for every cell, so the foreground is reset to
         * black before the red test. Without the reset, one changed cell would leave later cells
         * red.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            JLabel comp = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (comp != null) {
                comp.setForeground(Color.black);

                TableModel model = table.getModel();
                // Only this panel's own model can map the row back to a tree node; with any other
                // model, text stays black.
                if (model != null && (model instanceof VariablesTableModel)) {
                    VariablesTableModel tableModel = (VariablesTableModel)model;

                    VariableTreeNode node = tableModel.getTreeNode(row);
                    if (node != null && node.isChanged())
                        comp.setForeground(Color.red);
                }
            }

            return comp;
        }
    } // End inner class

    /**
     * Expands lazily. A node that holds only the placeholder child has it removed, and the UI is
     * asked to add the real children for this panel.
     */
    class VPTreeExpansionListener implements javax.swing.event.TreeExpansionListener {
        public void treeExpanded(TreeExpansionEvent event) {
            TreePath pathJustExpanded = event.getPath();
            if (pathJustExpanded != null) {
                Object onjustExpanded = pathJustExpanded.getLastPathComponent();
                if (onjustExpanded != null && onjustExpanded instanceof VariableTreeNode) {
                    VariableTreeNode nodeExpanded = (VariableTreeNode)onjustExpanded;
                    // Checking for exactly one child keeps nodes that are already filled in from
                    // being fetched again.
                    if (nodeExpanded.getChildCount() == 1) {
                        VariableTreeNode childNode = (VariableTreeNode)nodeExpanded.getChildAt(0);

                        VariableDebugInformation informationChild = childNode.getVariableInformation();
                        if (informationChild.getName().equals(VariableDebugInformation.PlaceHolder)) {
                            nodeExpanded.removeAllChildren();
                            VariablesPanel.this.m_debuggerUI.expandTreeNode(nodeExpanded, VariablesPanel.this.m_whichPanel);

                            // If the UI added nothing, the node is refreshed on its own so the
                            // table does not keep drawing it as expandable.
                            if (nodeExpanded.getChildCount() == 0)
                                // So table cells collapsed +/- is repainted properly
                                refreshNode(nodeExpanded, false);

                            // Must also do a full refresh
                            refresh(false);
                        }
                    }
                }
            }
        }

        public void treeCollapsed(TreeExpansionEvent event) {
        }

    } // End inner class

    /**
     * Row height is set before the tree and table are joined, because the table's rows must match
     * tree rows pixel for pixel.
     */
    public VariablesPanel(IDebuggerUI debuggerUI, TreeModel treeModel, String[] headings, boolean displayDataTypes, int whichPanel) {
        super();

        setBorder(new EmptyBorder(2, 2, 2, 2));

        m_debuggerUI = debuggerUI;
        m_headings = headings;
        m_displayDataTypes = displayDataTypes;
        m_whichPanel = whichPanel;

        m_tree = new JTree(treeModel);
        // TreeTableCombo needs a fixed row height; current look and feels default to 0 (variable).
        m_tree.setRowHeight(16);
        // With the root hidden, tree row 0 is the first variable, which is also table row 0.
        m_tree.setRootVisible(false);
        m_tree.addTreeExpansionListener(new VPTreeExpansionListener());

        m_tableModel = new VariablesTableModel(this);
        m_table = new JTable(m_tableModel);

        // Set up a custom cell renderer for the Value column
        String name = m_table.getModel().getColumnName(NameColumn);
        // Columns are found by their header text, which is headings[1] for table column 0.
        TableColumn col = m_table.getColumn(name);
        if (col != null)
            col.setCellRenderer(new ValueCellRenderer(this));

        // The combo receives the tree heading separately, since the table model never reports
        // headings[0].
        m_ttCombo = new TreeTableCombo(m_tree, m_table, m_headings[0], false, true);
        m_ttCombo.setFont(new Font("Dialog", Font.PLAIN, 11));

        Dimension sizedefault = new Dimension(80, 100);
        m_ttCombo.getTablePanel().setPreferredSize(sizedefault);

        setLayout(new BorderLayout());
        this.add(m_ttCombo, BorderLayout.CENTER);
    }

    /**
     * Builds its own tree model, whose plain root is labelled "Variables" and never displayed.
     */
    public VariablesPanel(IDebuggerUI debuggerUI, String[] headings, boolean displayDataTypes, int whichPanel) {
        this(debuggerUI, new DefaultTreeModel(new DefaultMutableTreeNode("Variables")), headings, displayDataTypes, whichPanel);
    }

    /**
     * Returns null if the model's root is not a DefaultMutableTreeNode; the add, find and suspect
     * methods then do nothing.
     */
    public DefaultMutableTreeNode getRootNode() {
        DefaultMutableTreeNode rootNode = null;
        TreeModel model = m_tree.getModel();
        if (model.getRoot() instanceof DefaultMutableTreeNode)
            rootNode = (DefaultMutableTreeNode)model.getRoot();

        return rootNode;
    }

    /**
     * removeAllChildren does not notify the tree model, so a structural refresh must follow it.
     * Without one, the JTree would keep stale rows.
     */
    public void removeAll() {
        DefaultMutableTreeNode rootNode = getRootNode();

        if (rootNode != null) {
            rootNode.removeAllChildren();
            refresh(true);
        }
    }

    /**
     * Pass true after children were added or removed outside the model; a full reload rebuilds
     * every row. False only repaints and revalidates.
     */
    public synchronized void refresh(boolean structuralChange) {
        if (structuralChange) {
            if (m_tree.getModel() instanceof DefaultTreeModel) {
                DefaultTreeModel model = (DefaultTreeModel)m_tree.getModel();
                model.reload();
            }
        }

        // Makes the tree recompute its size, which in turn drives the table's row count.
        m_tree.treeDidChange();

        m_table.invalidate();
        m_table.validate();
        m_table.repaint();

        invalidate();
        validate();
        repaint();
    }

    /**
     * nodeChanged repaints the node's own row. reload(node) then fires a structure change for its
     * subtree, so rows added or removed below it appear. Both need a DefaultTreeModel; with any
     * other model nothing happens.
     */
    public synchronized void refreshNode(DefaultMutableTreeNode node, boolean treeUpdate) {
        if (m_tree.getModel() instanceof DefaultTreeModel) {
            DefaultTreeModel model = (DefaultTreeModel)m_tree.getModel();
            model.nodeChanged(node);
            model.reload(node);

            if (treeUpdate) {
                m_tree.treeDidChange();
                m_table.repaint();
            }
        }
    }

    /**
     * Returns varNode itself, or null when no parent is given and the root cannot be found. In
     * that case nothing is added.
     */
    public VariableTreeNode addVariable(VariableTreeNode varNode, VariableTreeNode parentNode) {
        VariableTreeNode newNode = null;

        DefaultMutableTreeNode node = null;
        if (parentNode != null) {
            newNode = varNode;

            node = parentNode;
            parentNode.add(newNode);
        } else {
            node = getRootNode();
            if (node != null) {
                newNode = varNode;
                node.add(newNode);
            }
        }

        // Refreshes the parent rather than the new node, because the parent's child list is what
        // changed.
        if (node != null) {
            refreshNode(node, false);
        }

        return newNode;
    }

    public VariableTreeNode addVariable(VariableDebugInformation var, VariableTreeNode parentNode) {
        return addVariable(new VariableTreeNode(var), parentNode);
    }

    public VariableTreeNode addVariable(String name, String description, Object value, String dataType, char siglet, VariableTreeNode parentNode) {
        VariableDebugInformation var = new VariableDebugInformation(name, description, value, dataType, siglet);
        return addVariable(new VariableTreeNode(var), parentNode);
    }

    /**
     * Looks only at direct children of the parent, or of the root when the parent is null. It
     * returns the first exact, case-sensitive name match, or null.
     */
    public VariableTreeNode findVariable(String name, VariableTreeNode parentNode) {
        VariableTreeNode child = null;

        DefaultMutableTreeNode parent = null;
        if (parentNode != null)
            parent = parentNode;
        else
            parent = getRootNode();

        if (parent != null) {
            int childCount = parent.getChildCount();
            // Every child is cast to VariableTreeNode, so the tree may hold no other node type
            // below the searched parent.
            for (int i = 0; i < childCount; i++) {
                VariableTreeNode c = (VariableTreeNode)parent.getChildAt(i);
                VariableDebugInformation var = c.getVariableInformation();
                if (var.getName().equals(name)) {
                    child = c;
                    break;
                }
            }
        } else {
            System.out.println("VariablesPanel: bad parent parm passed into findVariable()");
        }

        return child;
    }

    /**
     * Overwrites value, type and siglet in place and flags the node as changed, which makes the
     * renderer show it in red.
     */
    public void setVariable(VariableTreeNode node, Object value, String dataType, char siglet) {
        node.getVariableInformation().setValue(value);
        node.getVariableInformation().setDataType(dataType);
        node.getVariableInformation().setSiglet(siglet);

        node.setChanged(true);

        refreshNode(node, false);
    }

    /**
     * Walks the whole subtree below the parent. Each non-placeholder node becomes suspect and
     * loses its changed mark, so red only reflects updates made after this pass.
     */
    public void markVariablesAsSuspect(VariableTreeNode parentNode) {
        DefaultMutableTreeNode parent = null;
        if (parentNode != null)
            parent = parentNode;
        else
            parent = getRootNode();

        if (parent != null) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                VariableTreeNode child = (VariableTreeNode)parent.getChildAt(i);

                VariableDebugInformation information = child.getVariableInformation();
                // This method never marks placeholder nodes, so removeSuspectVariables leaves
                // unexpanded branches alone.
                if (!information.getName().equals(VariableDebugInformation.PlaceHolder)) {
                    child.setSuspect(true);
                    child.setChanged(false);
                }

                // Recurse into each child
                if (child.getChildCount() != 0)
                    markVariablesAsSuspect(child);
            }
        } else {
            System.out.println("VariablesPanel: bad parent parm passed into markChildrenAsSuspect()");
        }
    }

    /**
     * Removes every child still suspect at this point, at every depth, and refreshes each parent
     * that lost a child.
     */
    public void removeSuspectVariables(VariableTreeNode parentNode) {
        VariableTreeNode child = null;

        DefaultMutableTreeNode parent = null;
        if (parentNode != null)
            parent = parentNode;
        else
            parent = getRootNode();

        if (parent != null) {
            boolean refresh = false;
            int childCount = parent.getChildCount();
            // Walking from the last index to the first keeps the indices not yet visited valid
            // after remove(index) shifts later children down.
            for (int index = childCount - 1; index >= 0; index--) {
                child = (VariableTreeNode)parent.getChildAt(index);

                if (child.isSuspect()) {
                    parent.remove(index);
                    refresh = true;
                }

                // Recurse into each child
                if (child.getChildCount() != 0)
                    removeSuspectVariables(child);
            }

            // Refreshes once per parent after the loop instead of once per removal.
            if (refresh) {
                refreshNode(parent, false);
            }
        } else {
            System.out.println("VariablesPanel: bad parent parm passed into removeSuspectChildren()");
        }
    }

    /**
     * Passed straight to the combo, which is meant to be called after the window has been packed.
     */
    public void postPack() {
        m_ttCombo.postPack();
    }

    /**
     * Turns auto-resize off so the stored width sticks rather than being stretched to fit.
     */
    public void loadSettings(String prefix, DebugSettings settings) {
        m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        m_ttCombo.loadSettings(prefix, settings);

        Integer defaultWidth = new Integer(60);
        // Default 60 pixels. A stored value that is not an integer makes new Integer throw
        // NumberFormatException.
        Integer width = new Integer(settings.getProperty(prefix + VariablesPanelValueWidth, Integer.toString(defaultWidth.intValue())));

        // Sizes the first table column, the one whose heading is headings[1].
        String name = m_table.getModel().getColumnName(NameColumn);
        TableColumn valueColumn = m_table.getColumn(name);
        valueColumn.setPreferredWidth(width.intValue());
    }

    public void saveSettings(String prefix, DebugSettings settings) {
        m_ttCombo.saveSettings(prefix, settings);

        String name = m_table.getModel().getColumnName(NameColumn);
        TableColumn valueColumn = m_table.getColumn(name);
        // Saves the column's current width, not its preferred width, so manual resizing carries
        // over to the next loadSettings.
        settings.putSetting(prefix + VariablesPanelValueWidth, Integer.toString(valueColumn.getWidth()));
    }
}
