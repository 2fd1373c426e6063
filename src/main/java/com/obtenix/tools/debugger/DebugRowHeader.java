package com.obtenix.tools.debugger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/** Custom banner displayed in front of source and disassembly rows. Maintains settings for breakpoint icon and
execution line icons and shows the state of all of them for its row. */
public class DebugRowHeader extends JComponent
   {
   /** Indicates this line was last positioned to by a goto command. */
   boolean m_gotoLine;
   /** Indicates this code has been accessed by a "examine code" command. */
   boolean m_examinedLine;
   /** Last row this header displayed. */
   DebugSourceRow m_row;

   /** Background color set in the IDebuggerUI. */
   Color m_backgroundC;
   Color m_breakPointC;
   Color m_currentLineC;
   Color m_branchLineC;
   Color m_gotoLineC;
   Color m_examinedLineC;

   /**
    * Height only sets the preferred size. All shapes are scaled from the width, so the header
    * should be at least as tall as it is wide.
    */
   DebugRowHeader (IDebuggerUI debuggerUI, int width, int height)
      {
      m_breakPointC = debuggerUI.getBreakPointColor();
      m_currentLineC	= debuggerUI.getCurrentLineColor();
      m_branchLineC = debuggerUI.getBranchLineColor();
      m_gotoLineC	= debuggerUI.getGotoLineColor();
      m_examinedLineC = debuggerUI.getExaminedLineColor();

      // Row header starts with an empty source row.
      m_row = new DebugSourceRow();

      // Create a simple component for containing the row icon indicators.
      setPreferredSize (new Dimension (width, height));

      // Set the background color to the debugger UI's background color.
      m_backgroundC = debuggerUI.getBackGroundColor();
      setBackground (m_backgroundC);
      setOpaque (true);
      }

   /**
    * Minimum and maximum both equal the preferred size, so a BoxLayout row never stretches or
    * shrinks the header.
    */
   public Dimension getMinimumSize()
      {
      return new Dimension (getPreferredSize().width, getPreferredSize().height);
      }

   public Dimension getMaximumSize()
      {
      return new Dimension (getPreferredSize().width, getPreferredSize().height);
      }

   /** Paints the area dedicated to indicators for its type of panel. */
   public void paintComponent (Graphics g)
      {
      // Draw the background color.
      g.setColor (m_backgroundC);
      g.fillRect (0, 0, getWidth(), getHeight());

      // Draw a circle if a break point has been set for this row.
      if (m_row.isBreakPointDropped())
         {
         // A dropped breakpoint takes precedence over disabled and active ones, and no circle is
         // drawn for it.
         System.out.println ("Breakpoint has been dropped");
         }
      else
         {
         if (m_row.isBreakPointDisabled())
            {
            g.setColor (m_breakPointC);
            g.drawOval (2, 3, getWidth() - 5, getWidth() - 5);
            }
         else
            {
            if (m_row.isBreakPoint())
               {
               g.setColor (m_breakPointC);
               g.fillOval (2, 3, getWidth() - 5, getWidth() - 5);
               }
            }
         }

      if (m_row.isCurrentRow())
         {
         // Right-pointing arrow scaled from the width. For width 16, the x points are 3, 8, 8, 15,
         // 8, 8, 3 and the y points are 6, 6, 2, 8, 14, 10, 10.
         int[] xArray = { 3, (getWidth()/3 + 3), (getWidth()/3 + 3), (getWidth() - 1), (getWidth()/3 + 3), (getWidth()/3 + 3), 3 };
         int[] yArray = { (getWidth()/4 + 2), (getWidth()/4 + 2), 2, (getWidth()/2), (getWidth()-2), (getWidth() -2 - getWidth()/4),
                        	(getWidth() -2 - getWidth()/4) };

         // Paint an arrow in the current line color.
         g.setColor (m_currentLineC);
         g.fillPolygon (xArray, yArray, xArray.length);
         g.setColor (Color.black);
         g.drawPolygon (xArray, yArray, xArray.length);
         }

      if (m_row.isBranchRow())
         {
         // For width 16 the triangle is (3,3), (3,13), (13,8).
         int[] xArray = { 3, 3, (getWidth()-3) };
         int[] yArray = { 3, (getWidth()-3), (getWidth()/2) };

         // Paint a triangle in the branch line color.
         g.setColor (m_branchLineC);
         g.fillPolygon (xArray, yArray, xArray.length);
         g.setColor (Color.black);
         g.drawPolygon (xArray, yArray, xArray.length);
         }

      // The goto and examined triangles share coordinates and are drawn after the branch triangle.
      // When several are set, the last one drawn shows on top.
      if (m_gotoLine)
         {
         int[] xArray = { 4, 4, (getWidth()-3) };
         int[] yArray = { 4, (getWidth()-4), (getWidth()/2) };

         // Paint a triangle in the goto line color.
         g.setColor (m_gotoLineC);
         g.fillPolygon (xArray, yArray, xArray.length);
         g.setColor (Color.black);
         g.drawPolygon (xArray, yArray, xArray.length);
         }

      if (m_examinedLine)
         {
         int[] xArray = { 4, 4, (getWidth()-3) };
         int[] yArray = { 4, (getWidth()-4), (getWidth()/2) };

         // Paint a triangle in the examined line color.
         g.setColor (m_examinedLineC);
         g.fillPolygon (xArray, yArray, xArray.length);
         g.setColor (Color.black);
         g.drawPolygon (xArray, yArray, xArray.length);
         }
      }

   /**
    * Writes into the DebugSourceRow this header currently refers to. After synchWithSourceRow,
    * that is the caller's object.
    */
   public void setCurrentRow (boolean currentRow)
      { m_row.setCurrentRow (currentRow);
      repaint();
      }

   public void setBranchRow (boolean currentBranchRow)
      { m_row.setBranchRow (currentBranchRow);
      repaint();
      }

   public void setGotoLine (boolean gotoLine)
      { m_gotoLine = gotoLine;
      repaint();
      }

   public void setExaminedLine (boolean examinedLine)
      { m_examinedLine = examinedLine;
      repaint();
      }

   /** Display the state of the specified source row in this header. */
   public void synchWithSourceRow (DebugSourceRow row)
      {
      // The row is kept by reference, so later changes to it show at the next repaint.
      m_row = row;
      repaint();
      }
   }
