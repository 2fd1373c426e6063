/*
 * Internal frame that shows one debugger source file in a FileTextArea inside a JScrollPane, with
 * an optional row header strip beside it. loadSourceFile replaces the editor's document with the
 * file's text. findText searches that text forward from the caret, and highlightText scrolls to
 * the match and selects it. As an IEditSharer, the frame forwards row insertions and deletions to
 * the header strip, so createRowHeaders must run before those calls. getUndoManager likewise needs
 * setUndoListener to have been called.
 */
package com.obtenix.tools.debugger;

import java.awt.Font;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

class FileWindow extends JInternalFrame implements IScrollPaneOwner, IEditSharer
{
    IDebuggerUI         m_debuggerUI;
    DebugSourceFile     m_sourceFile;
    IUndoActionSharer   m_undoSharer;
    IFileInfoDisplayer  m_fiDisplayer;
    FileTextArea        m_editor;
    JScrollPane         m_scroller;
    String              m_path;

    // ---- we will need to keep track of edits to synchronize the row header strip ---
    DebugRowHeaderStrip m_rowHeaderStrip;
    JMenuItem           m_menuItem;
    DocumentUndoableEditListener    m_undoListener;
    DocumentChangeListener          m_docListener;

    FileWindow (IDebuggerUI debuggerUI, int count, IUndoActionSharer undoSharer, IFileInfoDisplayer fiDisplayer, boolean isOffScreenBuffered)
    {
        super();

        m_debuggerUI = debuggerUI;
        m_undoSharer = undoSharer;
        m_fiDisplayer = fiDisplayer;

        //---- create the scroller ---
        m_scroller = new JScrollPane ();
        // The caller's off-screen buffering choice decides whether the viewport keeps a backing
        // store for scrolling.
        m_scroller.getViewport ().setBackingStoreEnabled (isOffScreenBuffered);

        // ---- set the editor up. ---
        setEditor (createEditor (debuggerUI, m_undoSharer, m_fiDisplayer));

        // ---- set the size. ---
        setClosable (true);
        setMaximizable (true);
        setIconifiable (true);
        setResizable (true);
        // Staggers new frames 20 pixels apart, repeating every 8: count 10 gives 10 % 8 = 2 and a
        // position of (40, 40).
        setBounds (20 * (count % 8), 20 * (count % 8), 620, 400);

        // ---- set the window content.
        setContentPane (m_scroller);
    }

    public IDebuggerUI getDebuggerUI ()
    {
        return m_debuggerUI;
    }

    public FileTextArea createEditor
    (
    IDebuggerUI     debuggerUI,
    IUndoActionSharer   undoSharer,
    IFileInfoDisplayer  fiDisplayer
    )
    {
        // ---- set editor here ---
        FileTextArea    editor = new FileTextArea (this, debuggerUI, undoSharer, fiDisplayer);
        // A monospaced font keeps FileTextArea's pixel-to-row/column arithmetic aligned with
        // actual characters.
        editor.setFont (new Font ("Courier", Font.PLAIN, 12));
        return editor;
    }

    public void setEditor (FileTextArea editor)
    {
        // ---- set up the text area
        m_editor = editor;
        m_scroller.getViewport ().add (m_editor);
    }

    public FileTextArea getEditor ()
    {
        return m_editor;
    }

    public JScrollPane getScrollPane()
    {
        return m_scroller;
    }

    public void setUndoListener (DocumentUndoableEditListener listener)
    {
        m_undoListener = listener;
    }

    public DocumentUndoableEditListener getUndoListener ()
    {
        return m_undoListener;
    }

    public void setDocumentListener (DocumentChangeListener listener)
    {
        m_docListener = listener;
    }

    public DocumentChangeListener getDocumentListener ()
    {
        return m_docListener;
    }

    /**
     * setUndoListener must have been called first; otherwise m_undoListener is null and this
     * throws NullPointerException.
     */
    public UndoManager getUndoManager ()
    {
        return m_undoListener.getUndoManager ();
    }

    public void setPath (String path)
    {
        m_path = path;
    }

    public String getPath ()
    {
        return m_path;
    }

    public void setCaretPosition (int position)
    {
        m_editor.setCaretPosition (position);
    }

    public DebugSourceFile getSourceFile()
    {
        return m_sourceFile;
    }

    public void setSourceFile (DebugSourceFile df)
    {
        m_sourceFile = df;
    }

    /**
     * Listeners attached to the previous document stay with it, so only listeners added to the new
     * PlainDocument see later edits. The editor is detached from the viewport while the text is
     * inserted and is re-added afterwards.
     */
    public void loadSourceFile (DebugSourceFile df)
    {
        m_sourceFile = df;

        // ---- clear the current text from the screen. ---
        getEditor ().setDocument (new PlainDocument ());
        getScrollPane ().getViewport ().remove (getEditor ());

        // ---- load that text back ----
        try
        {
            // AbstractDocument ignores a null or empty string, so a file without text leaves the
            // document empty.
            getEditor ().getDocument ().insertString (0, df.getText (), null);
        }
        catch (BadLocationException ble)
        {
            System.err.println (ble.getMessage ());
        }

        // ---- put the editor back ----
        getScrollPane ().getViewport ().add (getEditor ());
        getScrollPane ().getHorizontalScrollBar ().validate ();
    }

    /**
     * The strip takes the editor's row height so each header lines up with a text row; invalidate,
     * validate and repaint make the scroll pane lay out and draw the new header at once.
     */
    public void createRowHeaders (int rows)
    {
        // ---- create the row header strip ---
        m_rowHeaderStrip = new DebugRowHeaderStrip (m_debuggerUI, this, 15, getEditor ().getRowHeight (), rows);
        getScrollPane ().setRowHeaderView (m_rowHeaderStrip);
        getScrollPane ().invalidate ();
        getScrollPane ().validate ();
        getScrollPane ().repaint ();
    }

    public DebugRowHeaderStrip getRowHeaderStrip()
    {
        return m_rowHeaderStrip;
    }

    /**
     * The caret is first set to start only to learn its row. setCaretAtRowAndColumn then scrolls
     * that row into view but moves the caret to column 1, so the caret is reset to start before
     * being extended to start + length to select the text.
     */
    public void highlightText
    (
    int start,
    int length
    )
    {
        m_editor.setCaretPosition (start);
        int row = m_editor.getCaretRow ();
        m_editor.setCaretAtRowAndColumn (row, 1);
        m_editor.setCaretPosition (start);
        m_editor.moveCaretPosition (start + length);
    }

    /**
     * Searches only when the text is non-empty, a source file with text is loaded and
     * includeHeader is true. The search runs from the caret offset to the end without wrapping.
     * After a match the caret sits at the selection's end: finding "ab" at 10 leaves it at 12, so
     * the next call finds the following occurrence. The offsets match the editor only while its
     * document holds the same text as the source file.
     */
    public boolean findText
    (
    String      textToFind,
    boolean     includeHeader,
    boolean     searchAllFiles
    )
    {
        boolean foundIt = false;
        if ((null != textToFind) && (0 != textToFind.length ()))
        {
            if ((null != m_sourceFile) && (m_sourceFile.getText () != null) && (includeHeader == true))
            {
                int index = m_sourceFile.getText ().indexOf (textToFind, m_editor.getCaretPosition ());
                if (index >= 0)
                {
                    foundIt = true;
                    highlightText (index, textToFind.length ());
                }
            }
        }
        return foundIt;
    }

    /**
     * Identical to findText; continuing past the previous match relies on the caret sitting at the
     * end of the last selection.
     */
    public boolean findTextAgain
    (
    String      textToFind,
    boolean     includeHeader,
    boolean     searchAllFiles
    )
    {
        return findText (textToFind, includeHeader, searchAllFiles);
    }

    public JMenuItem getMenuItem ()
    {
        return (m_menuItem);
    }

    public void setMenuItem (JMenuItem menuItem)
    {
        m_menuItem = menuItem;
    }

    /**
     * m_rowHeaderStrip is null until createRowHeaders runs, so row changes before that throw
     * NullPointerException.
     */
    public void rowInserted (int row)
    {
        m_rowHeaderStrip.insertRowHeader (row);
    }

    public void rowDeleted (int row)
    {
        m_rowHeaderStrip.removeRowHeader (row);
    }

    /**
     * Falls back to the debugger's multi-file pane when the frame is not currently inside a
     * desktop pane.
     */
    public JDesktopPane getDesktopPane()
    {
        JDesktopPane myPane = super.getDesktopPane ();
        if (myPane == null)
            myPane = m_debuggerUI.getMultiFilePane ();
        return (myPane);
    }

}
