/*
 * Shows a vertical column of DebugRowHeader components beside a FileWindow's text, one per source
 * line, and passes mouse clicks on them to the debugger UI. The constructor fills the column with
 * rowHeaderCount headers. insertRowHeader, addRowHeader and removeRowHeader keep the column in
 * step as lines come and go, and each new header gets its own click listener. A header's
 * zero-based position in the column is its line number minus one, and both the click listener and
 * synchWithSource depend on that mapping.
 */
package com.obtenix.tools.debugger;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class DebugRowHeaderStrip extends JPanel
{
    /**
     * Passed to every new DebugRowHeader; click handling reaches the UI through
     * m_fileWindow.getDebuggerUI() instead of this field.
     */
    IDebuggerUI m_debuggerUI;
    FileWindow m_fileWindow;
    /**
     * Width and height given to every header this strip creates, including ones inserted later.
     */
    int m_rowHeaderWidth;
    int m_rowHeaderHeight;

    /************************************************************************
    *
    *   Mouse Listener Class
    *
    ************************************************************************/
    static class DebugRowHeaderMouseListener extends MouseAdapter
    {
	/**
	 * The strip whose children are searched to turn a clicked header into a row number.
	 */
	private DebugRowHeaderStrip rowHeaderStrip;

	DebugRowHeaderMouseListener (DebugRowHeaderStrip strip)
	{
            super ();
            rowHeaderStrip = strip;
	}

        public void mouseClicked (MouseEvent event)
        {
            // Stays 0 if the source is not a DebugRowHeader or is not a child of the strip, and 0
            // is still passed to the UI.
            int rowNumber = 0;
            Container cp = rowHeaderStrip;
            Object obj = event.getSource();

            if (obj instanceof DebugRowHeader)
            {
                DebugRowHeader rowHeader = (DebugRowHeader) obj;
                int i, cnt = cp.getComponentCount();

                // Linear search by identity: a click on the third child (index 2) gives row 3.
                for (i = 0; i < cnt; i++)
                {
                    if (cp.getComponent(i) == rowHeader)
                    {
                        rowNumber = i + 1;
                        break;
                    }
                }
            }

            // A right click toggles a breakpoint whatever the click count.
            if (SwingUtilities.isRightMouseButton (event))
            {
                // right mouse button was pressed
                rowHeaderStrip.m_fileWindow.getDebuggerUI().toggleBreakPoint (rowHeaderStrip.m_fileWindow.getSourceFile(), rowNumber);
            }
            else
            {
                // A single left click does nothing; only a double left click reports the row as
                // selected.
                if (event.getClickCount() == 2)
                    rowHeaderStrip.m_fileWindow.getDebuggerUI().rowHeaderSelected (rowHeaderStrip.m_fileWindow.getSourceFile(), rowNumber);
            }
        }
    }

    /************************************************************************
    *
    *   Construction
    *
    ************************************************************************/
    DebugRowHeaderStrip (IDebuggerUI debuggerUI, FileWindow rowHeaderDesigner, int rowHeaderWidth, int rowHeaderHeight, int rowHeaderCount)
    {
        int i;

        m_debuggerUI = debuggerUI;
        m_fileWindow = rowHeaderDesigner;

        m_rowHeaderWidth    = rowHeaderWidth;
        m_rowHeaderHeight   = rowHeaderHeight;

        // Y_AXIS stacks headers top to bottom in child order, so child index matches line order.
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ));
        setBackground( debuggerUI.getBackGroundColor() );
        setOpaque( true );

        // A zero or negative count leaves the strip empty.
        for (i = 0; i < rowHeaderCount; i++)
            add (createRowHeader());
    }

    /************************************************************************
    *
    *   Row Header Methods
    *
    ************************************************************************/

    public DebugRowHeader createRowHeader()
    {
        // Each header gets a new listener that points back to this strip.
        DebugRowHeader rowHeader = new DebugRowHeader( m_debuggerUI, m_rowHeaderWidth, m_rowHeaderHeight );
        rowHeader.addMouseListener( new DebugRowHeaderMouseListener (this));
        return rowHeader;
    }

    public void insertRowHeader( int index )
    {
        Component rowHeader = createRowHeader();
        // index is a zero-based child position. Inserting at k pushes later headers down one, so
        // their row numbers, which come from position, each grow by one.
        add( rowHeader, index );
        rowHeader.repaint();
    }

    public void addRowHeader()
    {
        Component rowHeader = createRowHeader();
        add( rowHeader );
        rowHeader.repaint();
    }

    public void removeRowHeader( int index )
    {
        // Indices at or past the child count are ignored; negative indices are not checked here.
        if (index >= getComponentCount())
            return;

        remove( index );
    }

    public DebugRowHeader getRowHeader (int index)
    {
        // Returns null when out of range or when the child is not a DebugRowHeader, and callers
        // check for that.
        if (index < 0 || index >= getComponentCount())
            return null;

        Component component = getComponent (index);

        if (component instanceof DebugRowHeader)
            return (DebugRowHeader) component;

        else
            return null;

    }

    /**
     * Header i shows row i+1. A header with no matching row is skipped and keeps its old state.
     */
    public void synchWithSource (DebugSourceFile sourceFile)
    {
        DebugRowHeader rowHeader;
        DebugSourceRow sourceRow;
        int i, cnt = getComponentCount();

        for (i = 0; i < cnt; i++)
        {
            rowHeader = getRowHeader (i);
            sourceRow = sourceFile.getRow (i+1);

            if (rowHeader == null || sourceRow == null)
                continue;

            rowHeader.synchWithSourceRow (sourceRow);
        }
    }
}
