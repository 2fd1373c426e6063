/*
 * Shows the CheckOutRequest objects in m_requests as a read-only table of feature and term inside
 * a scroll pane. Pressing Enter on the table, or double-clicking it, passes the selected request
 * to the processor's checkOutLicense and then calls updatePanels. The model stores nothing itself
 * and reads m_requests by index on every call. So setVector replaces the shown rows, and refresh
 * re-lays out, repaints and clears the selection. Column widths and panel size persist through
 * SavedSettings.
 */
package com.obtenix.product.selectserver.licensecheck;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class CheckOutPanel extends JPanel implements ICheckPanel
{
  ICheckProcessor m_processor;

  JTable m_table;
  TableModel m_tableModel;
  String[] m_headings;
  /**
   * Every element must be a CheckOutRequest, since the model and getRequestAtIndex cast each one.
   */
  Vector   m_requests;

  static final int FeatureColumn = 0;
  static final int TermColumn    = 1;

  static final int ColumnCount = 2;
  /**
   * Apart from the term width, these match CheckInPanel's key strings, so both panels share the
   * feature-width, width and height entries in one settings object.
   */
  static final String COPanelFeatureWidth      = "COPanelFeatureWidth";
  static final String COPanelProductWidth      = "COPanelProductWidth";
  static final String COPanelTermWidth         = "COPanelTermWidth";
  static final String COPanelWidth             = "COPanelWidth";
  static final String COPanelHeight            = "COPanelHeight";

  /**
   * Fires no change events, so a changed vector shows up only when the table next lays out and
   * paints.
   */
  static class CheckOutTableModel extends AbstractTableModel
  {
    private CheckOutPanel owner;

    public CheckOutTableModel( CheckOutPanel owner)
    {
      this.owner = owner;
    }
    public int getColumnCount() { return ColumnCount; }
    public int getRowCount() { return owner.m_requests.size(); }
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      CheckOutRequest req;
      String value = "";
      // Rows out of range and null feature or term values both give an empty string, so the result
      // is never null.
      if ((rowIndex >= 0) && (rowIndex < owner.m_requests.size()))
      {
        req = (CheckOutRequest)owner.m_requests.elementAt( rowIndex);
        switch (columnIndex)
        {
          case FeatureColumn: value = req.getFeature(); break;
          case TermColumn:    value = req.getTerm();    break;
        }
      }
      if (value == null)
        value = "";
      return value;
    }

    public String getColumnName(int column)
    {  return owner.m_headings[column];  }

    /**
     * Row 0 of an empty table still yields "", and every value is a String, so this always returns
     * String.
     */
    public Class getColumnClass(int c) {return getValueAt(0, c).getClass();}

    public boolean isCellEditable(int rowIndex, int colIndex)
    { return false; }
     
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    }
  }

  static class CheckOutKeyListener extends KeyAdapter
  {
    private CheckOutPanel owner;

    public CheckOutKeyListener( CheckOutPanel owner)
    {
      this.owner = owner;
    }
    public void keyPressed(KeyEvent e)
    {
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
        owner.checkOutLicenses();
      }
    }
  }

  static class CheckOutMouseListener extends MouseAdapter
  {
    private CheckOutPanel owner;

    CheckOutMouseListener( CheckOutPanel owner)
    {
      this.owner = owner;
    }
    public void mouseClicked( MouseEvent e)
    {
      owner.m_table.getSelectedRow();
      if (e.getClickCount() == 2)
      {
        owner.checkOutLicenses();
      }
    }  
  }

  /**
   * headings needs at least two entries. The settings methods also find columns by heading text,
   * so the two headings should differ.
   */
  public CheckOutPanel( ICheckProcessor processor, String[] headings)
  {
    JScrollPane sp;
    
    this.m_processor = processor;
    this.m_headings = headings;

    m_requests = new Vector( 10);
    m_tableModel = new CheckOutTableModel( this);
    m_table = new JTable( m_tableModel);
    m_table.setColumnSelectionAllowed( false);
    sp = new JScrollPane( m_table);
    setLayout(new BorderLayout());
    add(sp, BorderLayout.CENTER);
    m_table.addKeyListener( new CheckOutKeyListener( this));
    m_table.addMouseListener( new CheckOutMouseListener( this));
  }

  public void postPack()
  {
    //Set table to resize each column's width
    //while maintaining the overall total table width.
    m_table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS);
  }

  public Vector getVector()
  {
    return m_requests; 
  }
  
  public void setVector( Vector v)
  {
    m_requests = v;
  }
  
  /**
   * Switching auto-resize off replaces any mode an earlier postPack set, and it stays off until
   * postPack runs again.
   */
  public void loadSettings( SavedSettings programSettings)
  {
    Integer oCOPanelFeatureWidth, oCOPanelTermWidth,
	          oCOPanelWidth, oCOPanelHeight;
    Dimension d;
    
    Boolean b0=new Boolean( false), b1=new Boolean( true);

    //Set table to allow settable columns.
    //Otherwise, table resets widths to default whenever panel is resized.
    m_table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF);

    //Restore column widths
    oCOPanelFeatureWidth = 
      new Integer( programSettings.getProperty( COPanelFeatureWidth,
                       Integer.toString( 125)));
    // new Integer parses the saved text, so a non-numeric value throws NumberFormatException; 125
    // is the fallback text.
    m_table.getColumn( m_headings[FeatureColumn]).setPreferredWidth( 
                    oCOPanelFeatureWidth.intValue());        

    oCOPanelTermWidth = 
      new Integer( programSettings.getProperty( COPanelTermWidth, 
                       Integer.toString( 50)));
    m_table.getColumn( m_headings[TermColumn]).setPreferredWidth( 
                    oCOPanelTermWidth.intValue());        

    oCOPanelWidth = 
      new Integer( programSettings.getProperty( COPanelWidth, 
                       Integer.toString( 300)));
    oCOPanelHeight = 
      new Integer( programSettings.getProperty( COPanelHeight, 
                       Integer.toString( 80)));
    // With the fallback texts this gives a preferred size of 300 by 80, against a minimum of 40 by
    // 20.
    d = new Dimension( oCOPanelWidth.intValue(), oCOPanelHeight.intValue());
    setPreferredSize(d);
    setMinimumSize(  new Dimension( 40,20));
  }

  public void saveSettings( SavedSettings programSettings)
  {
    // Saves rendered widths rather than preferred ones, so widths left by dragging or auto-resize
    // are what loadSettings restores.
    programSettings.putSetting( COPanelFeatureWidth,
            Integer.toString( m_table.getColumn( m_headings[FeatureColumn]).
            getWidth()));

    programSettings.putSetting( COPanelTermWidth, 
            Integer.toString( m_table.getColumn( m_headings[TermColumn]).
            getWidth()));

    Dimension d = getSize();
    // A zero width or height is skipped, so an earlier stored value stays in place.
    if (d.width != 0)
      programSettings.putSetting(COPanelWidth,Integer.toString(d.width));
    if (d.height != 0)
      programSettings.putSetting(COPanelHeight,Integer.toString(d.height));
  }

  public CheckOutRequest getRequestAtIndex( int row)
  {
    CheckOutRequest req;
    
    req = null;
    // Returns null for the -1 JTable reports with no selection, for other negative rows, and for
    // rows past the end.
    if ((row >= 0) && (m_requests.size() > row))
    {
      req = (CheckOutRequest) m_requests.elementAt( row);
    }
    return req;
  }

  public CheckOutRequest getSelectedRequest()
  {
    CheckOutRequest req;
    int rowid;
    
    req = null;
    rowid = m_table.getSelectedRow();
    req = getRequestAtIndex( rowid);
    return req;
  }

  public void refresh()
  {
    m_table.invalidate();
    m_table.validate();
    m_table.repaint();
    invalidate();
    validate();
    repaint();
    // Clearing comes last, so getSelectedRequest gives null until the user selects a row again.
    ListSelectionModel lm = m_table.getSelectionModel();
    lm.clearSelection();
  }

  public void checkOutLicenses()
  {
    CheckOutRequest req;
    int row;
    
    row = m_table.getSelectedRow();
    req = getRequestAtIndex( row);
    // When nothing is selected req is null and no checkout happens, but updatePanels is still
    // called.
    if (req != null)
      m_processor.checkOutLicense( req);
    m_processor.updatePanels();
  }
};
