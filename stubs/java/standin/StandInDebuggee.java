/*
 * Stand-in debuggee: plays the part of the host VM and its native debug engine (Debug, Server), which
 * are not available here. It listens on the debug port, takes one debugger client at a time and speaks
 * the debugger's wire protocol with it; the debugging work itself is handed to the JDK's Java Debug
 * Interface (jdk.jdi), which runs the target program in a child VM. Each new client connection
 * starts the target afresh.
 *
 * Usage: StandInDebuggee <target main class> [port]   (port defaults to 3331, as Debug.s_port)
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class StandInDebuggee
{
    String       m_main;
    String[]     m_sourcePaths;

    private static OutputStream s_targetIn;
    private static boolean      s_stdinClosed;

    StandInDebuggee(String main, String[] sourcePaths)
    {
        m_main = main;
        m_sourcePaths = sourcePaths;
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length < 1)
        {
            System.out.println("Usage: StandInDebuggee <target main class> [port]");
            System.exit(1);
        }
        int port = (args.length > 1) ? Integer.parseInt(args[1]) : 3331;

        // The source folders of this project that exist under the working directory
        List<String> paths = new ArrayList<String>();
        for (String dir : new String[] { "stubs/java", "examples", "src/main/java" })
        {
            File f = new File(dir).getAbsoluteFile();
            if (f.isDirectory())
                paths.add(f.getPath());
        }

        StandInDebuggee debuggee = new StandInDebuggee(args[0], paths.toArray(new String[0]));
        startStdinPump();
        debuggee.serve(new ServerSocket(port));
    }

    /*
     * Accepts one client after the other. A client first sends its host and port for the
     * event connection at once; a socket that sends nothing within a second (a failed attempt of the
     * client, which leaves it open) is dropped.
     */
    void serve(ServerSocket server) throws IOException
    {
        System.out.println("Stand-in debuggee waiting for the debugger on port " + server.getLocalPort() + "...");
        for (;;)
        {
            Socket s = server.accept();
            String host, port;
            try
            {
                s.setSoTimeout(1000);
                host = read(s.getInputStream());
                port = read(s.getInputStream());
                s.setSoTimeout(0);
            }
            catch (SocketTimeoutException ste)
            {
                host = port = null;
            }
            if (host == null || port == null)
            {
                s.close();
                continue;
            }
            s.setTcpNoDelay(true);
            new Session(this, s, host, Integer.parseInt(port.trim())).run();
        }
    }

    /*
     * Our standard input goes to the target's, so that its prompts can be answered where the
     * stand-in was started. Once our input ends, each target's input is closed at once.
     */
    static void startStdinPump()
    {
        Thread t = new Thread("stdin")
        {
            public void run()
            {
                byte[] b = new byte[1024];
                int n;
                try
                {
                    while ((n = System.in.read(b)) > 0)
                    {
                        OutputStream out = s_targetIn;
                        if (out != null)
                        {
                            try { out.write(b, 0, n); out.flush(); } catch (IOException ioe) { }
                        }
                    }
                }
                catch (IOException ioe)
                {
                }
                synchronized (StandInDebuggee.class)
                {
                    s_stdinClosed = true;
                    setTargetInput(s_targetIn);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    static synchronized void setTargetInput(OutputStream in)
    {
        s_targetIn = in;
        if (s_stdinClosed && in != null)
            try { in.close(); } catch (IOException ioe) { }
    }

    /* Copies the target's output to ours. */
    static void pump(final InputStream in, final OutputStream out)
    {
        Thread t = new Thread("target output")
        {
            public void run()
            {
                byte[] b = new byte[1024];
                int n;
                try
                {
                    while ((n = in.read(b)) > 0)
                    {
                        out.write(b, 0, n);
                        out.flush();
                    }
                }
                catch (IOException ioe)
                {
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    //--------------------------------------------------------------------------
    // framing, as com.obtenix.sys.debug.Connection reads and writes it: a count in base 127 in
    // two bytes, then the bytes of the string

    /** Returns null at the end of the stream. */
    static String read(InputStream in) throws IOException
    {
        int b0 = in.read();
        int b1 = in.read();
        if (b0 < 0 || b1 < 0)
            return null;
        byte[] bytes = new byte[127 * (byte) b0 + (byte) b1];
        new DataInputStream(in).readFully(bytes);
        return new String(bytes);
    }

    static void write(OutputStream out, String s) throws IOException
    {
        byte[] bytes = s.getBytes();
        byte[] frame = new byte[bytes.length + 2];
        frame[0] = (byte) (bytes.length / 127);
        frame[1] = (byte) (bytes.length % 127);
        System.arraycopy(bytes, 0, frame, 2, bytes.length);
        out.write(frame);
        out.flush();
    }
}
