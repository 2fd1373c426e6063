/*
 * Non-modal dialog hosting an information panel that a per-dialog keystroke can dismiss. The
 * keystroke text is looked up as a resource string under the given key and parsed by
 * KeyStroke.getKeyStroke. The key listener is added only when that string exists. Pressing the
 * matching key marks the panel closed and disposes the dialog.
 */
package com.obtenix.tools.debugger;

import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class InformationDialog extends JDialog
{
    IInformationPanel       m_panel;
    KeyStroke               m_accelerator;

    static class InformationDialogKeyListener extends KeyAdapter
    {
        private InformationDialog      dialog;

        public InformationDialogKeyListener
        (
        InformationDialog      dialog
        )
        {
            this.dialog = dialog;
        }

        //--------------------------------------------------------------------------------------
        // Invoked when a key has been pressed
        //--------------------------------------------------------------------------------------
        public void keyPressed (KeyEvent e)
        {
            // m_accelerator stays null when the resource string does not parse, since getKeyStroke
            // returns null for malformed text; then no key closes the dialog.
            if (dialog.m_accelerator != null)
            {
                KeyStroke pressedKey = KeyStroke.getKeyStrokeForEvent (e);
                if  (dialog.m_accelerator.equals (pressedKey))
                {
                    // ---- get rid of the panel. ---
                    dialog.m_panel.setOpen(false);
                    dialog.dispose ();
                }
            }
        }
    }

    public InformationDialog (IDebuggerUI debuggerUI, Frame frame, String title, IInformationPanel panel, String keyToUse)
    {
        super (frame, title, false);

        m_panel = panel;

        // ---- get accelarator key for this instance to drop the panel ---
        String acceleratorString = debuggerUI.getResourceString (keyToUse);
        if (acceleratorString != null)
        {
            m_accelerator = KeyStroke.getKeyStroke (acceleratorString);
            addKeyListener (new InformationDialogKeyListener (this));
        }
    }
}
