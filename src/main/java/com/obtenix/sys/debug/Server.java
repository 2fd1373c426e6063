/*
 * Runs the debug agent's socket side. startServer opens a listener on Debug.s_port, starts this
 * class as a low-priority daemon thread, and blocks until native init0 has run. The thread accepts
 * one front-end connection and reads a host string and a port string from it. It then connects
 * back to the front end's address on that port, and passes both connections' file descriptors to
 * native code, which handles the debugger commands.
 */
package com.obtenix.sys.debug;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Server extends Thread
{
    private static ServerSocket s_connectionServer;
    public  Connection m_fe, m_eh;
    public  boolean stop;
    private static final boolean trace_io = false;
    private native static void init0();
    private native static void connected(FileDescriptor efd, FileDescriptor egfd);
    private native void handleRemoteDebuggerCommands(FileDescriptor nfd, FileDescriptor sfd);
    private boolean m_isRunning;
    /**
     * The wait is timed at 2 seconds, so the flag is rechecked even if the notify arrives before
     * the wait begins.
     */
    synchronized void waitUntilRunning()
    {
        while (!m_isRunning)
        {
            try { wait(2000L); }
            catch (InterruptedException ie) { }
        }
    }
    /** Marks this server as running and wakes a thread in waitUntilRunning().
    */
    synchronized void setIsRunning()
    {
        m_isRunning = true;
        notify();
    }
    public void run()
    {
        setName(".com.obtenix.sys.debug.Server");
        init0();
        // This is called only after init0, so startServer returns once native initialisation is
        // done.
        setIsRunning();
        try
        {
            Socket s = s_connectionServer.accept();
            s.setTcpNoDelay(true);
            m_fe = new Connection(s);
            m_fe.readString(); // the host it names is not used: the agent connects back to the front end's address
            String sport = m_fe.readString();
            int port = 0;
            // Wrapping the parse error as an IOException sends it to the same catch, which prints
            // the trace and closes m_fe.
            try{port = Integer.parseInt(sport);} catch (NumberFormatException nfe) {throw new IOException(nfe);}
            s = new Socket(s.getInetAddress(), port);
            s.setTcpNoDelay(true);
            m_eh = new Connection(s);
            connected(m_eh.getInFD(), m_eh.getOutFD());
            handleRemoteDebuggerCommands(m_fe.getInFD(), m_fe.getOutFD());
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            if (m_fe != null) m_fe.close();
        }

    }

    private static boolean s_running;

    public static void startServer()
    {
        synchronized (Server.class)
        {
            // The flag is set under the class lock, so only the first caller continues. It stays
            // true even if opening the socket fails, so a later call does not retry.
            if (s_running) return;
            s_running = true;
        }

        if (s_connectionServer != null) throw new RuntimeException();

        try
        {
            // on the loopback address (getByName(null)) unless the _debugbind property names another
            s_connectionServer = new ServerSocket(Debug.s_port, 50, InetAddress.getByName(System.getProperty("_debugbind")));
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            System.out.println("WARNING! ERROR! Cannot initialize sockets support for debug agent");
            return;
        }

        Server s = new Server();
        s.setDaemon(true);
        s.setPriority(Thread.MIN_PRIORITY);
        s.start();
        s.waitUntilRunning();
    }
}
