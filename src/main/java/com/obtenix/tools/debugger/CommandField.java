package com.obtenix.tools.debugger;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/** Class that defines a command field in the debugger. Commands are executed and the text cleared. */
class CommandField extends JTextField
   {
   /** Text commands are sent through this debugger UI. */
   IDebuggerUI m_debuggerUI;
   /** Set of last commands to remember once they have been sent. Used to give access to previous commands through the up
    * arrow key. */
   Vector m_commands;
   /** Navigation index of command within the entered list. Used to navigate between commands with the up and down arrow keys.*/
   int m_navigationIndex;

   class CommandFieldListener implements ActionListener
      {
      public void actionPerformed (ActionEvent evt)
         {
         JTextField textField = (JTextField) evt.getSource();
         String command = textField.getText();
         // Pressing Enter on an empty field repeats the last command. With no history, this sends
         // the empty string and stores it.
         if (command.length() == 0)
            command = getLastCommand();

         m_debuggerUI.sendCommand (command);
         // Every sent command is appended, duplicates included, and the navigation index then
         // moves one past the new last entry.
         m_commands.addElement (command);
         setNavigationIndexToEnd();
         setText ("");
         }
      }

   /** Bindings over and above the default mappings for CommandField. */
   public static JTextComponent.KeyBinding[] CommandFieldBindings = { new JTextComponent.KeyBinding (KeyStroke.getKeyStroke
      (KeyEvent.VK_BACK_SPACE, 0), DefaultEditorKit.deletePrevCharAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_DELETE, 0), DefaultEditorKit.deleteNextCharAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_HOME, 0), DefaultEditorKit.beginAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_END, 0), DefaultEditorKit.endAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, 0), DefaultEditorKit.forwardAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_LEFT, 0), DefaultEditorKit.backwardAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_HOME, Event.CTRL_MASK), DefaultEditorKit.beginAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_END, Event.CTRL_MASK), DefaultEditorKit.endAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_HOME, Event.SHIFT_MASK),
         DefaultEditorKit.selectionBeginLineAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_END, Event.SHIFT_MASK),
         DefaultEditorKit.selectionEndLineAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, Event.SHIFT_MASK),
         DefaultEditorKit.selectionForwardAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_LEFT, Event.SHIFT_MASK),
         DefaultEditorKit.selectionBackwardAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, Event.CTRL_MASK),
         DefaultEditorKit.nextWordAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_LEFT, Event.CTRL_MASK),
         DefaultEditorKit.previousWordAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, Event.SHIFT_MASK
         | Event.CTRL_MASK), DefaultEditorKit.selectionNextWordAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_LEFT, Event.SHIFT_MASK
         | Event.CTRL_MASK), DefaultEditorKit.selectionPreviousWordAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_UP, 0), CommandField.upAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_DOWN, 0), CommandField.downAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_C, Event.CTRL_MASK), DefaultEditorKit.copyAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_V, Event.CTRL_MASK), DefaultEditorKit.pasteAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_X, Event.CTRL_MASK), DefaultEditorKit.cutAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_INSERT, Event.CTRL_MASK),
         DefaultEditorKit.copyAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_INSERT, Event.SHIFT_MASK), DefaultEditorKit.pasteAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_DELETE, Event.SHIFT_MASK), DefaultEditorKit.cutAction),
      new JTextComponent.KeyBinding (KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0), CommandField.selectionOffAction) };

   /** Name of the action that moves up the command list. */
   public static final String upAction = "commandfield-up";
   /** Name of the action that moves down the command list.  */
   public static final String downAction = "commandfield-down";
   /** Name of the action that sets the navigation index to beyond the end of the list. */
   public static final String selectionOffAction = "commandfield-selectionoff";
   /**
    * Each action carries one of the names above. The key bindings find their actions by these
    * names in the list returned by getActions.
    */
   static final Action[] extendedActions = { new SelectionOffAction (selectionOffAction), new UpAction (upAction),
      new DownAction (downAction) };

   /** Construct a command text field. */
   public CommandField (IDebuggerUI ui)
      {
      super();
      m_debuggerUI = ui;

      // Create the command buffer.
      m_commands = new Vector (10, 10);

      addActionListener (new CommandFieldListener());

      // Add the extra bindings to a keymap of this field's own, so other text fields keep theirs.
      setKeymap (addKeymap (null, getKeymap()));
      JTextComponent.loadKeymap (getKeymap(), CommandFieldBindings, getActions());
      }

   /** Adds actions specific to this field to the set of actions inherited from the JTextField. */
   public Action[] getActions()
      {
      // augmentList gives the second list precedence when names clash, so an inherited action with
      // the same name would replace the one defined here.
      return TextAction.augmentList (extendedActions, super.getActions());
      }

   /**
    * Remove the first matching command from the array of commands
    * @param command command to remove
    */
   public void removeCommand(String command)
      {
         // The method returns right after the removal, so the size cached in e is never used on
         // the shortened vector.
         for (int i = 0, e = m_commands.size(); i < e; i++)
            {
            Object entry = m_commands.elementAt (i);

            // Matching is exact and case-sensitive, and entries that are not Strings are skipped.
            if (entry instanceof String && ((String)entry).equals (command))
               {
               m_commands.removeElementAt (i);
               return;
               }
            }
      }
   /**
    * Return the most recent command.
    */
   public String getLastCommand()
      {
      // Returns the empty string when no command has been sent.
      String command = "";

      if (m_commands.size() > 0)
         {
         Object entry = m_commands.lastElement();

         if (entry instanceof String)
            command = (String) entry;
         }

      return command;
      }

   /** Return a command given its index. The index is constrained between 0 and the number of commands
    */
   public String getCommand (int index)
      {
      String command = "";

      if (m_commands.size() > 0)
         {
         // Out-of-range indexes are clamped. With 3 commands, index 5 yields the third command and
         // -2 yields the first. An empty history yields the empty string.
         if (index >= m_commands.size())
            index = m_commands.size() - 1;
         else if (index < 0)
            index = 0;

         Object entry = m_commands.elementAt (index);
         if (entry instanceof String)
            command = (String) entry;
         }

      return command;
      }

   /** Returns the current index of the command that is displayed in the text area. */
   public int getNavigationIndex()
      {
      return m_navigationIndex;
      }

   /** Set the navigation index. Values beyond the end of the command buffer move it to the end; negative values are
    * ignored. */
   public void setNavigationIndex (int value)
      {
      // The command count itself is accepted. It is the position past the last command, where a
      // new command is being typed.
      if (value > m_commands.size())
         setNavigationIndexToEnd();
      else
         if (value >= 0)
            m_navigationIndex = value;
      }

   /** Sets the navigation index to beyond the last position in the list. */
   public void setNavigationIndexToEnd()
      {
      m_navigationIndex = m_commands.size();
      }

   /** Increase the navigation index. */
   public void incrementNavigationIndex()
      {
      // Kept between 0 and the command count by setNavigationIndex, so an overshoot does not build up.
      setNavigationIndex (m_navigationIndex + 1);
      }

   /** Decrease the navigation index. */
   public void decrementNavigationIndex()
      {
      setNavigationIndex (m_navigationIndex - 1);
      }

   /** \class SelectionOffAction
    *  Action that empties the command field and moves the navigation index to beyond the commands list.
    */
   static class SelectionOffAction extends TextAction
      {
      SelectionOffAction (String name)
         {
         super (name);
         }

      /** The operation to perform as a result of this action. */
      public void actionPerformed (ActionEvent e)
         {
         JTextComponent target = getTextComponent (e);
         // Actions are shared by all fields, so the target is taken from the event and must be a
         // CommandField.
         if ((target != null) && (target instanceof CommandField))
            {
            CommandField field = (CommandField) target;
            field.setText ("");
            field.setNavigationIndexToEnd();
            }
         }
      }

   /** \class UpAction
    * Action that changes the command field to display the previous typed command.
    */
   static class UpAction extends TextAction
      {
      /**  Constructs an UpAction with the given action name. */
      UpAction (String name)
         {
         super (name);
         }

      public void actionPerformed (ActionEvent e)
         {
         JTextComponent c = getTextComponent (e);
         if ((c != null) && (c instanceof CommandField))
            {
            // With 3 commands and the index at 3 after sending, Up moves to 2 and shows the third
            // command. Further presses reach index 0 and then keep showing the first command.
            CommandField field = (CommandField) c;

            // Step one line up in the command buffer if possible.
            field.decrementNavigationIndex();

            // Get the command.
            field.setText (field.getCommand (field.getNavigationIndex()));
            }
         }
      }

   /** \class DownAction
    * Action that changes the command field to display the next typed command */
   static class DownAction extends TextAction
      {
      /**  Constructs a DownAction with the given action name. */
      DownAction (String name)
         {
         super (name);
         }

      /** Moves down a command and displays it in the command field. */
      public void actionPerformed (ActionEvent e)
         {
         JTextComponent c = getTextComponent (e);
         if ((c != null) && (c instanceof CommandField))
            {
            // Moving past the end keeps showing the last command, because getCommand clamps.
            // Escape clears the field and resets the index instead.
            CommandField field = (CommandField) c;

            // Step one line down in the command buffer if possible.
            field.incrementNavigationIndex();
            // Get the command.
            field.setText (field.getCommand (field.getNavigationIndex()));
            }
         }
      }
   }
