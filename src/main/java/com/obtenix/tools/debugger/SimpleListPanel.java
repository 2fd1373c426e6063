/*
 * Wraps a JList and its DefaultListModel in a panel with no border, placed inside a scroll pane.
 * Callers add, read and remove entries through the model helpers. The ensure methods then scroll
 * the list to its first or last row.
 */
package com.obtenix.tools.debugger;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class SimpleListPanel extends JPanel {
	/**
	 * One empty border shared by every instance and also used for the scroll pane, so no padding
	 * shows around the list.
	 */
	public static final Border				eBorder = new EmptyBorder (0, 0, 0, 0);
	JList				m_listBox;
    JScrollPane			m_scrollPane;
	DefaultListModel	m_model;

	public SimpleListPanel() {
		m_model = new DefaultListModel();
		commonConstruct();
	}

	/**
	 * Lets a caller share an existing model, so changes made elsewhere show up in this list.
	 */
	public SimpleListPanel(DefaultListModel model) {
		m_model = model;
		commonConstruct();
	}
	
	/**
	 * Both constructors end here, after m_model is set, because the JList is built on that model.
	 */
	private void commonConstruct() {
		this.setBorder (eBorder);
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		m_listBox = new JList (m_model);
		m_listBox.setCellRenderer (new DefaultListCellRenderer());
		// Courier is a fixed-width font, so columns of text line up in the list.
		m_listBox.setFont (new Font ("Courier", Font.PLAIN, 12));
		m_scrollPane = new JScrollPane (m_listBox);
		m_scrollPane.setAlignmentX (Component.LEFT_ALIGNMENT);
		m_scrollPane.setAlignmentY (Component.TOP_ALIGNMENT);
		m_scrollPane.setBorder (eBorder); 
		this.add (m_scrollPane);
	}
	
	public JList getListBox() {
		return m_listBox;
	}
	
	public ListModel getListModel() {
		return m_model;
	}
	
	public JScrollPane getScrollPane() {
		return m_scrollPane;
	}
	
    /**
     *    @return index at which element was added
     */
    public int    addElement (Object elem) {
		m_model.addElement (elem);
        // Elements are appended, so the new index is the size minus one; adding to an empty list
        // returns 0.
        return m_model.size() - 1;
	}
	
	/**
	 * Inserts at index 0 and shifts every existing element down by one.
	 */
	public void	addElementToFront (Object elem) {
		m_model.add (0, elem);
	}
	
	public Object getElement (int i) {
		Object	elem = null;
		
		// Returns null when i is past the end instead of throwing an error.
		if (m_model.size() > i)
			elem = m_model.getElementAt(i);
			
		return elem;
	}

	public void removeFirstElement() {
		// Throws an index exception from the model when the list is empty; removeLastElement
		// behaves the same way.
		m_model.removeElementAt(0);
	}
	
	public void	removeLastElement() {
		m_model.removeElementAt (m_model.size()-1);
	}
	
	public void removeAllElements() {
		m_model.removeAllElements();
	}
		
	public void	ensureFirstIndexIsVisible() {
		m_listBox.ensureIndexIsVisible(0);
	}
		
	public void	ensureLastIndexIsVisible() {
		m_listBox.ensureIndexIsVisible(m_model.size()-1);
	}
}
