/*
 * Text area for one debugger source file that binds the CUA keys together with the shared undo and
 * redo actions and reports the caret's position to a status displayer. Row and column are computed
 * from pixel geometry: the caret's screen location is divided by a fixed column width and row
 * height, and setCaretAtRowAndColumn goes the other way from a 1-based row and column to a
 * document offset, scrolling the row into view. The constructor must fill m_fileAreaActions before
 * loadCUAKeymap runs, because the keymap merges that array. After that, every caret move flows
 * through CaretVoyeur to the displayer.
 */
package com.obtenix.tools.debugger;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

class FileTextArea extends ScrollableTextArea
{
    IScrollPaneOwner m_scrollPaneOwner;
    IDebuggerUI     m_debuggerUI;
    IUndoActionSharer m_undoSharer;
    IFileInfoDisplayer m_fiDisplayer;

    FileTextArea (IScrollPaneOwner scrollPaneOwner, IDebuggerUI debuggerUI, IUndoActionSharer undoSharer, IFileInfoDisplayer fiDisplayer)
    {
        super (scrollPaneOwner);
        m_scrollPaneOwner = scrollPaneOwner;
        m_debuggerUI = debuggerUI;
        m_undoSharer = undoSharer;
        m_fiDisplayer = fiDisplayer;

        // Built before loadCUAKeymap on the next step, which reads this array when merging the
        // undo and redo actions into the key bindings.
        m_fileAreaActions = new Action[]
        {
            m_undoSharer.getUndoAction(),
            m_undoSharer.getRedoAction()
        };

        loadCUAKeymap ();

        // ---- give caret to the text area so it can help the status bar display. ---
        addCaretListener ( new CaretVoyeur ());

        addMouseListener (new TextAreaMouseListener (this));
    }

    public void loadCUAKeymap ()
    {
        // A new CUATextArea is made on every call only to supply its action list; augmentList
        // gives the second list precedence, so a CUA action with the same name as undo or redo
        // replaces it.
        m_cuaTextArea = new CUATextArea (m_scrollPaneOwner);

        // ---- load the CUA key bindings, with the undo/redo actions, into this keymap. ---
        JTextComponent.loadKeymap(getKeymap(), CUATextArea.CUAKeyBindings, TextAction.augmentList(m_fileAreaActions, m_cuaTextArea.getActions()));
    }

    /**
     * Always returns true, so the component accepts every point; the body records in
     * m_currElemIndex the line index under the point and repeats the element lookup only when that
     * index changes.
     */
    public boolean contains (int x, int y)
    {
        Element root = getDocument ().getDefaultRootElement();

        int pos = viewToModel (new Point (x, y));

        // Get the element containing this position
        int index = root.getElementIndex (pos);
        if (index != m_currElemIndex)
        {
            Element line = root.getElement (index);
            try
            {
                if (line.getElementCount () > 0)
                {
                    System.out.println ("Row element contains # elements:" + line.getElementCount ());
                    // Get the element containing this position
                    int i = line.getElementIndex (pos);
                    line = line.getElement(i);
                }

                int start = line.getStartOffset ();
                int length = line.getEndOffset() - start;
                getText (start, length);
            }
            catch (BadLocationException e)
            {
                System.out.println ("FileTextArea.contains() -- Got BadLocationException");
            }

            m_currElemIndex = index;
        }

        return (true);
    }

    public int getRowHeight ()
    {
        return (super.getRowHeight ());
    }

    public int getColumnWidth ()
    {
        return super.getColumnWidth ();
    }


    /**
     * Row is clamped to 1..getLineCount() and column to 1..getColumns() before converting, so
     * out-of-range requests land on the nearest edge.
     */
    public void setCaretAtRowAndColumn (int row, int column)
    {
        // ---- bounds checking ---
        if (row <= 0)
            row = 1;
        else if (row > getLineCount ())
            row = getLineCount ();

        if (column <= 0)
            column = 1;
        else if (column > getColumns ())
            column = getColumns ();

        // ---- column and row now start at 1,1 (top left). ---
        int x = (column * getColumnWidth ()) - (getColumnWidth () / 2);
        int y = (row * getRowHeight ()) - (getRowHeight () / 2);
        // viewToModel can give a negative result when no position maps, which the next step clamps
        // to offset 0.
        int position = viewToModel (new Point (x, y));

        // ---- make sure position is valid ---
        if (position < 0)
            position = 0;

        // ---- make sure point is visible. ---
        Rectangle visibleRect = getVisibleRect ();
        int bottom = visibleRect.y + visibleRect.height;
        // Only the vertical position is checked; horizontal visibility is left to the caret
        // itself.
        if ((y < visibleRect.y) || (y > bottom))
        {
            // ---- not currently visible, scroll it to a third of the way down. ----
            visibleRect.y = y - (visibleRect.height / 3);
            if (visibleRect.y < 0)
                visibleRect.y = 0;
            scrollRectToVisible (visibleRect);
        }

        setCaretPosition (position);
    }

    /**
     * After every caret move, pushes the caret's 1-based row and column to the status displayer;
     * each getter recomputes the position from the caret's pixel location.
     */
    class CaretVoyeur implements CaretListener
    {
        public CaretVoyeur()
        {
        }

        public void  caretUpdate ( CaretEvent e )
        {
            // ---- figure out the current row and column number ---
            getCaretRowAndColumn ();

            // ---- give it to the window for display in status bar. ----
            m_fiDisplayer.setLineAndColumn (getCaretRow (), getCaretColumn ());
        }
    }

    static class TextAreaMouseListener extends MouseAdapter
    {
        private FileTextArea    area;

        TextAreaMouseListener
        (
        FileTextArea         area
        )
        {
            this.area = area;
        }

        public void mouseClicked (MouseEvent e)
        {
            Point   p = e.getPoint();

            if ( e.getClickCount () == 2)
            {
            }
            else if ( SwingUtilities.isRightMouseButton (e))
            {
            }
        }
    }

    /**
     * The Point from getCaretRowAndColumn carries the row in y and the column in x.
     */
    public int getCaretRow ()
    {
        Point rowCol = getCaretRowAndColumn ();
        return rowCol.y;
    }

    public int getCaretColumn ()
    {
        Point rowCol = getCaretRowAndColumn ();
        return rowCol.x;
    }

    /**
     * Maps the caret offset to its pixel rectangle and divides by cell size, adding 1: with the
     * caret at pixel (16, 30), a column width of 8 and a row height of 15, the result is column 3,
     * row 3. If the offset has no rectangle, this yields the top-left cell. The column counts
     * characters only when every glyph is one column wide.
     */
    public Point getCaretRowAndColumn ()
    {
        int x = 1;
        int y = 1;
        int pos = getCaretPosition();

        try
        {
            Rectangle r = modelToView(pos);
            if (r != null)
            {
                Point p = r.getLocation ();
                x = p.x;
                y = p.y;
            }
        }
        catch (BadLocationException e)
        {
            // ---- fall back to the top left ---
        }

        // ---- column and row now start at 1,1 (top left). ---
        return (new Point ((x / getColumnWidth ()) + 1, (y / getRowHeight ()) + 1));
    }

    // ---------------------------------------------------------------------------------------------------------
    //  instance data
    // ---------------------------------------------------------------------------------------------------------
    int                 m_currElemIndex = -1;
    /**
     * Holds the sharer's undo and redo actions, in that order, for merging with the CUA actions in
     * loadCUAKeymap.
     */
    Action              m_fileAreaActions[];
    /**
     * Replaced on each loadCUAKeymap call and used only as a source of editor actions.
     */
    CUATextArea         m_cuaTextArea;

}
