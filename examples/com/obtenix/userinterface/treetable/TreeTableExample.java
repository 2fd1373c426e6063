package com.obtenix.userinterface.treetable;

import java.io.File;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Example: a frame with a TreeTable over the files below a folder (args[0], default the current
 * folder). A click on a row's box, a double click or the arrow keys expand and collapse it.
 */
public class TreeTableExample implements ITreeTableModel
{
    File m_oRoot;

    public TreeTableExample(File oRoot)
    {
        m_oRoot = oRoot;
    }

    /**
     * Folders first, then files, each by name; a file or an unreadable folder has none.
     */
    File[] children(Object oNode)
    {
        File[] aFiles = ((File)oNode).listFiles();
        if (aFiles == null) return new File[0];
        Arrays.sort(aFiles, (a , b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
        return aFiles;
    }

    public Object getRoot()                                 { return m_oRoot; }
    public Object getChild(Object oParent , int iIndex)     { return children(oParent)[iIndex]; }
    public int getChildCount(Object oParent)                { return children(oParent).length; }
    public boolean isLeaf(Object oNode)                     { return !((File)oNode).isDirectory(); }
    public int getIndexOfChild(Object oParent , Object oChild) { return Arrays.asList(children(oParent)).indexOf(oChild); }
    public void valueForPathChanged(TreePath oPath , Object oValue) { }
    public void addTreeModelListener(TreeModelListener oListener) { }
    public void removeTreeModelListener(TreeModelListener oListener) { }

    public int getColumnCount()                             { return 2; }
    public String getColumnName(int iColumn)                { return iColumn == 0 ? "Name" : "Size (bytes)"; }
    public Class getColumnClass(int iColumn)                { return iColumn == 0 ? String.class : Long.class; }
    // null makes the table use its own folder and leaf icons
    public ImageIcon getImageIcon(Object oNode)             { return null; }
    public boolean isCellEditable(Object oNode , int iColumn) { return false; }
    public void setValueAt(Object oValue , Object oNode , int iColumn) { }

    public Object getValueAt(Object oNode , int iColumn)
    {
        File oFile = (File)oNode;
        if (iColumn == 0) return oNode == m_oRoot ? oFile.getAbsolutePath() : oFile.getName();
        return oFile.isDirectory() ? null : Long.valueOf(oFile.length());
    }

    public static void main(String[] args)
    {
        File oRoot = new File(args.length > 0 ? args[0] : ".");
        SwingUtilities.invokeLater(() ->
        {
            JFrame oFrame = new JFrame("TreeTable example");
            oFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            TreeTable oTreeTable = new TreeTable(new TreeTableExample(oRoot));
            oTreeTable.getColumnModel().getColumn(0).setPreferredWidth(380);
            oFrame.getContentPane().add(new JScrollPane(oTreeTable));
            oFrame.setSize(560 , 400);
            oFrame.setVisible(true);
        });
    }
}
