/*
 * Extends Swing's TreeModel with column names and classes, per-node icons, and cell reads and
 * writes by node and column.
 */
package com.obtenix.userinterface.treetable;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeModel;

public interface ITreeTableModel extends TreeModel 
{
	int getColumnCount();
	String getColumnName(int column);
    Class getColumnClass(int column);
    ImageIcon getImageIcon (Object oTreeNode);
    Object getValueAt(Object node , int column);
    boolean isCellEditable(Object node , int column);
    void setValueAt(Object aValue , Object node , int column);
}
