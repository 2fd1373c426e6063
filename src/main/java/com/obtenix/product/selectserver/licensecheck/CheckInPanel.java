/*
 * Shows the CheckInRequest objects in m_requests as a read-only table of feature and lifetime
 * inside a scroll pane. Pressing Enter on the table, or double-clicking it, hands the selected
 * request to the processor's checkInLicense and then calls updatePanels. The model keeps no data
 * of its own and reads m_requests by index on each call. So setVector changes what is shown, and
 * refresh re-lays out, repaints and clears the selection. Column widths and panel size persist
 * through SavedSettings.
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

public class CheckInPanel extends JPanel implements ICheckPanel
{
  ICheckProcessor m_processor;

  JTable m_table;
  TableModel m_tableModel;
  String[] m_headings;
  /**
   * Every element must be a CheckInRequest, because the model and getRequestAtIndex cast each one.
   */
  Vector   m_requests;

  static final int FeatureColumn = 0;
  static final int ExpirationColumn  = 1;

  static final int ColumnCount = 2;
  /**
   * These key strings are the same as CheckOutPanel's, so both panels share these width and height
   * entries in one settings object.
   */
  static final String COPanelFeatureWidth      = "COPanelFeatureWidth";
  static final String COPanelProductWidth      = "COPanelProductWidth";
  static final String COPanelExpirationWidth   = "COPanelExpirationWidth";
  static final String COPanelWidth             = "COPanelWidth";
  static final String COPanelHeight            = "COPanelHeight";

  /**
   * Fires no change events, so the table sees a changed vector only when it next lays out and
   * paints.
   */
  static class CheckInTableModel extends AbstractTableModel
  {
    private CheckInPanel owner;

    public CheckInTableModel( CheckInPanel owner)
    {
      this.owner = owner;
    }
    public int getColumnCount() { return ColumnCount; }
    public int getRowCount() { return owner.m_requests.size(); }
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      CheckInRequest req;
      String value = "";
      // Out-of-range rows and null fields both give an empty string, so the result is never null.
      if ((rowIndex >= 0) && (rowIndex < owner.m_requests.size()))
      {
        req = (CheckInRequest)owner.m_requests.elementAt( rowIndex);
        switch (columnIndex)
        {
          case FeatureColumn:    value = req.getFeature();    break;
          case ExpirationColumn: value = req.getLifeTime(); break;
        }
      }
      if (value == null)
        value = "";
      return value;
    }

    public String getColumnName(int column)
    {  return owner.m_headings[column];  }

    /**
     * An empty table still yields "" for row 0, and every value is a String, so the column class
     * is always String.
     */
    public Class getColumnClass(int c) {return getValueAt(0, c).getClass();}

    public boolean isCellEditable(int rowIndex, int colIndex)
    { return false;  }
     
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    }
  }

  static class CheckInKeyListener extends KeyAdapter
  {
    private CheckInPanel owner;

    public CheckInKeyListener( CheckInPanel owner)
    {
      this.owner = owner;
    }
    public void keyPressed(KeyEvent e)
    {
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
        owner.checkInLicenses();
      }
    }
  }

  static class CheckInMouseListener extends MouseAdapter
  {
    private CheckInPanel owner;

    CheckInMouseListener( CheckInPanel owner)
    {
      this.owner = owner;
    }
    public void mouseClicked( MouseEvent e)
    {
      owner.m_table.getSelectedRow();
      if (e.getClickCount() == 2)
      {
        owner.checkInLicenses();
      }
    }  
  }

  /**
   * headings needs at least two entries. The settings code also looks columns up by heading text,
   * so the two headings should differ.
   */
  public CheckInPanel( ICheckProcessor processor, String[] headings)
  {
    JScrollPane sp;

    this.m_processor = processor;
    this.m_headings = headings;

    m_requests = new Vector( 10);
    m_tableModel = new CheckInTableModel( this);
    m_table = new JTable( m_tableModel);
    m_table.setColumnSelectionAllowed( false);
    sp = new JScrollPane( m_table);
    setLayout(new BorderLayout());
    add(sp, BorderLayout.CENTER);
    m_table.addKeyListener( new CheckInKeyListener( this));
    m_table.addMouseListener( new CheckInMouseListener( this));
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
   * Turning auto-resize off here replaces any mode postPack set earlier, until postPack runs
   * again.
   */
  public void loadSettings( SavedSettings programSettings)
  {
    Integer oCOPanelFeatureWidth, oCOPanelExpirationWidth,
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
    // The saved text goes through new Integer, so a non-numeric value throws
    // NumberFormatException; 125 is the fallback text.
    m_table.getColumn( m_headings[FeatureColumn]).setPreferredWidth( 
                    oCOPanelFeatureWidth.intValue());        

    oCOPanelExpirationWidth = 
      new Integer( programSettings.getProperty( COPanelExpirationWidth, 
                       Integer.toString( 50)));
    m_table.getColumn( m_headings[ExpirationColumn]).setPreferredWidth( 
                    oCOPanelExpirationWidth.intValue());        

    oCOPanelWidth = 
      new Integer( programSettings.getProperty( COPanelWidth, 
                       Integer.toString( 300)));
    oCOPanelHeight = 
      new Integer( programSettings.getProperty( COPanelHeight, 
                       Integer.toString( 80)));
    // With the fallback texts the preferred size is 300 by 80, against a minimum of 40 by 20.
    d = new Dimension( oCOPanelWidth.intValue(), oCOPanelHeight.intValue());
    setPreferredSize(d);
    setMinimumSize(  new Dimension( 40,20));
  }

  public void saveSettings( SavedSettings programSettings)
  {
    // Stores rendered widths, not preferred ones, so widths that were dragged or auto-resized are
    // what loadSettings restores.
    programSettings.putSetting( COPanelFeatureWidth,
            Integer.toString( m_table.getColumn( m_headings[FeatureColumn]).
            getWidth()));

    programSettings.putSetting( COPanelExpirationWidth, 
            Integer.toString( m_table.getColumn( m_headings[ExpirationColumn]).
            getWidth()));

    Dimension d = getSize();
    // A zero width or height is not written, which leaves any earlier stored value in place.
    if (d.width != 0)
      programSettings.putSetting(COPanelWidth,Integer.toString(d.width));
    if (d.height != 0)
      programSettings.putSetting(COPanelHeight,Integer.toString(d.height));
  }

  public CheckInRequest getRequestAtIndex( int row)
  {
    CheckInRequest req;
    
    req = null;
    // Returns null for the -1 that JTable gives when nothing is selected, for other negative rows,
    // and for rows past the end.
    if ((row >= 0) && (m_requests.size() > row))
    {
      req = (CheckInRequest) m_requests.elementAt( row);
    }
    return req;
  }

  public CheckInRequest getSelectedRequest()
  {
    CheckInRequest req;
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
    // Selection is cleared last, so getSelectedRequest returns null until a row is picked again.
    ListSelectionModel lm = m_table.getSelectionModel();
    lm.clearSelection();
  }

  public void checkInLicenses()
  {
    CheckInRequest req;
    int row;
    
    row = m_table.getSelectedRow();
    req = getRequestAtIndex( row);
    // With no selection req is null, so nothing is checked in, yet updatePanels still runs.
    if (req != null)
      m_processor.checkInLicense( req);
    m_processor.updatePanels();
  }
};
