package com.obtenix.tools.debugger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;

// =======================================================================================
// @class TreeTableCombo | Consists of a JScrollPane that contains a JPanel with a
// Hierarchical JTree on the left side of the panel and a JTable on the right.
// =======================================================================================
class TreeTableCombo extends JScrollPane
{
    // members
    JTree m_tree;
    /**
     * Tree row i is drawn beside table row i. The constructor adjusts both row heights so the two
     * sides stay aligned while scrolling together.
     */
    JTable m_table;
    JLabel m_treeHeader;
    JPanel m_treePanel;
    JPanel m_tablePanel;
    JSplitPane m_comboSplitPane;
    JScrollPane m_tableScrollPane;

    // constants
    static final String TREE_PANEL_WIDTH = "TreePanelWidth";
    static final String TREE_PANEL_HEIGHT = "TreePanelHeight";

    // -------------------------------------------------------------------
    // @class TTCTreeCellRenderer
    // @devnote - shows the display text of complex nodes in the tree's font
    // -------------------------------------------------------------------
    public static class TTCTreeCellRenderer extends DefaultTreeCellRenderer
    {
        // members
        private TreeTableCombo combo;

        /**
         * When showLeafIcon is false, open, closed and leaf icons are all removed, not only the
         * leaf icon.
         */
        public TTCTreeCellRenderer( TreeTableCombo combo, boolean showLeafIcon )
        {
            this.combo = combo;
            if ( showLeafIcon == false )
            {
                setOpenIcon( null );
                setClosedIcon( null );
                setLeafIcon( null );
            }
        }

        public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                       int row, boolean hasFocus )
        {
            // call parent method to get component
            JLabel label = (JLabel) super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );

            if ( label != null )
            {
                // set label text to display text of tree node
                if ( value instanceof IComplexTreeNode )
                {
                    // Complex nodes supply their own text. Other nodes keep the default toString
                    // text.
                    String text = ( (IComplexTreeNode) value ).getDisplayText( sel, expanded, leaf, row, hasFocus );
                    label.setText( text );
                }

                // The font is set on every call so the renderer follows later setFont calls on the
                // combo.
                label.setFont( combo.m_tree.getFont() );
            }
            else
            {
                // A null component is only reported, and it is still returned.
                System.out.println( "TreeTableCombo treeCellRenderer: null component returned for value="
                                    + value );
            }

            return ( label );
        }
    }

    // -------------------------------------------------------------------
    // @class TTCTreeExpansionListener
    // -------------------------------------------------------------------
    class TTCTreeExpansionListener implements TreeExpansionListener
    {
        public void treeExpanded( TreeExpansionEvent event )
        {
            // Expanding or collapsing changes the row count, so the panel height must be
            // recomputed.
            TreeTableCombo.this.refresh();
        }

        public void treeCollapsed( TreeExpansionEvent event )
        {
            TreeTableCombo.this.refresh();
        }
    }

    // -------------------------------------------------------------------
    // @class TreeTableCombo
    // -------------------------------------------------------------------
    public TreeTableCombo( JTree tree, JTable table, String treeHeader, boolean showLeafIcon, boolean showExpandedIcon )
    {
        // set the tree object
        m_tree = tree;
        m_tree.addTreeExpansionListener( new TTCTreeExpansionListener() );
        m_tree.setCellRenderer( new TTCTreeCellRenderer( this, showLeafIcon ) );

        // handle expanded icon show / hide option
        if ( showExpandedIcon == false && m_tree.getUI() instanceof BasicTreeUI )
        {
            // Only BasicTreeUI exposes these icon setters. Other tree UIs keep their expansion
            // handles.
            BasicTreeUI basicTree = (BasicTreeUI) m_tree.getUI();
            basicTree.setExpandedIcon( null );
            basicTree.setCollapsedIcon( null );
        }

        // set whether or not root nodes show expansion handles (currently always shown)
        m_tree.setShowsRootHandles( true );

        // set the table object and get rid of grid lines between cells
        m_table = table;
        // Expects a fixed tree row height above 0. The table height is read before the tree is
        // adjusted, and both get the same pitch: for a tree row height of 18, both become 19.
        m_table.setIntercellSpacing( new Dimension( 1, 2 ) );
        m_table.setRowHeight( m_tree.getRowHeight() + 1 );
        m_tree.setRowHeight( m_tree.getRowHeight() + 1 );
        m_table.setShowGrid( false );

        // setup the tree header
        m_treeHeader = new JLabel( treeHeader );
        m_treeHeader.setBorder( BorderFactory.createRaisedBevelBorder() );
        m_treeHeader.setHorizontalAlignment( SwingConstants.CENTER );

        // set the tree panel
        m_treePanel = new JPanel()
        {
            public void repaint()
            {
                super.repaint();
            }
        };
        m_treePanel.setLayout( new BorderLayout() );
        m_treePanel.add( m_treeHeader, BorderLayout.NORTH );
        m_treePanel.add( m_tree, BorderLayout.CENTER );
        m_treePanel.setMinimumSize( new Dimension( 1, 1 ) );

        // put up an empty border on the table scroll pane so that no border is drawn
        UIManager.getDefaults().put( "Table.scrollPaneBorder", new EmptyBorder( 0, 0, 0, 0 ) );

        // create the tables scroll pane
        m_tableScrollPane = new JScrollPane( m_table );
        // The Table.scrollPaneBorder default set just above is application-wide, so table scroll
        // panes created later lose their border as well.
        m_tableScrollPane.setBackground( m_table.getBackground() );
        // The inner scroll pane never scrolls. Vertical scrolling belongs to this outer pane, so
        // tree and table move together.
        m_tableScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_NEVER );
        m_tableScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

        m_tablePanel = new JPanel();
        m_tablePanel.setLayout( new BorderLayout() );
        m_tablePanel.add( m_tableScrollPane, BorderLayout.CENTER );
        m_tablePanel.setMinimumSize( new Dimension( 1, 1 ) );

        // split the tree and the table side by side
        m_comboSplitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, m_treePanel, m_tablePanel );
        m_comboSplitPane.setContinuousLayout( false );
        m_comboSplitPane.setDividerSize( 2 );

        // put the combo splitter pane in our viewport
        getViewport().add( m_comboSplitPane );

        // set the scroll pane increment to be a single row
        JScrollBar scrollBar = getVerticalScrollBar();
        // One scroll unit equals one tree row, using the height already increased by 1.
        scrollBar.setUnitIncrement( m_tree.getRowHeight() );
    }

    public JScrollBar createVerticalScrollBar()
    {
        JScrollBar scrollBar = new JScrollBar( JScrollBar.VERTICAL );
        return ( scrollBar );
    }

    public void postPack()
    {
        // make the tree header as high as the table header
        if ( m_table.getTableHeader().getSize().height != 0 )
        {
            // The table header height is 0 until the first layout, so this only takes effect once
            // postPack runs after packing.
            m_treeHeader.setPreferredSize( new Dimension( 1, m_table.getTableHeader().getSize().height ) );
            m_table.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
        }

        // set the vertical scrollbars block sizes to reflect the current viewport panel size
        // (less the height of one tree row)
        JScrollBar scrollBar = getVerticalScrollBar();
        // A page is the visible height minus one row and 4 pixels. For example, 200 - 19 - 4 =
        // 177.
        scrollBar.setBlockIncrement( getViewport().getExtentSize().height - m_tree.getRowHeight() - 4 );
    }

    public void setFont( Font font )
    {
        // The null checks are needed because the JScrollPane constructor can call setFont before
        // these fields are assigned.
        if ( m_tree != null )
        {
            m_tree.setFont( font );
        }

        if ( m_treeHeader != null )
        {
            m_treeHeader.setFont( font );
        }

        if ( m_table != null )
        {
            m_table.setFont( font );
            m_table.getTableHeader().setFont( font );
        }

        super.setFont( font );
    }

    public JTree getTree()
    {
        return ( m_tree );
    }

    public JTable getTable()
    {
        return ( m_table );
    }

    public JLabel getTreeHeader()
    {
        return ( m_treeHeader );
    }

    public JPanel getTreePanel()
    {
        return ( m_treePanel );
    }

    public JPanel getTablePanel()
    {
        return ( m_tablePanel );
    }

    public JSplitPane getComboSplitPane()
    {
        return ( m_comboSplitPane );
    }

    public JScrollPane getTableScrollPane()
    {
        return ( m_tableScrollPane );
    }

    // -------------------------------------------------------------------
    // @mfunc Refresh a tree table combo.
    // @comm This method should be called to handle tree collapse / expand
    // events. It dynamically changes the size of the viewport to handle
    // the addition or removal of nodes when the tree is expanded /
    // collapsed.
    // -------------------------------------------------------------------
    protected void refresh()
    {
        // size the tree panel to hold all rows plus one, with four extra pixels
        // (two on the top and two on the bottom).
        int height = ( ( ( m_tree.getRowCount() + 1 ) * m_tree.getRowHeight() ) + 4 );
        // Height is one row more than the tree holds, plus 4 pixels. For example, 10 rows of 19
        // give 11 * 19 + 4 = 213. The current width is kept.
        m_treePanel.setPreferredSize( new Dimension( m_treePanel.getSize().width, height ) );

        // set the vertical scrollbars block sizes to reflect the current viewport size (less
        // the height of one tree row)
        JScrollBar scrollBar = getVerticalScrollBar();
        scrollBar.setBlockIncrement( getViewport().getExtentSize().height - m_tree.getRowHeight() - 4 );

        // force the table to repaint itself
        m_table.repaint();
    }

    // -------------------------------------------------------------------
    // @mfunc Load persistent settings specific to tree table combo.
    // -------------------------------------------------------------------
    public void loadSettings( String prefix, DebugSettings settings )
    {
        // get the tree panel component
        JComponent treeComponent = (JComponent) m_comboSplitPane.getLeftComponent();

        // get the settings information and use it to set the tree panel width
        Integer intValue = new Integer( settings.getProperty( prefix + TREE_PANEL_WIDTH, Integer.toString( 120 ) ) );
        // A stored width of 0, saved before any layout, falls back to the 120 default. The tree
        // panel's preferred height is always 70.
        if ( intValue.intValue() == 0 )
        {
            intValue = new Integer( 120 );
        }
        Integer intValue2 = new Integer( settings.getProperty( prefix + TREE_PANEL_HEIGHT, Integer.toString( 70 ) ) );
        treeComponent.setPreferredSize( new Dimension( intValue.intValue(), 70 ) );
    }

    // -------------------------------------------------------------------
    // @mfunc Save persistent settings specific to tree table combo.
    // -------------------------------------------------------------------
    public void saveSettings( String prefix, DebugSettings settings )
    {
        // get the tree panel component
        Component treeComponent = m_comboSplitPane.getLeftComponent();

        // get the dimension of the tree panel and persist to settings
        Dimension treeDim = treeComponent.getSize();
        // The prefix keeps keys apart when several combos share one settings store.
        settings.putSetting( prefix + TREE_PANEL_WIDTH, Integer.toString( treeDim.width ) );
        settings.putSetting( prefix + TREE_PANEL_HEIGHT, Integer.toString( treeDim.height ) );
    }
}
