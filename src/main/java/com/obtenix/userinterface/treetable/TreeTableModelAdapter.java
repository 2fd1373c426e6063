/*
 * Presents a tree-shaped ITreeTableModel as a flat Swing table whose rows are the currently
 * visible nodes in depth-first order. TreeTableNode wraps each model value, fetching and caching
 * its children on first use and recording its depth and expanded flag. The adapter holds those
 * visible nodes in a Vector built on first access from the root, which starts expanded. expand and
 * collapse insert or remove a node's descendant rows just below its row and then fire a
 * data-changed event. refresh drops the Vector so a new root and a new node cache are built on the
 * next access. getTreeNodeImage joins connector graphics and the node icon into one image per row.
 */
package com.obtenix.userinterface.treetable;

import com.obtenix.util.ImageUtil;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeNode;

public class TreeTableModelAdapter extends AbstractTableModel
{
	ITreeTableModel m_oTreeTableModel;
	/**
	 * Visible nodes in row order; null before first access and after refresh, and every accessor
	 * rebuilds it through initVisibleTreeTableNodes when null.
	 */
	Vector m_oVisibleTreeTableNodes;
	/**
	 * Wrapper for the model root at level 0; replaced each time the visible rows are rebuilt.
	 */
	TreeTableNode m_oRoot;
	
	/**
	 * Horizontal step per tree level, used to place the expand/collapse hot spot.
	 */
	private static final int ICON_WIDTH = 19;
	private static final int ICON_HEIGHT = 16;
	
	/**
	 * Indices into s_oImages, so their values must follow the order of that array's entries.
	 */
	private static final int ANCESTOR = 0;
	private static final int ANCESTOR_LAST = 1;
	private static final int COLLAPSED = 2;
	private static final int COLLAPSED_LAST = 3;
	private static final int EXPANDED = 4;
	private static final int EXPANDED_LAST = 5;
	private static final int FOLDER_ICON = 6;
	private static final int FOLDER_OPEN_ICON = 7;
	private static final int LEAF = 8;
	private static final int LEAF_ICON = 9;
	private static final int LEAF_LAST = 10;
	
	/**
	 * Connector and default icon images, loaded relative to the TreeTable class.
	 */
	private static Image[] s_oImages = 
	{
		Toolkit.getDefaultToolkit().getImage(
		TreeTable.class.getResource("resource/ancestor.gif")),
		Toolkit.getDefaultToolkit().getImage(
		TreeTable.class.getResource("resource/ancestor_last.gif")),
		Toolkit.getDefaultToolkit().getImage(
		TreeTable.class.getResource("resource/collapsed.gif")),
		Toolkit.getDefaultToolkit().getImage(
		TreeTable.class.getResource("resource/collapsed_last.gif")),
		Toolkit.getDefaultToolkit().getImage(
		TreeTable.class.getResource("resource/expanded.gif")),
		Toolkit.getDefaultToolkit().getImage(
		TreeTable.class.getResource("resource/expanded_last.gif")),
		Toolkit.getDefaultToolkit().getImage(
		TreeTable.class.getResource("resource/folder_icon.gif")),
		Toolkit.getDefaultToolkit().getImage(
		TreeTable.class.getResource("resource/folder_open_icon.gif")),
		Toolkit.getDefaultToolkit().getImage(
		TreeTable.class.getResource("resource/leaf.gif")),
		Toolkit.getDefaultToolkit().getImage(
		TreeTable.class.getResource("resource/leaf_icon.gif")),
		Toolkit.getDefaultToolkit().getImage(
		TreeTable.class.getResource("resource/leaf_last.gif"))
	};

	public TreeTableModelAdapter(ITreeTableModel oTreeTableModel)
	{
		super();
		this.m_oTreeTableModel = oTreeTableModel;
	}
	
	public Object getValueAtRow(int nRow)
	{
		return getNodeAtRow(nRow).getValue();
	}
	
	public int getLevelAtRow(int nRow)
	{
		return getNodeAtRow(nRow).getLevel();
	}
	
	/**
	 * The hot spot is a 9x9 box at y 5, at the connector slot of the row's level; for a level-2
	 * row x runs from 1*19+5 = 24 to 33.
	 */
	public boolean pointInHotSpot(Point oPoint, int nRow)
	{
		if (nRow < 0) return false;
		
		int nCell = getNodeAtRow(nRow).getLevel() - 1;
		Rectangle oRect = new Rectangle(
			nCell * ICON_WIDTH + 5, 5, 9, 9);
		return oRect.contains(oPoint);
	}
	
	/**
	 * Slots 0 to level-2 hold ancestor lines, slot level-1 holds the node's own connector and slot
	 * level holds its icon; a level-3 node gets 4 slots, and the root gets only its icon.
	 */
	public Image getTreeNodeImage(int nRow)
	{
		TreeTableNode oNode = getNodeAtRow(nRow);
		int nLevel = oNode.getLevel();
		Image[] oImages = new Image[nLevel + 1];
		switch (nLevel)
		{
			case 0:
			break;
			case 1:
			{
				TreeTableNode oParent = (TreeTableNode)oNode.getParent();
				// Choosing the _LAST variant when the node is its parent's final child.
				boolean bLast = oParent.getIndex(oNode) == oParent.getChildCount() - 1;
				if (oNode.isLeaf())
				{
					if (bLast) oImages[nLevel - 1] = s_oImages[LEAF_LAST];
					else oImages[nLevel - 1] = s_oImages[LEAF];
				}
				else
				{
					if (oNode.isExpanded())
					{
						if (bLast) oImages[nLevel - 1] = s_oImages[EXPANDED_LAST];
						else oImages[nLevel - 1] = s_oImages[EXPANDED];
					}
					else
					{
						if (bLast) oImages[nLevel - 1] = s_oImages[COLLAPSED_LAST];
						else oImages[nLevel - 1] = s_oImages[COLLAPSED];
					}
				}
			}
			break;
			default:
			{
				TreeTableNode oParent = (TreeTableNode)oNode.getParent();
				boolean bLast = oParent.getIndex(oNode) == oParent.getChildCount() - 1;
				TreeTableNode oCurrentParent = oParent;
				// Walks up one ancestor per slot; slot x reflects whether the ancestor at level
				// x+1 is the last child of its own parent.
				for (int x = nLevel - 2; x >= 0; x--)
				{
					oParent = (TreeTableNode)oCurrentParent.getParent();
					if (oParent.getIndex(oCurrentParent) == oParent.getChildCount() - 1)
					{
						oImages[x] = s_oImages[ANCESTOR_LAST];
					}
					else
					{
						oImages[x] = s_oImages[ANCESTOR];
					}
					oCurrentParent = (TreeTableNode)oCurrentParent.getParent();
				}
				
				if (oNode.isLeaf())
				{
					if (bLast) oImages[nLevel - 1] = s_oImages[LEAF_LAST];
					else oImages[nLevel - 1] = s_oImages[LEAF];
				}
				else
				{
					if (oNode.isExpanded())
					{
						if (bLast) oImages[nLevel - 1] = s_oImages[EXPANDED_LAST];
						else oImages[nLevel - 1] = s_oImages[EXPANDED];
					}
					else
					{
						if (bLast) oImages[nLevel - 1] = s_oImages[COLLAPSED_LAST];
						else oImages[nLevel - 1] = s_oImages[COLLAPSED];
					}
				}
			}
		}
		
		// Falls back to the built-in leaf or folder icon when the model supplies none; an expanded
		// folder gets the open folder icon.
		ImageIcon oIcon = m_oTreeTableModel.getImageIcon(oNode.getValue());
		if (oIcon == null)
		{
			if (oNode.isLeaf())
			{
				oIcon = new ImageIcon(s_oImages[LEAF_ICON]);
			}
			else
			{
				oIcon = new ImageIcon(s_oImages[oNode.isExpanded() ? FOLDER_OPEN_ICON : FOLDER_ICON]);
			}
		}
				
		oImages[nLevel] = oIcon.getImage();
		
		return ImageUtil.glueImages(oImages, BoxLayout.X_AXIS);
	}
	
	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for a row outside the visible range;
	 * removeChildrenFromVisibleTreeTableNodeArray relies on this.
	 */
	protected TreeTableNode getNodeAtRow(int nRow)
	{
		if (m_oVisibleTreeTableNodes == null) initVisibleTreeTableNodes();
		return (TreeTableNode)m_oVisibleTreeTableNodes.elementAt(nRow);
	}
	
	/**
	 * Judged from the visible rows, not the node's flag: a branch counts as expanded only when the
	 * next row holds its first child.
	 */
	public boolean isExpanded(int nRow)
	{
		TreeTableNode oNode = getNodeAtRow(nRow);
		if (oNode.isLeaf()) return false;
		
		int nChildcount = oNode.getChildCount();
		if (nChildcount > 0 && m_oVisibleTreeTableNodes.size() > nRow + 1)
		{
			if (oNode.getChildAt(0) == m_oVisibleTreeTableNodes.elementAt(nRow + 1))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void toggle(int nRow)
	{
		if (isExpanded(nRow))
		{
			collapse(nRow);
		}
		else
		{
			expand(nRow);
		}
	}
	
	public void expand(int nRow)
	{
		TreeTableNode oNode = getNodeAtRow(nRow);
		if (oNode.isLeaf()) return;

		// Setting the flag before inserting rows lets a later re-expansion of an ancestor restore
		// this subtree through addChildrenToVisibleTreeTableNodeArray.
		oNode.setExpanded(true);
		addChildrenToVisibleTreeTableNodeArray(nRow);
		
		this.fireTableDataChanged();
	}
	
	public void refresh()
	{
		m_oVisibleTreeTableNodes = null;
		this.fireTableDataChanged();
	}
	
	/**
	 * Inserts each child right after the last inserted row and recurses into children whose flag
	 * is set, and returns the index of the last row inserted. Example: row 0 with expanded child A
	 * (two children) and child B puts A at 1, A's children at 2 and 3, B at 4, and returns 4.
	 */
	public int addChildrenToVisibleTreeTableNodeArray(int nRow)
	{
		TreeTableNode oNode = getNodeAtRow(nRow);
		if (oNode.isLeaf()) return nRow;

		int nChildCount = oNode.getChildCount();
		if (nChildCount > 0)
		{
			TreeTableNode oChild;
			for (int x = 0; x < nChildCount; x++)
			{
				oChild = (TreeTableNode)oNode.getChildAt(x);
				m_oVisibleTreeTableNodes.insertElementAt(oChild, ++nRow);
				if (oChild.isExpanded())
				{
					nRow = addChildrenToVisibleTreeTableNodeArray(nRow);
				}
			}
		}
		
		return nRow;
	}
	
	/**
	 * Descendants keep their own expanded flags, so expanding this node again brings back their
	 * open subtrees.
	 */
	public void collapse(int nRow)
	{
		TreeTableNode oNode = getNodeAtRow(nRow);
		if (oNode.isLeaf()) return;
		
		oNode.setExpanded(false);
		removeChildrenFromVisibleTreeTableNodeArray(nRow);
		
		this.fireTableDataChanged();
	}
	
	/**
	 * Removes following rows while they are deeper than this node, stopping at the first row at
	 * the same or a shallower level.
	 */
	public void removeChildrenFromVisibleTreeTableNodeArray(int nRow)
	{
		TreeTableNode oNode = getNodeAtRow(nRow);
		int nLevel = oNode.getLevel();
		if (oNode.isLeaf()) return;

		int nChildCount = oNode.getChildCount();
		if (nChildCount > 0)
		{
			TreeTableNode oChild;
			try
			{
				while ((oChild = getNodeAtRow(nRow + 1)) != null)
				{
					if (nLevel >= oChild.getLevel()) break;
					m_oVisibleTreeTableNodes.removeElementAt(nRow + 1);
				}
			}
			catch (ArrayIndexOutOfBoundsException oException){}
		}
	}
	
	/**
	 * expand(0) opens the root and fires a data-changed event; with a null model root the table
	 * has zero rows.
	 */
	protected void initVisibleTreeTableNodes()
	{
		m_oVisibleTreeTableNodes = new Vector();
		Object oRoot = m_oTreeTableModel.getRoot();
		if (oRoot != null)
		{
			m_oRoot = new TreeTableNode(oRoot, null);
			m_oVisibleTreeTableNodes.addElement(m_oRoot);
			expand(0);
		}
	}
	
	public int getColumnCount()
	{
		return m_oTreeTableModel.getColumnCount();
	}
	
	public String getColumnName(int nColumn)
	{
		return m_oTreeTableModel.getColumnName(nColumn);
	}
	
	public Class getColumnClass(int nColumn)
	{
		return m_oTreeTableModel.getColumnClass(nColumn);
	}
	
	public int getRowCount()
	{
		if (m_oVisibleTreeTableNodes == null) initVisibleTreeTableNodes();
		return m_oVisibleTreeTableNodes.size();
	}
	
	/**
	 * The row picks the node, and its model value plus the column go to the model.
	 */
	public Object getValueAt(int nRow, int nColumn)
	{
		if (m_oVisibleTreeTableNodes == null) initVisibleTreeTableNodes();
		TreeTableNode oNode = getNodeAtRow(nRow);
		return m_oTreeTableModel.getValueAt(oNode.getValue(),
			nColumn);
	}
	
	public boolean isCellEditable(int nRow, int nColumn)
	{
		if (m_oVisibleTreeTableNodes == null) initVisibleTreeTableNodes();
		TreeTableNode oNode = getNodeAtRow(nRow);
		return m_oTreeTableModel.isCellEditable(oNode.getValue(), nColumn);
	}
	
	public void setValueAt(Object oValue, int nRow, int nColumn)
	{
		if (m_oVisibleTreeTableNodes == null) initVisibleTreeTableNodes();
		TreeTableNode oNode = getNodeAtRow(nRow);
		m_oTreeTableModel.setValueAt(oValue, oNode.getValue(),
			nColumn);
	}
	
	/**
	 * Wraps one model value; its level is fixed at construction from the parent, and its children
	 * are fetched from the model once and then kept until refresh replaces the whole node tree.
	 */
	class TreeTableNode implements TreeNode
	{
		Object m_oValue;
		TreeTableNode m_oParent;
		int m_nLevel;
		boolean m_bExpanded;
		TreeTableNode[] m_oChildren;
		
		public TreeTableNode(Object oValue, TreeTableNode oParent)
		{
			m_oValue = oValue;
			m_oParent = oParent;
			if (m_oParent != null)
			{
				m_nLevel = m_oParent.getLevel() + 1;
			}
			else
			{
				m_nLevel = 0;
			}
			m_bExpanded = false;
			m_oChildren = null;
		}

		public Enumeration children() 
		{
			// Not implemented; always returns null.
			return null;
		}

		public boolean getAllowsChildren() 
		{
			if (m_oTreeTableModel.isLeaf(m_oValue)) return false;
			return true;
		}

		public TreeNode getChildAt(int nChildIndex) 
		{
			if (m_oChildren == null) initChildren();
			return m_oChildren[nChildIndex];
		}

		public int getChildCount() 
		{
			
			if (m_oChildren == null) initChildren();
			return m_oChildren.length;
		}

		/**
		 * Compares by identity, and returns -1 when the node is not one of these children.
		 */
		public int getIndex(TreeNode oNode) 
		{
			if (m_oChildren == null) initChildren();
			for (int x = 0; x < m_oChildren.length; x++)
			{
				if (oNode == m_oChildren[x]) return x;
			}
			return -1;
		}

		public TreeNode getParent() 
		{
			return m_oParent;
		}

		public boolean isLeaf() 
		{
			return m_oTreeTableModel.isLeaf(m_oValue);
		}
		
		public Object getValue() 
		{
			return m_oValue;
		}
		
		public int getLevel() 
		{
			return m_nLevel;
		}
				
		public boolean isExpanded() 
		{
			return m_bExpanded;
		}
		
		public void setExpanded(boolean bExpanded) 
		{
			m_bExpanded = bExpanded;
		}
		
		/**
		 * A leaf or a branch with no children gets an empty array, so later calls use the cache
		 * instead of asking the model again.
		 */
		private void initChildren()
		{
			if (isLeaf())
			{
				m_oChildren = new TreeTableNode[0];
				return;
			}
			
			int nChildCount = m_oTreeTableModel.getChildCount(m_oValue);
			if (nChildCount == 0)
			{
				m_oChildren = new TreeTableNode[0];
				return;
			}
			
			m_oChildren = new TreeTableNode[nChildCount];
			for (int x = 0; x < nChildCount; x++)
			{
				Object oValue = m_oTreeTableModel.getChild(m_oValue, x);
				m_oChildren[x] = new TreeTableNode(
					oValue, this);
			}
		}
	}
}
