/*
 * Shows the debugger's thread list as a seven-column Swing table and persists its layout through
 * DebugSettings. The inner table model reads rows live from the shared m_threads Vector via
 * getThreadAtIndex, so replacing or changing that Vector changes what the table shows once refresh
 * revalidates and repaints it. Each name cell is a freshly built NameColumnPanel, which
 * NameCellRenderer recolors for selection. Pressing Enter or double-clicking hands the selected
 * row index to the debugger UI's threadsElementSelected. loadSettings applies saved column widths,
 * panel size and the docked, open and share-row flags, and saveSettings writes the same keys back
 * from the live table and panel.
 */
package com.obtenix.tools.debugger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class ThreadsPanel extends JPanel implements IInformationPanel
{
    // members
    IDebuggerUI m_debuggerUI;
    JTable m_table;
    TableModel m_tableModel;
    /**
     * Indexed by the column constants below, so it needs at least ColumnCount entries; the model
     * reports these as column names, and the settings code looks columns up by these strings, so
     * they should be distinct.
     */
    String[] m_headings;
    /**
     * Row source for the model; an element that is not a DebugThread yields a row of empty-string
     * cells.
     */
    Vector m_threads;
    /**
     * The three flags are only stored here and persisted by loadSettings and saveSettings.
     */
    boolean m_docked;
    boolean m_open;
    boolean m_shareRow;
    /**
     * Passed as both size arguments of the DebugRowHeader drawn at the left of every name cell.
     */
    int m_rowHeaderWidth;

    // constants
    static final int NameColumn = 0;
    /**
     * Model column indices; ColumnCount equals PendingExceptionColumn + 1 and must stay in step
     * with m_headings.
     */
    static final int IDColumn = 1;
    static final int StateColumn = 2;
    static final int PriorityColumn = 3;
    static final int TxnLockColumn = 4;
    static final int TxnContextColumn = 5;
    static final int PendingExceptionColumn = 6;
    static final int ColumnCount = 7;

    // settings constants
    static final String ThreadsPanelNameWidth = "ThreadsPanelNameWidth";
    /**
     * Keys into DebugSettings; each width key is read by loadSettings with its own default and
     * rewritten by saveSettings.
     */
    static final String ThreadsPanelIDWidth = "ThreadsPanelIDWidth";
    static final String ThreadsPanelStateWidth = "ThreadsPanelStateWidth";
    static final String ThreadsPanelPriorityWidth = "ThreadsPanelPriorityWidth";
    static final String ThreadsPanelTxnLockWidth = "ThreadsPanelTxnLockWidth";
    static final String ThreadsPanelTxnContextWidth = "ThreadsPanelTxnContextWidth";
    static final String ThreadsPanelPendingExceptionWidth = "ThreadsPanelPendingExceptionWidth";
    static final String ThreadsPanelWidth = "ThreadsPanelWidth";
    static final String ThreadsPanelHeight = "ThreadsPanelHeight";
    static final String ThreadsPanelDocked = "ThreadsPanelDocked";
    static final String ThreadsPanelOpen = "ThreadsPanelOpen";
    static final String ThreadsPanelShareRow = "ThreadsPanelShareRow";

    /**
     * Window location keys, read by getLocation and written by saveLocation.
     */
    static final String ThreadsWindowXLoc = "ThreadsWindowXLoc";
    static final String ThreadsWindowYLoc = "ThreadsWindowYLoc";

    // ThreadsTableModel - inner class
    static class ThreadsTableModel extends AbstractTableModel
    {
        private ThreadsPanel threadsPanel;

        public ThreadsTableModel( ThreadsPanel threadsPanel )
        {
            this.threadsPanel = threadsPanel;
        }

        public int getColumnCount()
        {
            return ColumnCount;
        }

        public int getRowCount()
        {
            // Rows follow the current size of m_threads on every call, so the count tracks
            // setVector without further notice.
            return ( threadsPanel.m_threads.size() );
        }

        public Object getValueAt( int rowIndex, int columnIndex )
        {
            // Stays "" when the row has no DebugThread or the column index matches none of the
            // seven constants.
            Object object = "";

            // get the thread at this index
            DebugThread thread = threadsPanel.getThreadAtIndex( rowIndex );
            if ( thread != null )
            {
                if ( columnIndex == NameColumn )
                {
                    // A new panel is built on every call, so renderer recoloring of one cell never
                    // carries over to another row.
                    object = new NameColumnPanel( threadsPanel, threadsPanel.m_table, thread.getName(), thread.isCurrent(),
                                                           thread.isExamined() );
                }
                else if ( columnIndex == IDColumn )
                {
                    object = thread.getIDString();
                }
                else if ( columnIndex == StateColumn )
                {
                    object = thread.getState();
                }
                else if ( columnIndex == PriorityColumn )
                {
                    // Boxed so the priority column renders through the default renderer for
                    // Integer values.
                    object = new Integer( thread.getPriority() );
                }
                else if ( columnIndex == TxnLockColumn )
                {
                    object = thread.getTxnLock();
                }
                else if ( columnIndex == TxnContextColumn )
                {
                    object = thread.getTxnContext();
                }
                else if ( columnIndex == PendingExceptionColumn )
                {
                    object = thread.getPendingException();
                }
            }
            return ( object );
        }

        public String getColumnName( int columnIndex )
        {
            return ( threadsPanel.m_headings[columnIndex] );
        }

        public Class getColumnClass( int columnIndex )
        {
            // The class is taken from row 0: with an empty thread list every column reports String
            // because getValueAt returns "", while with a thread in row 0 the name column reports
            // NameColumnPanel.
            return ( getValueAt( 0, columnIndex ).getClass() );
        }

        public boolean isCellEditable( int rowIndex, int columnIndex )
        {
            // The table is read-only; setValueAt below ignores any write.
            return ( false );
        }

        public void setValueAt( Object value, int rowIndex, int columnIndex )
        {
        }
    }

    // NameColumnPanel - public inner-class
    public static class NameColumnPanel extends JPanel
    {
        private ThreadsPanel threadsPanel;
        JLabel m_label;

        /**
         * Lays out, left to right, a row-header marker showing current and examined state, the
         * thread name label, and glue that absorbs extra width.
         */
        public NameColumnPanel( ThreadsPanel threadsPanel, JTable table, String str, boolean isCurrent, boolean isExamined )
        {
            this.threadsPanel = threadsPanel;

            setOpaque( true );
            // Runs before m_label is assigned, which is why the overrides below check m_label for
            // null.
            setBackground( table.getBackground() );
            BoxLayout bl = new BoxLayout( this, BoxLayout.X_AXIS );
            setLayout( bl );

            DebugRowHeader linePanel = new DebugRowHeader( threadsPanel.m_debuggerUI, threadsPanel.m_rowHeaderWidth,
                                                           threadsPanel.m_rowHeaderWidth );
            linePanel.setCurrentRow( isCurrent );
            linePanel.setExaminedLine( isExamined );
            add( linePanel );

            m_label = new JLabel( str );
            m_label.setOpaque( true );
            m_label.setBackground( table.getBackground() );
            m_label.setFont( table.getFont() );
            add( m_label );
            add( Box.createGlue() );
        }

        /**
         * Forwards the color to the label so selection coloring reaches the name text, not just
         * the panel behind it.
         */
        public void setForeground( Color color )
        {
            if ( m_label != null )
            {
                m_label.setForeground( color );
            }
            super.setForeground( color );
        }

        public void setBackground( Color color )
        {
            if ( m_label != null )
            {
                m_label.setBackground( color );
            }
            super.setBackground( color );
        }
    }

    // NameCellRenderer - public inner-class
    public static class NameCellRenderer extends DefaultTableCellRenderer
    {
        private ThreadsPanel threadsPanel;

        public NameCellRenderer( ThreadsPanel threadsPanel )
        {
            this.threadsPanel = threadsPanel;
        }

        /**
         * Returns the NameColumnPanel value itself, recolored for selection. Other columns, and the
         * "" name of a row with no DebugThread, fall back to the default label renderer.
         */
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                        int row, int column )
        {
            Component comp = null;

            // only handle first column in special manner
            if ( column != NameColumn || !( value instanceof NameColumnPanel ) )
            {
                comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            }
            // handle name column
            else
            {
                if ( value != null )
                {
                    NameColumnPanel ncPanel = (NameColumnPanel) value;
                    if ( isSelected )
                    {
                        // Mutates the panel that getValueAt just built for this cell, then returns
                        // it as the rendering component.
                        ncPanel.setForeground( table.getSelectionForeground() );
                        ncPanel.setBackground( table.getSelectionBackground() );
                    }
                    else
                    {
                        ncPanel.setForeground( table.getForeground() );
                        ncPanel.setBackground( table.getBackground() );
                    }

                    comp = ncPanel;
                }
            }
            return ( comp );
        }
    }

    // ThreadsKeyListener - inner-class
    static class ThreadsKeyListener extends KeyAdapter
    {
        private ThreadsPanel threadsPanel;

        public ThreadsKeyListener( ThreadsPanel threadsPanel )
        {
            this.threadsPanel = threadsPanel;
        }

        public void keyPressed( KeyEvent e )
        {
            // Is -1 when no row is selected, and that value is passed on unchanged.
            int row = threadsPanel.m_table.getSelectedRow();

            if ( e.getKeyCode() == KeyEvent.VK_ENTER )
            {
                threadsPanel.m_debuggerUI.threadsElementSelected( row );
            }
        }
    }

    // ThreadsMouseListener - inner-class
    static class ThreadsMouseListener extends MouseAdapter
    {
        private ThreadsPanel threadsPanel;

        ThreadsMouseListener( ThreadsPanel threadsPanel )
        {
            this.threadsPanel = threadsPanel;
        }

        public void mouseClicked( MouseEvent e )
        {
            int row = threadsPanel.m_table.getSelectedRow();
            // Only exactly two clicks trigger selection; a single or triple click does nothing
            // here.
            if ( e.getClickCount() == 2 )
            {
                threadsPanel.m_debuggerUI.threadsElementSelected( row );
            }
        }
    }

    // constructor
    public ThreadsPanel( IDebuggerUI debuggerUI, String[] headings, int rowHeaderWidth )
    {
        m_debuggerUI = debuggerUI;
        m_headings = headings;
        m_rowHeaderWidth = rowHeaderWidth;
        // Starts with room for 10 threads and grows by 5 at a time.
        m_threads = new Vector( 10, 5 );

        // create the table model and specify the column headings
        m_tableModel = new ThreadsTableModel( this );
        // The model must exist before the table so the table's columns are created from its seven
        // headings.
        m_table = new JTable( m_tableModel );

        // handle the Name column in a specialized manner so we can render
        // NameColumnPanel objects.
        String columnName = m_table.getModel().getColumnName( NameColumn );
        TableColumn tc = m_table.getColumn( columnName );
        if ( tc != null )
        {
            tc.setCellRenderer( new NameCellRenderer( this ) );
        }

        // set the table and table header font
        Font font = new Font( "Dialog", Font.PLAIN, 11 );
        m_table.setFont( font );
        m_table.getTableHeader().setFont( font );

        // add key and mouse listeners to detect when the element is clicked
        m_table.addKeyListener( new ThreadsKeyListener( this ) );
        m_table.addMouseListener( new ThreadsMouseListener( this ) );

        // create a scroll pane for the table
        JScrollPane scrollPane = new JScrollPane( m_table );

        setLayout( new BorderLayout() );
        add( scrollPane, BorderLayout.CENTER );
    }

    /**
     * Meant to run after the containing window is packed: loadSettings turns auto-resize off so
     * the preferred column widths hold during layout, and this switches to last-column resizing
     * afterwards.
     */
    public void postPack()
    {
        m_table.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
    }

    public Vector getVector()
    {
        return ( m_threads );
    }

    /**
     * Keeps the caller's Vector itself, so later changes to it show up in the table.
     */
    public void setVector( Vector vec )
    {
        m_threads = vec;
    }

    public void loadSettings( DebugSettings settings )
    {
        Boolean fFalse = new Boolean( false );
        Boolean fTrue = new Boolean( true );

        // set auto resize mode to off
        m_table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

        // A stored value that is not an integer makes the Integer constructor throw
        // NumberFormatException. Defaults are 120 for Name, 80 for State and 50 for each other
        // column, 450 pixels in total.
        Integer intValue = new Integer( settings.getProperty( ThreadsPanelNameWidth, Integer.toString( 120 ) ) );
        m_table.getColumn( m_headings[NameColumn] ).setPreferredWidth( intValue.intValue() );
        intValue = new Integer( settings.getProperty( ThreadsPanelIDWidth, Integer.toString( 50 ) ) );
        m_table.getColumn( m_headings[IDColumn] ).setPreferredWidth( intValue.intValue() );
        intValue = new Integer( settings.getProperty( ThreadsPanelStateWidth, Integer.toString( 80 ) ) );
        m_table.getColumn( m_headings[StateColumn] ).setPreferredWidth( intValue.intValue() );
        intValue = new Integer( settings.getProperty( ThreadsPanelPriorityWidth, Integer.toString( 50 ) ) );
        m_table.getColumn( m_headings[PriorityColumn] ).setPreferredWidth( intValue.intValue() );
        intValue = new Integer( settings.getProperty( ThreadsPanelTxnLockWidth, Integer.toString( 50 ) ) );
        m_table.getColumn( m_headings[TxnLockColumn] ).setPreferredWidth( intValue.intValue() );
        intValue = new Integer( settings.getProperty( ThreadsPanelTxnContextWidth, Integer.toString( 50 ) ) );
        m_table.getColumn( m_headings[TxnContextColumn] ).setPreferredWidth( intValue.intValue() );
        intValue = new Integer( settings.getProperty( ThreadsPanelPendingExceptionWidth, Integer.toString( 50 ) ) );
        m_table.getColumn( m_headings[PendingExceptionColumn] ).setPreferredWidth( intValue.intValue() );

        // Default preferred panel size is 300 by 80 when nothing is stored.
        intValue = new Integer( settings.getProperty( ThreadsPanelWidth, Integer.toString( 300 ) ) );
        Integer intValue2 = new Integer( settings.getProperty( ThreadsPanelHeight, Integer.toString( 80 ) ) );
        setPreferredSize( new Dimension( intValue.intValue(), intValue2.intValue() ) );

        // Boolean(String) yields true only for "true" in any case, so any other stored text reads
        // as false; defaults are docked false, open true and share-row true.
        m_docked = new Boolean( settings.getProperty( ThreadsPanelDocked, fFalse.toString() ) ).booleanValue();
        m_open = new Boolean( settings.getProperty( ThreadsPanelOpen, fTrue.toString() ) ).booleanValue();
        m_shareRow = new Boolean( settings.getProperty( ThreadsPanelShareRow, fTrue.toString() ) ).booleanValue();

        // Keeps the panel at least 40 by 20 when a container shrinks it.
        setMinimumSize( new Dimension( 40, 20 ) );
    }

    public void saveSettings( DebugSettings settings )
    {
        // column widths
        settings.putSetting( ThreadsPanelNameWidth, Integer.toString( m_table.getColumn( m_headings[NameColumn] ).getWidth() ) );
        settings.putSetting( ThreadsPanelIDWidth, Integer.toString( m_table.getColumn( m_headings[IDColumn] ).getWidth() ) );
        settings.putSetting( ThreadsPanelStateWidth, Integer.toString( m_table.getColumn( m_headings[StateColumn] ).getWidth() ) );
        settings.putSetting( ThreadsPanelPriorityWidth, Integer.toString( m_table.getColumn( m_headings[PriorityColumn] ).getWidth() ) );
        settings.putSetting( ThreadsPanelTxnLockWidth,
                             Integer.toString( m_table.getColumn( m_headings[TxnLockColumn] ).getWidth() ) );
        settings.putSetting( ThreadsPanelTxnContextWidth,
                             Integer.toString( m_table.getColumn( m_headings[TxnContextColumn] ).getWidth() ) );
        settings.putSetting( ThreadsPanelPendingExceptionWidth, Integer.toString( m_table.getColumn(
                                                                                                     m_headings[PendingExceptionColumn] ).getWidth() ) );

        // panel size
        Dimension dim = getSize();
        // A zero width or height, as for a panel that was never laid out, is not written, so the
        // previously stored size is kept.
        if ( dim.width != 0 )
        {
            settings.putSetting( ThreadsPanelWidth, Integer.toString( dim.width ) );
        }
        if ( dim.height != 0 )
        {
            settings.putSetting( ThreadsPanelHeight, Integer.toString( dim.height ) );
        }

        // other info
        settings.putSetting( ThreadsPanelDocked, new Boolean( m_docked ).toString() );
        settings.putSetting( ThreadsPanelOpen, new Boolean( m_open ).toString() );
        settings.putSetting( ThreadsPanelShareRow, new Boolean( m_shareRow ).toString() );
    }

    public Point getLocation( DebugSettings settings )
    {
        // Returns (-1, -1) when no location is stored.
        Integer xLoc = new Integer( settings.getProperty( ThreadsWindowXLoc, Integer.toString( -1 ) ) );
        Integer yLoc = new Integer( settings.getProperty( ThreadsWindowYLoc, Integer.toString( -1 ) ) );
        return ( new Point( xLoc.intValue(), yLoc.intValue() ) );
    }

    public void saveLocation( DebugSettings settings, Point location )
    {
        settings.putSetting( ThreadsWindowXLoc, Integer.toString( location.x ) );
        settings.putSetting( ThreadsWindowYLoc, Integer.toString( location.y ) );
    }

    public boolean isDocked()
    {
        return ( m_docked );
    }

    public void setDocked( boolean docked )
    {
        m_docked = docked;
    }

    public boolean isOpen()
    {
        return ( m_open );
    }

    public void setOpen( boolean isOpen )
    {
        m_open = isOpen;
    }

    public boolean canShareRow()
    {
        return ( m_shareRow );
    }

    public void setShareRow( boolean shareRow )
    {
        m_shareRow = shareRow;
    }

    public DebugThread getThreadAtIndex( int row )
    {
        DebugThread thread = null;

        // Returns null for a negative row such as -1 from an empty selection, for a row at or past
        // the end (row 3 with 3 threads), and for an element that is not a DebugThread.
        if ( row >= 0 && m_threads.size() > row )
        {
            Object obj = m_threads.elementAt( row );
            if ( obj instanceof DebugThread )
            {
                thread = (DebugThread) obj;
            }
        }
        return ( thread );
    }

    public void refresh()
    {
        // invalidate and validate the table and the panel in addition to repainting them
        m_table.invalidate();
        m_table.validate();
        m_table.repaint();
        invalidate();
        validate();
        repaint();
    }
}
