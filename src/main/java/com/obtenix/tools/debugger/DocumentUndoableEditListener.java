/*
 * Collects each undoable edit from a document into one UndoManager and, after every edit, passes
 * that manager to the shared undo/redo owner so its actions work on this document.
 */
package com.obtenix.tools.debugger;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

class DocumentUndoableEditListener implements UndoableEditListener
{
    UndoManager m_undoMgr = new UndoManager ();
    IUndoActionSharer m_undoSharer;

    DocumentUndoableEditListener (IUndoActionSharer undoSharer)
    {
        m_undoSharer = undoSharer;
    }

    public void undoableEditHappened (UndoableEditEvent e)
    {
        m_undoMgr.addEdit(e.getEdit());
        m_undoSharer.setUndoManager(m_undoMgr);
    }

    protected UndoManager getUndoManager()
    {
        return m_undoMgr;
    }

}
