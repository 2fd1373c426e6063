/*
 * Stand-in for the debuggee's remote console side: what Debug.acceptRemoteConsole and the native
 * setRemoteConsole do in the host VM, which is not available here. Like the agent it listens on the
 * loopback address, on the debug port (3331, or the one given with -port), accepts one connection from
 * com.obtenix.sys.debug.remote.Console and runs the target's main in its own VM. What the target prints
 * on System.out and System.err goes to the console as 'P' messages, one a line; each read of System.in
 * sends the tag byte 'R' with the text printed since the last line as the prompt, and reads the line
 * that the console sends back.
 *
 *   java standin.StandInConsole [-port N] target.Main [args...]
 */
package standin;

import com.obtenix.sys.debug.Connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class StandInConsole extends Connection
{
    private ByteArrayOutputStream m_pending = new ByteArrayOutputStream();

    public StandInConsole(Socket s)
    {
        super(s);
    }

    /** Sends the tag byte and the text printed since the last message. */
    synchronized void send(int tag) throws IOException
    {
        byte[] text = m_pending.toByteArray();

        m_pending.reset();
        m_out.write(tag);
        writeCount(text.length);
        writeBytes(text, text.length);
    }

    /** System.out and System.err: a 'P' message for every line (and before a count would overflow). */
    class Out extends OutputStream
    {
        public void write(int b) throws IOException
        {
            synchronized (StandInConsole.this)
            {
                m_pending.write(b);
                if (b == '\n' || m_pending.size() == 16255)
                    send('P');
            }
        }
    }

    /** System.in: asks the console for a line whenever the last one is used up. */
    class In extends InputStream
    {
        private byte[] m_line = new byte[0];
        private int m_pos;

        public int read() throws IOException
        {
            byte[] b = new byte[1];

            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        public synchronized int read(byte[] b, int off, int len) throws IOException
        {
            if (m_pos == m_line.length)
            {
                send('R');

                // Console sends the text typed, an empty string at end of input
                m_line = readString().getBytes();
                m_pos = 0;
                if (m_line.length == 0)
                    return -1;
            }
            int n = Math.min(len, m_line.length - m_pos);

            System.arraycopy(m_line, m_pos, b, off, n);
            m_pos += n;
            return n;
        }
    }

    public static void main(String[] args) throws Throwable
    {
        int port = 3331;
        int first = 0;

        if (args.length > 1 && args[0].equals("-port"))
        {
            port = Integer.parseInt(args[1]);
            first = 2;
        }

        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());

        System.out.println("Waiting for remote TTY to connect on port " + port + "...");
        Socket s = server.accept();
        server.close();
        s.setTcpNoDelay(true);
        System.out.println("Connected.");

        StandInConsole console = new StandInConsole(s);
        PrintStream out = new PrintStream(console.new Out(), true);

        System.setOut(out);
        System.setErr(out);
        System.setIn(console.new In());
        try
        {
            Class.forName(args[first]).getMethod("main", String[].class)
                .invoke(null, (Object)Arrays.copyOfRange(args, first + 1, args.length));
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
        finally
        {
            synchronized (console)
            {
                if (console.m_pending.size() > 0)
                    console.send('P');
            }
        }
    }
}
