/*
 * Supplies the undo and redo actions shared by editors and accepts the UndoManager those actions
 * should act on.
 */
package com.obtenix.tools.debugger;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoManager;

public interface IUndoActionSharer
{
    static public String     undoCommand = "Undo";
    static public String     redoCommand = "Redo";

    AbstractAction   getUndoAction();
    AbstractAction   getRedoAction();

    void setUndoManager (UndoManager undoMgr);
}
