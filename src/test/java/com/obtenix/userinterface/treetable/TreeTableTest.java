package com.obtenix.userinterface.treetable;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class TreeTableTest
{
    /** root: a (a1, a2 (a2x)), b */
    static class Model extends DefaultTreeModel implements ITreeTableModel
    {
        Model()
        {
            super(new DefaultMutableTreeNode("root"));
            DefaultMutableTreeNode a = new DefaultMutableTreeNode("a"), a2 = new DefaultMutableTreeNode("a2");
            a.add(new DefaultMutableTreeNode("a1"));
            a.add(a2);
            a2.add(new DefaultMutableTreeNode("a2x"));
            ((DefaultMutableTreeNode)getRoot()).add(a);
            ((DefaultMutableTreeNode)getRoot()).add(new DefaultMutableTreeNode("b"));
        }
        public int getColumnCount() { return 1; }
        public String getColumnName(int column) { return "Name"; }
        public Class getColumnClass(int column) { return String.class; }
        public ImageIcon getImageIcon(Object node) { return null; }
        public Object getValueAt(Object node , int column) { return node.toString(); }
        public boolean isCellEditable(Object node , int column) { return false; }
        public void setValueAt(Object value , Object node , int column) { }
    }

    TreeTable m_oTable = new TreeTable(new Model());

    /** Selects the row as a mouse press does, then clicks at x, 9 pixels into the row. */
    void click(int iRow , int iX , int iCount)
    {
        m_oTable.changeSelection(iRow , 0 , false , false);
        int iY = m_oTable.getCellRect(iRow , 0 , false).y + 9;
        m_oTable.dispatchEvent(new MouseEvent(m_oTable , MouseEvent.MOUSE_CLICKED , 0 , 0 , iX , iY , iCount , false));
    }

    void key(int iRow , int iKey)
    {
        m_oTable.changeSelection(iRow , 0 , false , false);
        // the table's own key bindings, as a key press on the focused table runs them
        SwingUtilities.processKeyBindings(new KeyEvent(m_oTable , KeyEvent.KEY_PRESSED , 0 , 0 , iKey , KeyEvent.CHAR_UNDEFINED));
    }

    String rows()
    {
        String s = "";
        for (int i = 0; i < m_oTable.getRowCount(); i++) s += m_oTable.getValueAt(i , 0) + " ";
        return s.trim();
    }

    @Test
    public void clickOnHotSpotExpandsAndCollapses()
    {
        assertEquals("root a b", rows());
        click(1 , 9 , 1);
        assertEquals("root a a1 a2 b", rows());
        // the level 2 box is one 19 pixel cell further right; a click beside it does nothing
        click(3 , 9 , 1);
        assertEquals("root a a1 a2 b", rows());
        click(3 , 28 , 1);
        assertEquals("root a a1 a2 a2x b", rows());
        click(1 , 9 , 1);
        assertEquals("root a b", rows());
    }

    @Test
    public void doubleClickAndArrowKeysToggleAndKeepOpenSubtrees()
    {
        click(1 , 60 , 2);
        key(3 , KeyEvent.VK_RIGHT);
        assertEquals("root a a1 a2 a2x b", rows());
        key(0 , KeyEvent.VK_LEFT);
        assertEquals("root", rows());
        // reopening an ancestor brings back the subtrees still flagged open
        click(0 , 60 , 2);
        assertEquals("root a a1 a2 a2x b", rows());
        key(3 , KeyEvent.VK_LEFT);
        click(1 , 60 , 2);
        click(1 , 60 , 2);
        assertEquals("root a a1 a2 b", rows());
        // a leaf neither opens nor closes
        key(2 , KeyEvent.VK_RIGHT);
        click(2 , 60 , 2);
        assertEquals("root a a1 a2 b", rows());
    }

    @Test
    public void rowImageJoinsOneCellPerLevelFromTheShippedImages()
    {
        click(1 , 9 , 1);
        click(3 , 28 , 1);
        // a2x is at level 3: two ancestor cells, its connector and its icon, 19x16 each
        ImageIcon oIcon = new ImageIcon(m_oTable.m_oTreeTableModelAdapter.getTreeNodeImage(4));
        assertEquals(4 * 19 , oIcon.getIconWidth());
        assertEquals(16 , oIcon.getIconHeight());
        assertEquals(19 , new ImageIcon(m_oTable.m_oTreeTableModelAdapter.getTreeNodeImage(0)).getIconWidth());
    }

    @Test
    public void rowWithoutImageShowsNoIconOfTheRowBefore()
    {
        // an adapter that gives row 1 no image, painted right after row 0 that has one
        m_oTable.m_oTreeTableModelAdapter = new TreeTableModelAdapter(m_oTable.m_oTreeTableModel)
        {
            public Image getTreeNodeImage(int iRow) { return iRow == 0 ? super.getTreeNodeImage(iRow) : null; }
        };
        assertNotNull(((JLabel)m_oTable.prepareRenderer(m_oTable.getCellRenderer(0 , 0) , 0 , 0)).getIcon());
        assertNull(((JLabel)m_oTable.prepareRenderer(m_oTable.getCellRenderer(1 , 0) , 1 , 0)).getIcon());
    }
}
