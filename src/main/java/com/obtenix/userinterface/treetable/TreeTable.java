/*
 * A JTable that shows an ITreeTableModel as rows. The constructor wraps the model in a
 * TreeTableModelAdapter, installs the adapter as the table model and puts a custom renderer on
 * column 0. That renderer asks the adapter for each row's node and image, then asks the tree model
 * for the cell value. Home and End select the first or last row. Right and Left, double clicks and
 * single clicks on a hot spot pass the selected row to the adapter's expand, collapse or toggle.
 * Both model fields are set once in the constructor and read by the renderer and the handlers.
 */
package com.obtenix.userinterface.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

public class TreeTable extends JTable implements ActionListener , MouseListener
{
    protected ITreeTableModel       m_oTreeTableModel;
    protected TreeTableModelAdapter m_oTreeTableModelAdapter;
    private static final String CMD_GO_TO_TOP      = "cmdGoToTop";
    private static final String CMD_GO_TO_BOTTOM   = "cmdGoToBottom";
    /**
     * These two commands begin with a space; actionPerformed compares against the same constants,
     * so they still match.
     */
    private static final String CMD_EXPAND         = " cmdExpand";
    private static final String CMD_COLLAPSE       = " cmdCollapse";
	static class TreeTableCellRenderer extends JLabel implements TableCellRenderer
    {
    	private TreeTable treeTable;

    	public TreeTableCellRenderer(TreeTable treeTable)
        {
            super();
            this.treeTable = treeTable;
        }

        /**
         * Ignores oContents and looks the cell up by row: the adapter maps iRow to a node, then
         * the tree model gives that node's value for iCol.
         */
        public Component getTableCellRendererComponent(JTable jTable , Object oContents , boolean bIsSelected , boolean bIsFocus , int iRow  , int iCol)
        {
            // Get the value of the cell
            Object oId = treeTable.m_oTreeTableModelAdapter.getValueAtRow(iRow);
            Image oImage = treeTable.m_oTreeTableModelAdapter.getTreeNodeImage(iRow);
        	Object oValue = treeTable.m_oTreeTableModel.getValueAt(oId , iCol);
            // Set the contents
        	if (oImage != null)
        	{
        		ImageIcon oImageIcon = new ImageIcon(oImage);
        		this.setIcon(oImageIcon);
        	}
        	else
        		this.setIcon(null);
            setText(oValue.toString());
            // Set the opaqueness, foreground colour and background colour
            setOpaque(true);
            // Colours are set again on every call because the shared label keeps whatever the last
            // cell left.
            if (bIsSelected)
            {
                setBackground(jTable.getSelectionBackground());
                setForeground(jTable.getSelectionForeground());
            }
            else
            {
                setBackground(jTable.getBackground());
                setForeground(jTable.getForeground());
            }
            return this;
        }
    }

    public TreeTable(ITreeTableModel oTreeTableModel)
    {
        super();
        m_oTreeTableModel = oTreeTableModel;
        // Create the table model adapter
        m_oTreeTableModelAdapter = new TreeTableModelAdapter(m_oTreeTableModel);
        super.setModel(m_oTreeTableModelAdapter);
        // Specify the user interface aspects
	    setShowGrid(false);
		setIntercellSpacing(new Dimension(0 , 0));
        // Single selection matches the handlers, which act on the one row returned by
        // getSelectedRow.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Stops column 0, which carries the tree renderer, from being dragged to another position.
        getTableHeader().setReorderingAllowed(false);
        // Install a custom cell renderer for the first column
		getColumnModel().getColumn(0).setCellRenderer(new TreeTableCellRenderer(this));
        addMouseListener(this);
        // Set the key bindings
        registerKeyboardAction(this , CMD_GO_TO_TOP 	, KeyStroke.getKeyStroke(KeyEvent.VK_HOME	  , 0) , JComponent.WHEN_FOCUSED);
        registerKeyboardAction(this , CMD_GO_TO_BOTTOM  , KeyStroke.getKeyStroke(KeyEvent.VK_END      , 0) , JComponent.WHEN_FOCUSED);
        registerKeyboardAction(this , CMD_EXPAND        , KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT    , 0) , JComponent.WHEN_FOCUSED);
        registerKeyboardAction(this , CMD_COLLAPSE      , KeyStroke.getKeyStroke(KeyEvent.VK_LEFT     , 0) , JComponent.WHEN_FOCUSED);
    }

    public ITreeTableModel getTreeTableModel()
    {
        return(m_oTreeTableModel);
    }

    public void updateAppearance()
    {
    	// Delegates to the adapter's own refresh; refresh below instead fires a full table data
    	// change so the JTable re-reads every row.
    	m_oTreeTableModelAdapter.refresh();
    	
    }
    
    public Object getNodeAtRow (int iRow)
    {
    	return null;
    }

    public void refresh()
    {
        m_oTreeTableModelAdapter.fireTableDataChanged();
    }
    public void actionPerformed(ActionEvent oActionEvent)
    {
        // Dispatches on the command string set by the key bindings in the constructor.
        if (oActionEvent.getActionCommand().equals(CMD_GO_TO_TOP) == true)
        {
            // Needs at least one row. With none, there is no top or bottom row to select.
            if (getRowCount() > 0)
                setRowSelectionInterval(0 , 0);
        }
        else if (oActionEvent.getActionCommand().equals(CMD_GO_TO_BOTTOM) == true)
        {
            // With 5 rows, selects row 4, the last index.
            if (getRowCount() > 0)
                setRowSelectionInterval(getRowCount() - 1 , getRowCount() - 1);
        }
        else if (oActionEvent.getActionCommand().equals(CMD_EXPAND) == true)
        {
        	// getSelectedRow gives -1 when no row is selected, and that value goes to the adapter
        	// unchanged.
        	int iRow = getSelectedRow();
        	m_oTreeTableModelAdapter.expand(iRow);
           }

        else if (oActionEvent.getActionCommand().equals(CMD_COLLAPSE) == true)
        {
        	int iRow = getSelectedRow();
        	m_oTreeTableModelAdapter.collapse(iRow);
         }
}

    public void mouseClicked(MouseEvent oMouseEvent)
    {
        // A double click toggles the selected row; a single click toggles it
        // only when it lands on the row's hot spot.
        if (oMouseEvent.getClickCount() == 2)
        {
        	int iRow    = this.getSelectedRow();
        	int iColumn = this.getSelectedColumn();
        	m_oTreeTableModelAdapter.toggle(iRow);
        }
        else if (oMouseEvent.getClickCount() == 1)
        {
        	int iRow    = this.getSelectedRow();
        	int iColumn = this.getSelectedColumn();
            // Turns the table-relative click point into one relative to the top of the cell: with
            // rows 16 pixels high, a click at y = 53 on row 3 (cell top 48) becomes y = 5. x is
            // left unchanged.
            Point oPoint = oMouseEvent.getPoint();
            Rectangle oRectangle = getCellRect(iRow , iColumn , false);
            oPoint.y -= oRectangle.y;
            // The adapter decides from the cell-relative point and the row whether the click hit
            // the expand or collapse spot.
            if (m_oTreeTableModelAdapter.pointInHotSpot(oPoint , iRow) == true)
            {
            	m_oTreeTableModelAdapter.toggle(iRow);
            }
        }
    }

    /**
     * The rest of the MouseListener methods are required by the interface and do nothing.
     */
    public void mousePressed(MouseEvent oMouseEvent)
    {
    }

    public void mouseReleased(MouseEvent oMouseEvent)
    {
    }

    public void mouseEntered(MouseEvent oMouseEvent)
    {
    }

    public void mouseExited(MouseEvent oMouseEvent)
    {
    }

}
