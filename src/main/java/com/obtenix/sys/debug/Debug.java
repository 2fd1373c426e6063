package com.obtenix.sys.debug;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ResourceBundle;

public class Debug
{
    //
    // Resource string constants
    //
    static final String s_oResourceName = "com.obtenix.sys.debug.resource.Debug";
    static ResourceBundle s_rscBundle;

    //
    // Contains the singleton instance of the Break class.
    //
    private static Break s_oBreakServer;

    //
    // Defines the port used for the remote tty.
    //
    private static final int RTTY_PORT = 3331;

    /** The Break class is the thread on which the break server registers
     * itself with the native debugging support.
    */
    static class Break extends Thread
    {
        /**
         * Registers this thread as the break server.
         */
        public void run()
        {
            registerBreakServer(this);
        }
    }

    public static native void enterDebug();

    /** Starts the Break Server as a low-priority daemon thread, once.
     */

    public static synchronized void startBreakServer()
    {
        // Already started?
        if (s_oBreakServer != null) return;

        s_oBreakServer = new Break();
        s_oBreakServer.setDaemon(true);
        s_oBreakServer.setPriority(Thread.MIN_PRIORITY);
        s_oBreakServer.start();
    }

    /** Registers the Break object for callbacks.
    */

    public static native void registerBreakServer(Break oBreakServer);

    public static native void printStackTrace();

    /** Launches a class's "main" method.
      * <p><dl>
      * <dt><b>Exceptions:</b>
      * <dd>{@link NoSuchMethodException NoSuchMethodException}
      * <dd>{@link SecurityException SecurityException}
      * </dl>
    */

    public static native void invokeMain(Class cls, String rgstrArg[])
        throws NoSuchMethodException, SecurityException;

    /** Returns a string describing the specified object.
        *
        * @param obj the object to describe.
        * @param fType flag that specifies whether to include the type of the object.
        * @param fName flag that specifies whether to include the name of the object.
        * @param fExpand flag that specifies whether to expand the object's contents.
        * @return   a string describing the object.
        */

    public static native String toString (Object obj, boolean fType, boolean fName, boolean fExpand);

    public static String toString (Object obj)
    {
        return toString(obj, true, false, false);
    }

    public static native Object parseObjectReference (String reference);

    /** Performs the required initialization by calling boot(0).
    */
    public static void init()
    {
        boot(0);
    }

    private static native void setRemoteConsole(FileDescriptor in, FileDescriptor out);
    public static int s_port = RTTY_PORT;
    private static Socket s_rsocket;
    private static ServerSocket s_rsrvr;
    private static boolean s_remoteTTY;
    private static boolean s_initialized;

    static
    {
        if (!s_initialized)
        {
            s_initialized = true;
            System.loadLibrary("com_obtenix_sys_debug");
        }
    }

    public static void acceptRemoteConsole()
    {
        if (s_remoteTTY) return;
        try
        {
            System.out.println("Waiting for remote TTY to connect on port " + s_port + "...");
            // on the loopback address (getByName(null)) unless the _debugbind property names another
            s_rsrvr = new ServerSocket(s_port, 50, InetAddress.getByName(System.getProperty("_debugbind")));
            s_rsocket = s_rsrvr.accept();
            s_rsocket.setTcpNoDelay(true);
            Connection c = new Connection(s_rsocket);
            System.out.println("Connected.");
            setRemoteConsole(c.getInFD(), c.getOutFD());
            s_remoteTTY = true;
            return;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            System.out.println("IOException - Cannot connect a remote console");
        }
    }

    public static native boolean canDebug();
    public static native void disableJIT();
    public static native void printDebugError(String str);
    static String getMessage(String s)
    {
        if (s.equals("JITDisabled"))
            return "\n"
                + "You have invoked the JMDL debugger at a time when JIT compiling is enabled.\n"
                + "JMDL debugging is not possible when JIT compiling is enabled.\n"
                + "Therefore, the debugger has disabled JIT compiling for the rest of this session.\n"
                + "\n"
                + "WARNING: The JMDL debugger may not work as expected under these conditions.\n"
                + "\n"
                + "Methods that have already been JIT compiled since the start of this session will not be debuggable.\n"
                + "\n"
                + "To prevent JIT compiling in future sessions, set the following environment variable and then restart:\n"
                + "\tset MSJ_JIT=none\n"
                + "";
        else if (s.equals("DebuggingDisabled"))
            return "The JMDL debugger cannot be used. Check that the JMDLSDK.JAR file is on the CLASSPATH.";
        else
            return s;
    }

    private static boolean s_booted;
    private static native void initNative(Object term);
    public static void boot(int flags)
    {
        if (s_booted) return;
        s_booted = true;
        initNative(new ThreadDeath());
        startBreakServer();
        String port = System.getProperty("_debugport");
        if (port != null)
            try {s_port = Integer.parseInt(port, 10);}
            catch (NumberFormatException nfe) {}
        String fs = System.getProperty("_fullscreen");
        if (fs != null && !fs.equals("0"))
        {
            Server.startServer();
        }
        else
        {
            String remote = System.getProperty("_remote");
            if (remote != null && !remote.equals("0"))
            {
                acceptRemoteConsole();
            }
        }

        if (!canDebug())
        {
            disableJIT();
            printDebugError(getMessage("JITDisabled"));
        }
        if (!canDebug())
        {
            printDebugError(getMessage("DebuggingDisabled"));
        }
    }
}
