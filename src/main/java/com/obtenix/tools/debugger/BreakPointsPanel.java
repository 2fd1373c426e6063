/*
 * Shows the non-dropped breakpoints of a BreakPointVector in a five-column JTable and routes user
 * actions on them to the IDebuggerUI. The nested table model reads each row through
 * activeBreakPointAt, so table rows follow active breakpoints rather than raw vector positions.
 * Editing the enabled checkbox, pressing Delete or Enter, or double-clicking a row finds the
 * breakpoint for that row and hands it to the debugger UI; the panel never changes the breakpoint
 * itself. Column widths, panel size, the docked, open and share-row flags and the window location
 * are read from and written to DebugSettings.
 */
package com.obtenix.tools.debugger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * This class gives the user read and edit access to a list of BreakPoint objects.
 * @see BreakPoint
 */
public class BreakPointsPanel extends JPanel implements IInformationPanel {

  // **********************************
  // * Instance Variables             *
  // **********************************
  IDebuggerUI m_debuggerUI;
  JTable m_table;
  TableModel m_tableModel;
  /**
   * Column titles, indexed by the column constants below. getColumnName returns them and getColumn
   * looks columns up by them, so the array needs at least ColumnCount distinct entries in that
   * order.
   */
  String[] m_headings;
  /**
   * The table model reads this vector through the panel reference; setVector replaces it without
   * firing any table-model event.
   */
  BreakPointVector m_breakPoints;
  boolean m_docked;
  boolean m_open;
  boolean m_shareRow;
  KeyStroke m_accelerator;
 
  // constants used to access array
  static final int EnabledColumn  = 0;
  static final int FileNameColumn = 1;
  static final int ClassColumn    = 2;
  static final int MethodColumn   = 3;
  static final int LineColumn     = 4;
  static final int ColumnCount    = 5;

  // settings keys
  static final String BPPanelEnabledWidth  = "BPPanelEnabledWidth";
  static final String BPPanelFileNameWidth = "BPPanelFileNameWidth";
  static final String BPPanelClassWidth    = "BPPanelClassWidth";
  static final String BPPanelMethodWidth   = "BPPanelMethodWidth";
  static final String BPPanelLineWidth     = "BPPanelLineWidth";
  static final String BPPanelWidth         = "BPPanelWidth";
  static final String BPPanelHeight        = "BPPanelHeight";
  static final String BPPanelDocked        = "BPPanelDocked";
  static final String BPPanelOpen          = "BPPanelOpen";
  static final String BPPanelShareRow      = "BPPanelShareRow";
  static final String BPWindowXLoc         = "BPWindowXLoc";
  static final String BPWindowYLoc         = "BPWindowYLoc";

  // **********************************
  // * Constructors                   *
  // **********************************
  
  public BreakPointsPanel( IDebuggerUI debuggerUI, String[] headings, String title ) {
    m_debuggerUI = debuggerUI;
    m_headings = headings;
    m_breakPoints = new BreakPointVector();
    m_tableModel = new BreakPointsTableModel(this);
    m_table = new JTable(m_tableModel);
    Font font = new Font("Dialog", Font.PLAIN, 11);
    m_table.setFont(font);
    m_table.getTableHeader().setFont(font);
    JScrollPane jsp = new JScrollPane(m_table);
    this.setLayout(new BorderLayout());
    this.add(jsp, BorderLayout.CENTER);
    // Key and mouse listeners are attached to the table, so they react only to events on the table
    // itself.
    m_table.addKeyListener(new BreakPointsKeyListener(this));
    m_table.addMouseListener(new BreakPointsMouseListener(this));
  }

  // **********************************
  // * Public Methods                 *
  // **********************************

  public void postPack() {
    // Switches the table back to sizing all columns together; loadSettings turns auto-resize off
    // so that the stored preferred widths are applied as given.
    m_table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
  }

  public BreakPointVector getVector() {
    return m_breakPoints;
  }

  public void setVector( BreakPointVector value ) {
    m_breakPoints = value;
  }

  /**
   * Loads panel specific settings.
   * @param settings DebugSettings object to get values from
   */
  public void loadSettings( DebugSettings settings) {
    Boolean bFalse = new Boolean(false);
    Boolean bTrue  = new Boolean(true);
    m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    // Each width falls back to a default when no setting exists, here 50. A stored value that is
    // not an integer throws NumberFormatException.
    Integer width = new Integer( settings.getProperty(BPPanelEnabledWidth,Integer.toString(50)));
    m_table.getColumn(m_headings[EnabledColumn]).setPreferredWidth(width);

    width = new Integer( settings.getProperty(BPPanelFileNameWidth,Integer.toString(120)));
    m_table.getColumn(m_headings[FileNameColumn]).setPreferredWidth(width);

    width = new Integer( settings.getProperty(BPPanelClassWidth,Integer.toString(75)));
    m_table.getColumn(m_headings[ClassColumn]).setPreferredWidth(width);

    width = new Integer( settings.getProperty(BPPanelMethodWidth,Integer.toString(75)));
    m_table.getColumn(m_headings[MethodColumn]).setPreferredWidth(width);

    width = new Integer( settings.getProperty(BPPanelLineWidth,Integer.toString(30)));
    m_table.getColumn(m_headings[LineColumn]).setPreferredWidth(width);

    width  = new Integer( settings.getProperty(BPPanelWidth,Integer.toString(350)));
    Integer height = new Integer( settings.getProperty(BPPanelHeight,Integer.toString(80)));
    setPreferredSize(new Dimension(width.intValue(),height.intValue()));

    // Flags parse as true only for the text "true", so a missing docked setting gives false and
    // missing open and share-row settings give true.
    m_docked = new Boolean( settings.getProperty( BPPanelDocked , bFalse.toString() )).booleanValue();
    m_open = new Boolean( settings.getProperty( BPPanelOpen , bTrue.toString() )).booleanValue();
    m_shareRow = new Boolean( settings.getProperty( BPPanelShareRow , bTrue.toString() )).booleanValue();

    setMinimumSize(new Dimension(40,20));
  }

  /**
   * Saves panel specific settings.
   * @param settings DebugSettings object to save values to.
   */
  public void saveSettings( DebugSettings settings ) {
    // Saves the columns' current widths rather than their preferred ones, so widths the user has
    // dragged come back on the next loadSettings.
    int width = m_table.getColumn(m_headings[EnabledColumn]).getWidth();
    settings.putSetting( BPPanelEnabledWidth , Integer.toString(width));
    width = m_table.getColumn(m_headings[FileNameColumn]).getWidth();
    settings.putSetting( BPPanelFileNameWidth , Integer.toString(width));
    width = m_table.getColumn(m_headings[ClassColumn]).getWidth();
    settings.putSetting( BPPanelClassWidth , Integer.toString(width));
    width = m_table.getColumn(m_headings[MethodColumn]).getWidth();
    settings.putSetting( BPPanelMethodWidth, Integer.toString(width));
    width = m_table.getColumn(m_headings[LineColumn]).getWidth();
    settings.putSetting( BPPanelLineWidth, Integer.toString(width));

    Dimension size = this.getSize();

    // A zero dimension, as on a panel that has not been laid out, is skipped so it does not
    // overwrite the stored size.
    if (size.width!=0)
      settings.putSetting( BPPanelWidth , Integer.toString(size.width));
      
    if (size.height!=0)
      settings.putSetting( BPPanelHeight , Integer.toString(size.height));

    settings.putSetting( BPPanelDocked, (new Boolean(m_docked)).toString());
    settings.putSetting( BPPanelOpen  , (new Boolean(m_open)).toString());
    settings.putSetting( BPPanelShareRow,(new Boolean( m_shareRow )).toString());
  }

  public Point getLocation( DebugSettings settings ) {
    // With no saved location, both coordinates come back as -1.
    Integer x = new Integer( settings.getProperty( BPWindowXLoc , Integer.toString( -1 )));
    Integer y = new Integer( settings.getProperty( BPWindowYLoc , Integer.toString( -1 )));

    return new Point( x.intValue() , y.intValue());
  }

  public void saveLocation( DebugSettings settings, Point location ) {
    settings.putSetting( BPWindowXLoc , Integer.toString(location.x));
    settings.putSetting( BPWindowYLoc , Integer.toString(location.y));
  }

  /**
   * Is panel currently docked or not.
   */
  public boolean isDocked() {
    return m_docked;
  }

  public void setDocked(boolean docked) {
    m_docked = docked;
  }

  /**
   * Does this IInformationPanel normally get displayed on the UI
   */
  public boolean isOpen() {
    return m_open;
  }

  public void setOpen( boolean isOpen ) {
    m_open = isOpen;
  }

  /**
   * Can this IInformationPanel share a row with other IInformationPanel
   */
  public boolean canShareRow() {
    return m_shareRow;
  }

  public void setShareRow( boolean shareRow ) {
    m_shareRow = shareRow;
  }

  public BreakPoint getBreakPointAtIndex(int index){
    BreakPoint bp = null;

    // Negative or too-large indexes, such as -1 from getSelectedRow when nothing is selected, give
    // null instead of throwing.
    if( index >= 0 && m_breakPoints.activeCount() > index ) {
      bp = m_breakPoints.activeBreakPointAt(index);
    }

    return bp;
  }

  /**
   * Table model that treats row r as the r-th non-dropped breakpoint. Every call rescans the
   * vector, so each row lookup takes time linear in the vector's size.
   */
  static class BreakPointsTableModel extends AbstractTableModel {
    private BreakPointsPanel panel;

    public BreakPointsTableModel( BreakPointsPanel parent) {
      super();
      //assign to private variables for local access
      panel = parent;
    }

    public int getColumnCount(){
      return BreakPointsPanel.ColumnCount;
    }

    public int getRowCount(){
      return panel.m_breakPoints.activeCount();
    }

    public Object getValueAt( int row, int col) {
      Object item = "";
      // Out-of-range rows and unknown columns yield an empty string, and a null class, method or
      // file name is also shown as empty, so the renderer never receives null.
      if ( row >=0  && row < panel.m_breakPoints.activeCount() ) {
        BreakPoint bp = panel.m_breakPoints.activeBreakPointAt(row);
        if (col == EnabledColumn){
          item = new Boolean(bp.isEnabled());
        } else if(col == ClassColumn){
          item = bp.getClassName();
        } else if (col == MethodColumn) {
          item  = bp.getMethodName();
        } else if(col == LineColumn){
          item = new Integer(bp.getLineNumber());
        } else if(col == FileNameColumn){
          item = bp.getFilePath();
        }
      }
      if (item == null) {
        item = "";
      }
      return item;
    }

    public String getColumnName( int index) {
      return panel.m_headings[index];
    }

    public Class getColumnClass( int col){
      // Reads row 0 to pick each column's class. Boolean makes JTable draw the enabled column as a
      // checkbox, and Integer right-aligns line numbers. With no rows, getValueAt returns "" and
      // every column reports String.
      return getValueAt(0,col).getClass();
    }

    public boolean isCellEditable( int row, int col) {
      boolean result = false;
      if (col == EnabledColumn) {
        result = true;
      }
      return result;
    }

    public void setValueAt( Object value, int row, int col) {
      // Edits go to enableBreakPoint on the debugger UI with the breakpoint and the new value;
      // this model never writes the flag itself.
      if ( col == EnabledColumn && panel.m_breakPoints.activeCount() > row && value instanceof Boolean) {
        BreakPoint bp = panel.m_breakPoints.activeBreakPointAt(row);
        Boolean boolVal = (Boolean)value;
        panel.m_debuggerUI.enableBreakPoint(bp,boolVal);
      }
    }
 }

  static class BreakPointsKeyListener extends KeyAdapter {
    private BreakPointsPanel panel;

    public BreakPointsKeyListener( BreakPointsPanel parent ) {
      super();
      panel = parent;
    }

     /**
      * Delete asks the debugger UI to drop the selected breakpoint, and Enter reports it as
      * selected. With no selection, getBreakPointAtIndex returns null and the key is ignored.
      */
     public void keyPressed( KeyEvent event ) {
      int keyCode = event.getKeyCode();

      if ( keyCode == KeyEvent.VK_DELETE ) {
        int row = panel.m_table.getSelectedRow();
        BreakPoint bp = panel.getBreakPointAtIndex(row);
        if (bp != null) {
          panel.m_debuggerUI.dropBreakPoint(bp);
        }
      } else if ( keyCode == KeyEvent.VK_ENTER ) {
        int row = panel.m_table.getSelectedRow();
        BreakPoint bp = panel.getBreakPointAtIndex(row);
        if (bp != null) {
          panel.m_debuggerUI.breakPointSelected(bp);
        }
      }
    }
  }

  static class BreakPointsMouseListener extends MouseAdapter {

    private BreakPointsPanel panel;

    BreakPointsMouseListener( BreakPointsPanel parent ) {
      super();
      panel = parent;
    }

    public void mouseClicked(MouseEvent e) {
      // The selected row is read on every click but used only on a double click, which reports the
      // breakpoint the same way Enter does.
      int row = panel.m_table.getSelectedRow();;
      if (e.getClickCount()==2) {
        BreakPoint bp = panel.getBreakPointAtIndex(row);
        if (bp != null) {
          panel.m_debuggerUI.breakPointSelected(bp);
        }
      }
    }
  }

   /**
    * Invalidates, revalidates and repaints the table and then the panel, so both are laid out and
    * painted again from the current vector.
    */
   public void refresh() {
    m_table.invalidate();
    m_table.validate();
    m_table.repaint();
    invalidate();
    validate();
    this.repaint();
  }

}
