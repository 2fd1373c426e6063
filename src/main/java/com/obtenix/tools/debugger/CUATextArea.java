/*
 * Text area that rebinds a fixed set of common editing keys in its keymap. The keys cover caret
 * movement and selection, word jumps, clipboard on both Ctrl+C/V/X and Ctrl/Shift+Insert with
 * Shift+Delete, undo and redo, tab insertion and Escape. The constructor loads CUAKeyBindings into
 * the component's keymap and resolves each action name against getActions. getActions adds
 * DefaultEditorKitExt.extendedActions to the inherited actions.
 */
package com.obtenix.tools.debugger;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.JTextComponent.KeyBinding;
import javax.swing.text.TextAction;

/**
 * Text component that implements common CUA behavior.
 * Extension of ScrollableTextArea with CUA binding / action overrides.
 * Action extensions in DefaultEditorKitExt.
 */
public class CUATextArea extends ScrollableTextArea {
  /**
   * Each binding holds an action name rather than an action. Names such as "fixed-page-up",
   * "Undo", "Redo" and "selection-off" take effect only if some entry of getActions carries that
   * name, because loadKeymap skips bindings whose name matches no action. Modifier masks are added
   * together, so CTRL_MASK+SHIFT_MASK means both keys held. The tab entry is a typed-key stroke,
   * so insertContentAction receives the typed tab character.
   */
  public static KeyBinding[] CUAKeyBindings = {

                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0),DefaultEditorKit.deletePrevCharAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),DefaultEditorKit.deleteNextCharAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME,0),DefaultEditorKit.beginLineAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END,0),DefaultEditorKit.endLineAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME,ActionEvent.CTRL_MASK),DefaultEditorKit.beginAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END,ActionEvent.CTRL_MASK),DefaultEditorKit.endAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME,ActionEvent.SHIFT_MASK),DefaultEditorKit.selectionBeginLineAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END,ActionEvent.SHIFT_MASK),DefaultEditorKit.selectionEndLineAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0),DefaultEditorKit.forwardAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0),DefaultEditorKit.backwardAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,ActionEvent.SHIFT_MASK),DefaultEditorKit.selectionForwardAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,ActionEvent.SHIFT_MASK),DefaultEditorKit.selectionBackwardAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,ActionEvent.CTRL_MASK),DefaultEditorKit.nextWordAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,ActionEvent.CTRL_MASK),DefaultEditorKit.previousWordAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,ActionEvent.CTRL_MASK+ActionEvent.SHIFT_MASK),DefaultEditorKit.selectionNextWordAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,ActionEvent.CTRL_MASK+ActionEvent.SHIFT_MASK),DefaultEditorKit.selectionPreviousWordAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0),DefaultEditorKit.upAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0),DefaultEditorKit.downAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_UP,ActionEvent.SHIFT_MASK),DefaultEditorKit.selectionUpAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,ActionEvent.SHIFT_MASK),DefaultEditorKit.selectionDownAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,0),"fixed-page-up"),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,0),"fixed-page-down"),

                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK),DefaultEditorKit.copyAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK),DefaultEditorKit.pasteAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK),DefaultEditorKit.cutAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK),"Undo"),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK),"Redo"),

                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ActionEvent.CTRL_MASK),DefaultEditorKit.copyAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ActionEvent.SHIFT_MASK),DefaultEditorKit.pasteAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, ActionEvent.SHIFT_MASK),DefaultEditorKit.cutAction),
                      new KeyBinding(KeyStroke.getKeyStroke('\t'),DefaultEditorKit.insertContentAction),
                      new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),"selection-off")};

  /**
   * Creates this object with the passed in scrollPaneOwner.
   * @param scrollPaneOwner the owner of this TextArea who will be the parent ScrollPane.
   */
  CUATextArea( IScrollPaneOwner scrollPaneOwner ) {
    super( scrollPaneOwner );
    // Listed keystrokes are rebound in the current keymap, and keys not listed keep their existing
    // bindings. getActions can run this early because it uses only a static field and the
    // superclass.
    JTextComponent.loadKeymap( this.getKeymap(), CUAKeyBindings, getActions() );
  }

  /**
   * augmentList gives the second list precedence when two actions share a name. The inherited
   * actions from super.getActions therefore override same-named entries of extendedActions, which
   * only contributes actions the superclass lacks.
   */
  public Action[] getActions() {
    return TextAction.augmentList( DefaultEditorKitExt.extendedActions, super.getActions() );
  }
}
