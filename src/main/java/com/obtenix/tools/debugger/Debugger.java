package com.obtenix.tools.debugger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.UIManager;

/********************************************************************************
*   Displays the JMDL visual debugger main window.
********************************************************************************/
class Debugger extends JFrame
{
    private static String m_packageName = "com.obtenix.tools.debugger";
    private static ResourceBundle m_resources;
    private static ResourceBundle m_textResources;
    private static DebuggerUI m_debuggerUI;

    /********************************************************************************
    *
    *   Construction, initialization
    *
    *********************************************************************************/
    Debugger()
    {
        // instantiate the look and feel.
        try
        {
            // Any failure to set the system look and feel ends the process with status 1 before a
            // window exists.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            System.err.println("Error loading L&F: " + e);
            System.exit (1);
        }

        // prepare language sensitive resources -- strings used throughout the application
        String resources = m_packageName + ".resource.Debugger";
		try
		{
            // Both bundles are required, and a missing one exits with status 1. main reads these
            // statics, so the constructor must run before setTitle and before DebuggerUI is built.
            m_resources = ResourceBundle.getBundle (resources, Locale.getDefault());
		}
        catch (MissingResourceException e)
		{
            System.err.println(resources + ".properties file not found");
            System.exit (1);
		}

        // get text resources
        String textResources = m_packageName + ".resource.DebuggerText";
		try
		{
            m_textResources = ResourceBundle.getBundle (textResources, Locale.getDefault());
		}
        catch (MissingResourceException e)
		{
             System.err.println(textResources + ".properties file not found");
             System.exit (1);
		}
    }

    /********************************************************************************
    *
    *   Main program
    *
    *********************************************************************************/
    public static void main(  String args[] ) throws Throwable
    {
        // Plain string comparison, so "1.1.10" sorts below "1.1.2". Either way it is only a
        // warning, and startup continues.
        if( System.getProperty("java.version").compareTo("1.1.2") < 0 )
        {
            System.out.println("WARNING: Swing must be run with a 1.1.2 or higher version VM!");
        }

        // instantiate the app
        Debugger debugger = new Debugger();

        // load the title text
        debugger.setTitle( m_textResources.getString( "Title" ) );

        // set the color of the background 'pane'
        debugger.setBackground( Color.lightGray );

		// establish the window contents
        debugger.getContentPane().setLayout(new BorderLayout());

        // The UI is handed the bundles loaded by the constructor above.
        m_debuggerUI = new DebuggerUI( debugger, args, m_resources, m_textResources );
        debugger.getContentPane().add( "Center", m_debuggerUI );

        // assign the window icon, if there is one
        Image icon = m_debuggerUI.getMainImage();

        if( icon != null )
            debugger.setIconImage( icon );

        // create instance of application close handling class
        AppCloser appCloser = new AppCloser();
        // Closing the window goes through AppCloser, which lets the UI refuse the close.
        debugger.addWindowListener(appCloser);

        // activate geometry managers to determine window size
        debugger.pack();

        // set the initial size and location of the app window
        debugger.setSize( m_debuggerUI.getWindowSize() );
        // The size and location come from the UI and replace the size pack() computed. pack() is
        // still needed to make the frame displayable first.
        debugger.setLocation( m_debuggerUI.getWindowLocation() );

        // denote that pack() has been executed
        m_debuggerUI.postPack();

        // make it all appear on the screen
        debugger.show();

        // tell the UI that the window has been shown
        m_debuggerUI.postShow();
    }

    /********************************************************************************
    *
    *   Inner Classes
    *
    *********************************************************************************/
    // this class handles the task of closing the application when requested by the
    //  operating system to close the application's window.
    final protected static class AppCloser extends WindowAdapter
    {
        /********************************************************************************
        *
        *   Event methods
        *
        *********************************************************************************/
        public void windowClosing( WindowEvent we )
        {
            // Before the UI exists, closing exits at once. Afterwards the UI can return false and
            // keep the window open.
            boolean doClose = true;

            if( m_debuggerUI != null )
                doClose = m_debuggerUI.checkAppClosing();

            if( doClose )
                System.exit(0);
        }
    }
}
