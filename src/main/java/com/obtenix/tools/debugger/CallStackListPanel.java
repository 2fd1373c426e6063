package com.obtenix.tools.debugger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * A simple list of call stack elements, with the added feature that a fixed width column on the left of the
 * list is available. This left column is intended to contain indicator images, such as the icons shown by the
 * source panel. Handles mouse clicks on and around rows.
*/
public class CallStackListPanel extends SimpleListPanel implements IInformationPanel
   {
   IDebuggerUI m_debuggerUI;
   /**
    * Width in pixels of the indicator column. Row headers are created square, with this value used
    * for both sides.
    */
   int m_rowHeaderWidth;
   boolean m_docked;
   boolean m_open;
   boolean m_shareRow;
   /**
    * Keys under which the panel's size, docking, open and row-sharing state and the floating
    * window's position are stored in DebugSettings.
    */
   static final String StackPanelWidth = "StackPanelWidth";
   static final String StackPanelHeight = "StackPanelHeight";
   static final String StackPanelDocked = "StackPanelDocked";
   static final String StackPanelOpen = "StackPanelOpen";
   static final String StackPanelShareRow = "StackPanelShareRow";
   static final String StackWindowXLoc = "StackWindowXLoc";
   static final String StackWindowYLoc = "StackWindowYLoc";

   /** Custom renderer for this list. Returns the row component itself, with a border reflecting selection and focus. */
   static class CallStackRowRenderer extends JComponent implements ListCellRenderer
      {
      private CallStackListPanel panel;
      protected Border noFocusBorder;

      CallStackRowRenderer (CallStackListPanel panel)
         { this.panel = panel;
         noFocusBorder = new EmptyBorder (1, 1, 1, 1);
         }

     /**
      * Rows are components themselves, so the list paints the CallStackRow stored as the element,
      * and only its border changes with selection or focus. An element that is not a component
      * renders as null.
      */
     public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
         {
         JComponent renderer;
         // getRow returns null for an index past the end or for an element that is not a
         // CallStackRow, and the border step is then skipped.
         renderer = panel.getRow (index);

         if (renderer != null)
            renderer.setBorder ((cellHasFocus || isSelected) ?  new LineBorder (list.getSelectionBackground()) : noFocusBorder);

         return (value instanceof Component) ? (Component) value: null;
         }
      }

   /** Handles clicks on the call stack entries. */
   static class CallStackMouseListener extends MouseAdapter
      {
      private CallStackListPanel panel;

      CallStackMouseListener (CallStackListPanel panel)
         { this.panel = panel;
         }

      public void mouseClicked (MouseEvent event)
         {
         // locationToIndex gives -1 when the list is empty, and the nearest row when the click
         // falls below the last one. The index is passed on as it is.
         int elementIndexClicked = panel.getListBox().locationToIndex (event.getPoint());

         // Handle double clicks and right clicks.
         if (event.getClickCount() == 2)
            {
            // The double-click test comes first, so a double click with the right button counts as
            // a selection, not a right click. The first click of a pair has a count of 1 and is
            // acted on only if it is a right click.
            panel.m_debuggerUI.callStackElementSelected (elementIndexClicked);
            }
         else if (SwingUtilities.isRightMouseButton (event))
            panel.m_debuggerUI.callStackElementRightClicked (elementIndexClicked);
         }
      }

   /** Construct an empty panel. */
   public CallStackListPanel (IDebuggerUI debuggerUI, int rowHeaderWidth)
      { super();

      m_debuggerUI = debuggerUI;
      m_rowHeaderWidth = rowHeaderWidth;

      // Set cell renderer and listener.
      getListBox().setCellRenderer (new CallStackRowRenderer (this));
      getListBox().addMouseListener (new CallStackMouseListener (this));
      }

/**
 * Return a panel containing the call stack row, if its element number is below the number of
 * rows.
 *  @param elementNum number of the call stack row
 *  @return a panel containing a call stack row
*/
   public CallStackRow getRow (int elementNum)
      {
      // Only the upper bound is checked, so the element number must not be negative.
      if (elementNum < getListModel().getSize())
         {
         Object elementElement = getListModel().getElementAt (elementNum);

         if (elementElement instanceof CallStackRow)
            return (CallStackRow) elementElement;
         }

      return null;
      }

   /**
    *  Create a row header of the correct type for this type of panel.
    */
   public DebugRowHeader createRowHeader()
      { return new DebugRowHeader (m_debuggerUI, m_rowHeaderWidth, m_rowHeaderWidth);
      }

   /**
    * Add an element onto the front of the current call stack.
    * */
   public void pushCall (CallStackRow exec)
      { addElementToFront (exec);
      }

   /**
    * Add a row to the front of the call stack with an empty indicator.
    */
   public void pushCall (String call)
      {
      // Each row gets its own header, square at the row header width, so indicator state is kept
      // per row.
      DebugRowHeader row = createRowHeader();

      addElementToFront (new CallStackRow (getListBox(), row, call));
      }

   /**
    * Add a row to the end of the call stack with an empty indicator.
    */
   public int addCall (String call)
      {
      DebugRowHeader row = createRowHeader();

      return addElement (new CallStackRow (getListBox(), row, call));
      }

   /**
    * Update an entry in the call stack at the specified element number
    */
   public void setCall (String call, int elt)
      {
      Object item;

      item = getElement (elt);

      // Elements that are not CallStackRow are left unchanged.
      if (item instanceof CallStackRow)
         ((CallStackRow)item).setText (call);
      }

   /**
    * Remove the top of the call stack. Elements are added to the front of the call stack, so in effect, the
    * most recent call is removed.
    * */
   public void popCall()
      { removeFirstElement();
      }

   /**
    * Set the current row indicator for a call stack element so that it can be identified in the stack.
    * @param elementNum number of the call stack element in the panel
    * @param currentElement value of the indicator
    */
   public void setCurrentCallStackElement (int elementNum, boolean currentElement)
      {
      // Element numbers past the end are ignored, as are rows without a header.
      CallStackRow callRow = getRow (elementNum);

      if (callRow != null)
         {
         DebugRowHeader header = callRow.getRowHeader();

         if (header != null)
            header.setCurrentRow (currentElement);
         }
      }

   /**
    * Set the branch row indicator for a call stack element.
    * @param elementNum number of the call stack element in the panel
    * @param currentElement value of the indicator
    */
   public void setBranchCallStackElement (int elementNum, boolean currentElement)
      {
      CallStackRow callRow = getRow (elementNum);

      if (callRow != null)
         {
         DebugRowHeader header = callRow.getRowHeader();

         if (header != null)
            header.setBranchRow (currentElement);
         }
      }

   /**
    *  Invoked by framework activities to delegate work after components have been
    *  packed in a window, but before the window is made visible on screen.
   */
   public void postPack()
      {
      }

   /**
    * Missing keys give an 80-pixel-high, 300-pixel-wide panel that is docked, open and shares its
    * row. Stored sizes must parse as integers, or new Integer throws NumberFormatException. Stored
    * flags are true only for the text "true", in any letter case.
    */
   public void loadSettings (DebugSettings settings)
      {
      Boolean defaultBool = new Boolean (true);

      Integer width = new Integer (settings.getProperty (StackPanelWidth, Integer.toString (300)));
      Integer height = new Integer (settings.getProperty (StackPanelHeight, Integer.toString (80)));

      setPreferredSize (new Dimension (width.intValue(), height.intValue()));

      m_docked = new Boolean (settings.getProperty (StackPanelDocked, defaultBool.toString())).booleanValue();
      m_open = new Boolean (settings.getProperty (StackPanelOpen, defaultBool.toString())).booleanValue();
      m_shareRow = new Boolean (settings.getProperty (StackPanelShareRow, defaultBool.toString())).booleanValue();

      // The 40 by 20 minimum applies whatever size was stored.
      setMinimumSize (new Dimension (40, 20));
      }

   public void saveSettings (DebugSettings settings)
      {
      Dimension size = getSize();

      // A zero width or height means the panel has not been laid out, so that dimension keeps its
      // previously stored value.
      if (size.width != 0)
         settings.putSetting (StackPanelWidth, Integer.toString (size.width));

      if (size.height != 0)
         settings.putSetting (StackPanelHeight, Integer.toString (size.height));

      settings.putSetting (StackPanelDocked, (new Boolean (m_docked)).toString());
      settings.putSetting (StackPanelOpen, (new Boolean (m_open)).toString());
      settings.putSetting (StackPanelShareRow, (new Boolean (m_shareRow)).toString());
      }

   public Point getLocation (DebugSettings settings)
      {
      Point location;
      // Both coordinates default to -1 when no location has been saved.
      Integer xLoc = new Integer (settings.getProperty (StackWindowXLoc, Integer.toString (-1)));
      Integer yLoc = new Integer (settings.getProperty (StackWindowYLoc, Integer.toString (-1)));
      location = new Point (xLoc.intValue(), yLoc.intValue());
      return location;
      }

   public void saveLocation (DebugSettings settings, Point p)
      {
      settings.putSetting (StackWindowXLoc, Integer.toString (p.x));
      settings.putSetting (StackWindowYLoc, Integer.toString (p.y));
      }

   public boolean isDocked()
      {
      return m_docked;
      }

   public void setDocked (boolean docked)
      {
      m_docked = docked;
      }

   public boolean isOpen()
      {
      return m_open;
      }

   public void setOpen (boolean open)
      {
      m_open = open;
      }

   public boolean canShareRow()
      {
      return m_shareRow;
      }

   public void setShareRow (boolean shareRow)
      {
      m_shareRow = shareRow;
      }

   /** Revalidates and repaints the list. */
   public void refresh()
      {
      // Calling invalidate before validate makes the list lay out again even if it was already
      // valid, so changed row text or indicators get new sizes.
      getListBox().invalidate();
      getListBox().validate();
      getListBox().repaint();
      }
   }
