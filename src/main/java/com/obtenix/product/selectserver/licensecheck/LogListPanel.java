/*
 * Wraps a JList and its DefaultListModel in a borderless scroll pane and gives index-based add,
 * read and remove helpers for a log-style list. Every helper works on the model, so the list
 * repaints itself. The constructor that takes a model shares the caller's model rather than making
 * its own.
 */
package com.obtenix.product.selectserver.licensecheck;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class LogListPanel extends JPanel
{
  // Shared empty border instance to prevent unnecessary construction.
  public static final Border eBorder = new EmptyBorder( 0, 0, 0, 0);

  JList m_listBox;
  JScrollPane m_scrollPane;
  DefaultListModel m_model;

  public LogListPanel()
  {
    m_model = new DefaultListModel();
    commonConstruct();
  }

	public LogListPanel( DefaultListModel model)
	{
    m_model = model;
    commonConstruct();
  }

	private void commonConstruct()
	{
    setBorder( eBorder);
    setLayout( new BoxLayout(this, BoxLayout.X_AXIS));
    m_listBox = new JList( m_model);
    m_listBox.setCellRenderer( new DefaultListCellRenderer());
    m_scrollPane = new JScrollPane( m_listBox);
    // Left and top alignment put the scroll pane at the start of the horizontal BoxLayout.
    m_scrollPane.setAlignmentX( LEFT_ALIGNMENT);  
    m_scrollPane.setAlignmentY( TOP_ALIGNMENT);  
    m_scrollPane.setBorder( eBorder);
    add( m_scrollPane);
  }

  public JList getListBox()
  {  return m_listBox;  }

  public ListModel getListModel()
  {  return m_model;  }

  public JScrollPane getScrollPane()
  {  return m_scrollPane;  }

  /**
   * Returns the new element's index, which is size minus one; the first add returns 0.
   */
  public int addElement( Object obj)
  {  
    m_model.addElement( obj);
    return m_model.size()-1;
  }

  public void addElementToFront( Object obj)
  {  
    m_model.add( 0, obj);
  }

  public Object getElement( int index)
  {  
    Object obj;
    
    obj = null;
    // An index at or past the end gives null; a negative index still reaches the model, which
    // throws.
    if (m_model.size() > index)
      obj = m_model.getElementAt( index);
    return obj;
  }

  /**
   * Throws on an empty model, as removeLastElement does.
   */
  public void removeFirstElement()
  {
    m_model.removeElementAt( 0);
  }

  public void removeLastElement()
  {
    m_model.removeElementAt( m_model.size()-1);
  }

  public void removeAllElements()
  {
    m_model.removeAllElements();
  }

  public void ensureFirstIndexIsVisible()
  {
    m_listBox.ensureIndexIsVisible( 0);
  }

  public void ensureLastIndexIsVisible()
  {
    m_listBox.ensureIndexIsVisible( m_model.size()-1);
  }
};
