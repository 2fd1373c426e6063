package com.obtenix.product.selectserver.licensecheck;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Example: a frame with the check-out and check-in panels, filled from response text, and a log.
 * Each argument is a response ("$CO FEATURE=... TERM=..." or "$CI FEATURE=... CHECKOUTID=...
 * LIFETIME=...") or a file holding responses, one per line. Enter or a double click on a row writes
 * that request's parameters to the log; no licence server is contacted. Column widths and panel
 * sizes are kept in ~/LicenseCheckExample.properties.
 */
public class LicenseCheckExample implements ICheckProcessor
{
  static final String SETTINGS = System.getProperty( "user.home") + File.separator + "LicenseCheckExample";

  CheckOutPanel m_checkOutPanel;
  CheckInPanel  m_checkInPanel;
  LogListPanel  m_log;

  public boolean checkOutLicense( CheckOutRequest req)
  {
    m_log.addElement( "check out: " + req.getParms());
    return true;
  }

  public boolean checkInLicense( CheckInRequest req)
  {
    m_log.addElement( "check in: " + req.getParms());
    return true;
  }

  public void updatePanels()
  {
    m_checkOutPanel.refresh();
    m_checkInPanel.refresh();
    m_log.ensureLastIndexIsVisible();
  }

  public static void main( String[] args) throws Exception
  {
    LicenseCheckExample example = new LicenseCheckExample();
    SavedSettings settings = new SavedSettings();
    JFrame frame = new JFrame( "License check example");

    example.m_checkOutPanel = new CheckOutPanel( example, new String[] { "Feature", "Term"});
    example.m_checkInPanel = new CheckInPanel( example, new String[] { "Feature", "Lifetime"});
    example.m_log = new LogListPanel();
    // Each response goes to both parsers; only the one whose delimiter starts it takes requests.
    for (int i = 0; i < args.length; i++)
    {
      File file = new File( args[i]);
      String[] responses = file.isFile() ? Files.readString( file.toPath()).split( "\n") : new String[] { args[i]};
      for (int j = 0; j < responses.length; j++)
      {
        new CheckOutParmsResponse( responses[j].trim(), example.m_checkOutPanel.getVector());
        new CheckInParmsResponse( responses[j].trim(), example.m_checkInPanel.getVector());
      }
    }
    example.m_checkOutPanel.setBorder( BorderFactory.createTitledBorder( "Check out"));
    example.m_checkInPanel.setBorder( BorderFactory.createTitledBorder( "Check in"));
    example.m_log.setBorder( BorderFactory.createTitledBorder( "Log"));

    settings.loadSettings( SETTINGS);
    example.m_checkOutPanel.loadSettings( settings);
    example.m_checkInPanel.loadSettings( settings);
    SwingUtilities.invokeLater( () ->
    {
      JSplitPane panels = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, example.m_checkOutPanel, example.m_checkInPanel);
      frame.getContentPane().add( new JSplitPane( JSplitPane.VERTICAL_SPLIT, panels, example.m_log), BorderLayout.CENTER);
      frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
      frame.addWindowListener( new WindowAdapter()
      {
        public void windowClosing( WindowEvent e)
        {
          example.m_checkOutPanel.saveSettings( settings);
          example.m_checkInPanel.saveSettings( settings);
          settings.saveSettings( SETTINGS, "License check example");
        }
      });
      frame.pack();
      example.m_checkOutPanel.postPack();
      example.m_checkInPanel.postPack();
      frame.setVisible( true);
    });
  }
}
