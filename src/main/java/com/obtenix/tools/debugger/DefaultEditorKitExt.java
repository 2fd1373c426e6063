package com.obtenix.tools.debugger;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 *  DefaultEditorKitExt - extensions to Swing's DefaultEditorKit
 * 
 */
public class DefaultEditorKitExt extends DefaultEditorKit
{
    /**
     *  Custom action to turn off selection 
     */
    public static final String selectionOffAction = "selection-off";
    /**
     * These names differ from DefaultEditorKit's own "page-up" and "page-down", so the actions are
     * added next to the defaults rather than replacing them. The fields hide the inherited
     * constants of the same name.
     */
    public static final String pageUpAction = "fixed-page-up";
    public static final String pageDownAction = "fixed-page-down";

    /**
     * Creates a copy of the editor kit.
     * 
     * @return the copy
     * 
     */
    public Object clone()
    {
        // Returns a fresh kit; there is no instance state to copy, because the actions are static.
        return new DefaultEditorKitExt();
    }

    /**
     * Fetches the command list for the editor.  This is
     * the list of commands supported by the plugged-in
     * Document
     * 
     * @return the array of command
     */
    public Action[] getActions()
    {
        // In TextAction.augmentList the second list wins on a name clash, so a default action with
        // the same name would replace an extended one.
        return TextAction.augmentList(extendedActions, super.getActions());
    }

    // --- The Swing Actions that can be used by text components ---------------

    /* The actions added to the default editor kit */
    static final Action[] extendedActions = {
        new SelectionOffAction(selectionOffAction),
        new PageUpAction(pageUpAction),
        new PageDownAction(pageDownAction)
    };

    /**
     * 
     * Turns off selection - sets the magic caret position to null and sets the
     * caret position to the current location.
     * 
     */
    static class SelectionOffAction extends TextAction 
    {
        /**
         * Creates a new selection-off action
         * 
         * @param nm
         *            String the name of the action
         */
        SelectionOffAction(String nm) 
        {
            super(nm);
        }
        /*
         * (non-Javadoc)        
         * 
         * @see javax.swing.Action#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent event) 
        {
            JTextComponent target = getTextComponent(event);

            if (target != null) 
            {
                // Setting the caret to its own position moves the mark there too, which collapses
                // any selection. Clearing the magic position makes the next up or down key use the
                // real column.
                target.setCaretPosition(target.getCaretPosition());
                target.getCaret().setMagicCaretPosition(null);
            }
        }
    }

    static class PageUpAction extends TextAction 
    {
        /**
         * Creates a new page-up action
         * 
         * @param nm
         *            String the name of the action
         */
        PageUpAction(String nm) 
        {
            super(nm);
        }
        /*
         * (non-Javadoc)        
         * 
         * @see javax.swing.Action#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent event) 
        {
            JTextComponent target = getTextComponent(event);

            // Only ScrollableTextArea targets respond; other text components ignore the action.
            if (target != null && target instanceof ScrollableTextArea)
            {
                ScrollableTextArea textArea = (ScrollableTextArea)target;                 
                IScrollPaneOwner scrollPaneOwner = textArea.getScrollPaneOwner();
                JScrollPane scrollPane = scrollPaneOwner.getScrollPane();
                JScrollBar verticalBar = scrollPane.getVerticalScrollBar();

                // scroll up by one block
                int newVerticalBarPosition = verticalBar.getValue() - verticalBar.getBlockIncrement(-1);
                verticalBar.setValue(newVerticalBarPosition);

                // Position the caret at the top left corner of the window
                newVerticalBarPosition = verticalBar.getValue();
                // We can now position the caret - the above line changed the scroll position
                target.setCaretPosition(target.viewToModel(new Point(0,newVerticalBarPosition)));
                // Turn off selection 
                target.getCaret().setMagicCaretPosition(null);
            }
        }
    }
    
    static class PageDownAction extends TextAction 
    {
        IScrollPaneOwner m_scrollPaneOwner;

        /**
         * Creates a new page-down action
         * 
         * @param nm
         *            String the name of the action
         */
        PageDownAction(String nm) 
        {
            super(nm);
        }
        /*
         * (non-Javadoc)        
         * 
         * @see javax.swing.Action#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent event) 
        {
            JTextComponent target = getTextComponent(event);

            if (target != null && target instanceof ScrollableTextArea)
            { 
                ScrollableTextArea textArea = (ScrollableTextArea)target;
                IScrollPaneOwner scrollPaneOwner = textArea.getScrollPaneOwner();
                JScrollPane scrollPane = scrollPaneOwner.getScrollPane();
                JScrollBar verticalBar = scrollPane.getVerticalScrollBar();

                // scroll down by one block
                int newVerticalBarPosition = verticalBar.getValue() + verticalBar.getBlockIncrement(1);
                verticalBar.setValue(newVerticalBarPosition);

                // Position the caret at the top left corner of the window
                newVerticalBarPosition = verticalBar.getValue();
                // We can now position the caret - the above line changed the scroll position
                target.setCaretPosition(target.viewToModel(new Point(0,newVerticalBarPosition)));
                // Turn off selection 
                target.getCaret().setMagicCaretPosition(null);
            }
        }
    }
}
