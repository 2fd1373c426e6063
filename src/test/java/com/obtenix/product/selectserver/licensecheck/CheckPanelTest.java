/*
 * Tests two licence-check panels with a processor that records every call into m_calls in order.
 * For each panel, two requests are put into its row vector, row 1 is selected, and Enter or a
 * click is simulated on its table. The log then shows whether the selected request was passed on
 * and updatePanels followed. The last test writes column widths and panel size to SavedSettings,
 * through a file and back into fresh panels.
 */
package com.obtenix.product.selectserver.licensecheck;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckPanelTest
{
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  /**
   * JUnit creates a new instance for each test, so this log starts empty every time;
   * Vector.toString gives the "[a, b]" form the assertions compare.
   */
  Vector m_calls = new Vector();

  /**
   * Each check-in or check-out call logs the request and reports success; updatePanels logs the
   * string "update".
   */
  ICheckProcessor m_processor = new ICheckProcessor()
  {
    public boolean checkOutLicense( CheckOutRequest req) { m_calls.addElement( req); return true; }
    public boolean checkInLicense( CheckInRequest req) { m_calls.addElement( req); return true; }
    public void updatePanels() { m_calls.addElement( "update"); }
  };

  void enter( JTable table)
  {
    // the table's key listeners, as a key press on the focused table reaches them
    KeyListener[] listeners = table.getKeyListeners();
    for (int i = 0; i < listeners.length; i++)
      listeners[i].keyPressed( new KeyEvent( table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
  }

  /**
   * dispatchEvent delivers the click synchronously to the table's mouse listeners; count is the
   * click count, so 1 is a single click and 2 a double click.
   */
  void click( JTable table, int count)
  {
    table.dispatchEvent( new MouseEvent( table, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 20, count, false));
  }

  /** Row 1 holds req; Enter and a double click hand it on, with no row only updatePanels runs. */
  void assertPanelHandsOnSelectedRequest( JTable table, Request req)
  {
    // Row 1 is the second element of the panel's vector, so it holds req and not the first
    // request.
    table.setRowSelectionInterval( 1, 1);
    enter( table);
    assertEquals( "[" + req + ", update]", m_calls.toString());
    m_calls.clear();
    // The row is selected again before the click, so this half does not depend on what Enter did
    // to the selection.
    table.setRowSelectionInterval( 1, 1);
    click( table, 1);
    // A single click must not reach the processor at all.
    assertTrue( m_calls.isEmpty());
    click( table, 2);
    assertEquals( "[" + req + ", update]", m_calls.toString());
    m_calls.clear();
    // With nothing selected, Enter and the double click each still produce one "update", which
    // gives two entries.
    table.clearSelection();
    enter( table);
    click( table, 2);
    assertEquals( "[update, update]", m_calls.toString());
  }

  @Test
  public void checkOutPanelHandsSelectedRequestToProcessor()
  {
    CheckOutPanel panel = new CheckOutPanel( m_processor, new String[] { "Feature", "Term"});
    CheckOutRequest req = new CheckOutRequest( "f2", "p", "t2");
    // The panel's vector is its row data: row 0 is f1, and row 1 becomes req.
    panel.getVector().addElement( new CheckOutRequest( "f1", "p", "t1"));
    panel.getVector().addElement( req);
    assertPanelHandsOnSelectedRequest( panel.m_table, req);
  }

  @Test
  public void checkInPanelHandsSelectedRequestToProcessor()
  {
    CheckInPanel panel = new CheckInPanel( m_processor, new String[] { "Feature", "Lifetime"});
    CheckInRequest req = new CheckInRequest( "f2", "p", "t", "8", "20");
    panel.getVector().addElement( new CheckInRequest( "f1", "p", "t", "7", "10"));
    panel.getVector().addElement( req);
    assertPanelHandsOnSelectedRequest( panel.m_table, req);
  }

  @Test
  public void panelSettingsAreSavedAndLoaded()
  {
    SavedSettings settings = new SavedSettings();
    CheckOutPanel panel = new CheckOutPanel( m_processor, new String[] { "Feature", "Term"});
    // never laid out: the panel size is not stored
    panel.saveSettings( settings);
    assertNull( settings.getSetting( CheckOutPanel.COPanelWidth));

    // Values are stored as strings: the Feature and Term column widths, and a panel height of 90.
    settings.putSetting( CheckOutPanel.COPanelFeatureWidth, "140");
    settings.putSetting( CheckOutPanel.COPanelTermWidth, "60");
    settings.putSetting( CheckOutPanel.COPanelHeight, "90");
    panel.loadSettings( settings);
    JFrame frame = new JFrame();
    try
    {
      frame.getContentPane().add( panel);
      // pack() lays out the panel, so this save can record sizes that the first save left out.
      frame.pack();
      SavedSettings laidOut = new SavedSettings();
      panel.saveSettings( laidOut);
      String file = new File( m_folder.getRoot(), "settings").getPath();
      laidOut.saveSettings( file, "test");

      SavedSettings loaded = new SavedSettings();
      // Loading from the file keeps a key that the file does not hold, and loading a missing file
      // neither throws nor clears what is already there.
      loaded.putSetting( "other", "kept");
      loaded.loadSettings( file);
      loaded.loadSettings( file + "-missing");
      assertEquals( "kept", loaded.getSetting( "other"));
      CheckOutPanel restored = new CheckOutPanel( m_processor, new String[] { "Feature", "Term"});
      restored.loadSettings( loaded);
      // The height of 90 survives the trip through the file and back into the new panel.
      assertEquals( new Dimension( 300, 90), restored.getPreferredSize());
      assertEquals( 140, restored.m_table.getColumn( "Feature").getPreferredWidth());
      assertEquals( 60, restored.m_table.getColumn( "Term").getPreferredWidth());
      // the check-in panel shares the feature and size keys
      CheckInPanel checkIn = new CheckInPanel( m_processor, new String[] { "Feature", "Lifetime"});
      checkIn.loadSettings( loaded);
      assertEquals( 140, checkIn.m_table.getColumn( "Feature").getPreferredWidth());
      // No Lifetime width was saved, so that column keeps 50.
      assertEquals( 50, checkIn.m_table.getColumn( "Lifetime").getPreferredWidth());
    }
    finally
    {
      // Disposing in finally frees the frame even when an assertion fails.
      frame.dispose();
    }
  }
}
