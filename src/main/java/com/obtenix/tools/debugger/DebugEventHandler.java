package com.obtenix.tools.debugger;

import com.obtenix.sys.debug.Connection;
import com.obtenix.sys.debug.remote.Execute;
import com.obtenix.sys.debug.remote.Inspect;

import java.io.IOException;

/**************************************************************************//**
 * Class that continuously makes a connection with the configured host and debugs sessions.
*/
class DebugEventHandler implements Runnable
   {
   /**
    * Script last sent to the debuggee. It is null until a script is sent and again after
    * clearScript, which makes the next event send a freshly computed one.
    */
   private String m_script;

   DebugSession m_session;

   Execute m_execute;

   /** Host currently being debugged */
   String m_host;

   // Whether to trace details of connections and debugging actions.
   final boolean trace_io = false;

   /** Whether this is currently connected to debug a host. */
   boolean m_connected;
   /** Number of times this handler has connected to a host. */
   int m_numConnections;

   /** Construct an event handler for the specified host, parameterized by the debugging session. */
   DebugEventHandler (DebugSession session, String host)
      {
      m_session= session;
      m_host = host;
      }

   /** Get the associated connection. */
   public synchronized Execute getExecute()
      { return m_execute;
      }

   /** Get the connection status. */
   public boolean isConnected()
      { return m_connected;
      }

   /**
    * Compute the script and send it to the debuggee.
    */
   private synchronized void setScript()
      { m_execute.doScript (m_script = m_session.computeScript());
      }

   synchronized void clearScript()
      { m_script = null;
      }

   /**
    * Both the Inspect and the Execute are closed through Connection, so each must implement it.
    */
   public synchronized void disconnect()
      {
      ((Connection) m_session.getInspect()).close();

      ((Connection)m_execute).close();
      }

   /** Connect to the debugging target. */
   public void connect() throws IOException
      {
      // The Inspect connects to the host first. The Execute is then bound to it, and source paths
      // are requested only once both exist. If the Execute fails, the Inspect is closed before the
      // next attempt makes a new one.
      m_session.setInspect (new Inspect());
      m_session.getInspect().connect (m_host);

      m_execute = new Execute();
      try
         {
         m_execute.accept (m_session.getInspect());
         }
      catch (IOException ex)
         {
         ((Connection) m_session.getInspect()).close();
         throw ex;
         }
      m_session.getSourcePaths();
      }

   /**
    * Message Handler Thread
    */
   public void run()
      {
      String msg = "<< " + m_session.m_debuggerUI.getResourceString ("WaitingForConnection") + " >>";

      // Connect for the first time.
      m_connected = false;
      m_session.showOutput (msg);
      // Loops for the life of the thread, reconnecting to the same host after each session ends.
      for (;;)
         {
         try
            {
            // A failed connect is retried at once, without the pause used after a session.
            connect();
            }
         catch (IOException ex)
            {
            // Ignore, and try again.
            continue;
            }

         m_connected = true;
         // The counter is incremented before events are handled, so connected() sees 1 during the
         // first session.
         m_numConnections++;
         handleEvents();
         disconnect();
         m_connected = false;

         // Turn various debugger features back off, reflecting being disconnected and waiting for a connection.
         m_session.exited();
         m_session.running (false);
         m_session.showOutput (msg);

         // Wait a little while before reconnecting.
         try
            {
            // An interrupt only shortens the pause, and the loop goes on.
            Thread.sleep (500*4);  // 2 seconds.
            }
         catch (InterruptedException ix)
            {
            }
         }
      }  // Make another connection to the same host and continue debugging.

   public void handleEvents()
      {
      boolean done = false;
      boolean show = false;

      // The loop ends on the exit event or when waitForEvent throws IOException. run then
      // disconnects.
      while (!done)
         {
         try
            {
            Execute.Event evt = m_execute.waitForEvent();
            // An event of unknown type comes back as null and is skipped.
            if (evt == null)
               continue;
            // The running state is updated for every event, before any type-specific handling.
            m_session.running (evt.m_isRunning);

            switch (evt.m_type)
               {
               case Execute.COMMAND:   // Messages from the debuggee end up here.
                  {
                  m_session.showOutput (evt.m_details);
                  show = true;
                  }
               // continue leaves the switch and restarts the loop, so these event types skip
               // source synchronisation and script handling below.
               continue;

               case Execute.EXIT:   // The debuggee has exited.
                  {
                  m_session.showOutput ("<< " + m_session.m_debuggerUI.getResourceString ("ExitedMsg") + " >>");
                  done = true;
                  }
               continue;

               case Execute.APPLIED:   // A request for a breakpoint in the debuggee.
                  {
                  m_session.breakPointApplied (evt.m_method);
                  }
               continue;

               case Execute.RUNNING:
                  {
                  // Nothing more to do. The isRunning status was captured above.
                  }
               continue;
               }

            // After output has been shown, refresh the source paths and breakpoints.
            if (show)
               {
               m_session.getSourcePaths();
               if (evt.m_method != null)
                  m_session.synchSource (evt.m_method);
               m_session.updateBPs();
               show = false;
               }
            else if (evt.m_method != null)
               m_session.synchSource (evt.m_method);

            switch (evt.m_type)
               {
               case Execute.START:   // Connected.
                  {
                  m_session.showOutput ("<< " + m_session.m_debuggerUI.getResourceString ("ConnectedMsg") + " >>");

                  // Enable debugging options if this is the first connection, or to resume debugging.
                  m_session.connected (m_numConnections == 1);
                  }
               break;

               case Execute.BREAK:   // Stopped at a breakpoint.
                  {
                  m_session.breakPointActivated (evt.m_method);
                  }
               break;

               case Execute.INTERRUPT:   // Interrupted.
                  {
                  m_session.showOutput ("<< " + m_session.m_debuggerUI.getResourceString ("InterruptedMsg") + " >>");
                  }
               break;

               case Execute.EXCEPTION:   // Exception.
                  {
                  m_session.showOutput ("<< " + m_session.m_debuggerUI.getResourceString ("ExceptionMsg") + " " + evt.m_details + " >>");
                  }
               break;
               }
            // Process the event's script if a script is active; otherwise send the current script to the debuggee.
            if (m_script != null && evt.m_script != null)
               m_session.processScript (evt.m_script, evt);
            else
               setScript();
            }
         catch (IOException ex)
            {
            done = true;
            }
         }
      }
   }
