/*
 * Builds one horizontal row from the given header, then a label using the list's font and
 * background, then glue. The accessors find the header and label again by child positions 0 and 1,
 * so the order of the add calls matters.
 */
package com.obtenix.tools.debugger;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/** A row in the call stack panel: a row header followed by a text label. */
public class CallStackRow extends JPanel
   {
   public CallStackRow (JList listBox, DebugRowHeader indicator, String text)
      {
      setOpaque (true);
      setBackground (listBox.getBackground());
      setLayout (new BoxLayout (this, BoxLayout.X_AXIS));

      add (indicator);

      JLabel textLabel;
      textLabel = new JLabel (text);
      textLabel.setOpaque (true);
      textLabel.setBackground (listBox.getBackground());
      textLabel.setFont (listBox.getFont());
      add (textLabel);
      // The glue keeps the header and label packed at the left. It also makes this the third
      // child, which the count check in getRowHeader relies on.
      add (Box.createGlue());
      }

   public DebugRowHeader getRowHeader()
      {
      DebugRowHeader header = null;

      if (getComponentCount() > 2)
         {
         Component comp = getComponent(0);

         if (comp instanceof DebugRowHeader)
            header = (DebugRowHeader) comp;
         }

      return header;
      }

   public JLabel getLabel()
      {
      JLabel label = null;

      if (getComponentCount() >= 2)
         {
         Component comp = getComponent(1);

         if (comp instanceof JLabel)
            label = (JLabel) comp;
         }

      return label;
      }

   /**
    * Does nothing if position 1 holds no JLabel.
    */
   public void setText (String text)
      {
      JLabel label = getLabel();

      if (label != null)
         label.setText (text);
      }
   }
