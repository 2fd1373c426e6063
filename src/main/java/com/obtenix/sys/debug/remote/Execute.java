/*
 * Manages the event channel to the debuggee. accept advertises this host's address and PORT over
 * an existing Inspect connection, then waits for the debuggee to connect to a listening socket.
 * That listening socket is created once and kept for later reconnections. The do methods send
 * short text commands through writeStringX. waitForEvent reads one length-prefixed message and
 * decodes its first byte using the character constants. Decoded stop events share static thread-id
 * and method-call objects.
 */
package com.obtenix.sys.debug.remote;

import com.obtenix.sys.debug.Connection;
import com.obtenix.sys.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.StringTokenizer;

/**
 * The 'thread' of control in the debuggee
 */
public class Execute extends Connection
{
    final static boolean trace_io = false;
    
    /**
     * Port for the debuggee's incoming event connection; it is also sent as text in accept.
     */
    public static final int PORT = 3332;

    /*
     * Command ids
     */
    public static final int RUNNING   = 'R';
    public static final int INTERRUPT = 'I';
    public static final int STEP      = 'S';
    public static final int BREAK     = 'B';
    public static final int APPLIED   = 'A';
    public static final int EXCEPTION = 'X';
    /**
     * SYNCH and SCRIPT messages are decoded like stop events, with a thread id and a method call.
     */
    public static final int SYNCH     = '=';
    public static final int EXIT      = '-';
    public static final int COMMAND   = '!';
    public static final int SCRIPT    = '|';
    public static final int START     = '0';

    //
    // Send our address and port over the Inspect connection, then
    // accept the incoming connection
    //
    private static ServerSocket s_server = null;
    /**
     * Sends the address and port as two separate strings in that order, then blocks until the
     * debuggee connects.
     */
    public void accept(Connection i) throws IOException
    {
        if (s_server == null)
        {
            s_server = new ServerSocket(PORT);
        }

        i.writeString(m_localhost.getHostAddress());
        i.writeString(Integer.toString(PORT));

        setSocket(s_server.accept());
    }

    /**
     * One decoded message. m_tid and m_method point at shared static objects that the next stop
     * event overwrites, so read them before calling waitForEvent again.
     */
    public static class Event
    {
        public int     m_type;
        public boolean m_isRunning;
        public Inspect.ThreadID m_tid;
        public Inspect.MethodCall m_method;
        public String            m_details;
        public StringTokenizer   m_script;

        Event(int ec , boolean isRunning)
        {
            m_type      = ec;
            m_isRunning = isRunning;
        }
    }

    /*
     * The following commands are intended to only be called from the
     * event loop thread -- they make no attempt to holds locks.
     */
    public void doContinue()
    {
        writeStringX("g");
    }
    public void doStepOver()
    {
        writeStringX("so");
    }
    public void doStepInto()
    {
        writeStringX("si");
    }
    public void doStepIntoAll()
    {
        writeStringX("sa");
    }
    public void doStepFrom()
    {
        writeStringX("sf");
    }
    /**
     * The "| " prefix uses the same character as the SCRIPT event id.
     */
    public void doScript(String s)
    {
        writeStringX("| " + s);
    }
    public void doExit()
    {
        writeStringX("$x");
    }
    public void doCallstackSet(int i)
    {
        writeStringX("k " + i);
    }
    public void doThreadSet(String ts)
    {
        writeStringX("t " + ts);
    }
    public void doCommand(String cmd)
    {
        writeStringX("! " + cmd);
    }

    /*
     * Shared buffer and reused event data
     */
    private static final int NBUF    = 1024;
    /**
     * Static and shared by all instances; the comment above restricts callers to the event loop
     * thread.
     */
    private static byte[] s_ebuf     = new byte[NBUF];
    /**
     * RUNNING events carry no data, so the same preallocated instance is returned each time.
     */
    private static Event s_runningEvent=new Event(RUNNING, true);
    private static Inspect.MethodCall s_methodCall;
    private static Inspect.ThreadID s_tid;
    
    static
    {
        s_methodCall = new Inspect.MethodCall();
        s_tid        = new Inspect.ThreadID();
    }

    /*
     * Wait until an event occurs in the Execute -- this is only called
     * from the FE event loop
     */
    public Event waitForEvent() throws IOException
    {
        byte[]      buf;
        // n counts the bytes that follow, including the type byte; anything below 1 cannot hold a
        // type.
        int         n = readCount();

        if (n < 1)
        {
            throw new IOException("Invalid event length: " + n);
        }
        
        //
        // Reuse the shared buffer when the event fits into it
        //
        buf = s_ebuf;

        // For example, n = 2500 is read in chunks of 1024, 1024 and 452 through s_ebuf, and buf
        // becomes a new 2500-byte array.
        if (n > NBUF)
        {
            //
            // The event is too big for the shared buffer -- collect it
            // piece by piece so storage grows only with the data received
            //
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(NBUF);

            for (int left = n; left > 0; )
            {
                int k = Math.min(left, NBUF);

                readBytes(s_ebuf, k);
                bytes.write(s_ebuf, 0, k);

                left -= k;
            }

            buf = bytes.toByteArray();
        }
        else
        {
            readBytes(buf, n);
        }
        
        switch(buf[0])
        {
            case STEP:
            case BREAK:
            case APPLIED:
            case EXCEPTION:
            case SYNCH:
            case START:
            case SCRIPT:
            case INTERRUPT:
            {
                Event e = new Event(buf[0], false);

                // Text starts after the type byte and the one byte that follows it, and is split
                // into newline-separated tokens.
                String s = new String(buf, 2, n - 2);

                StringTokenizer t = new StringTokenizer(s,"\n");

                // Two lines come first: a description and extra detail, where "." means none. For
                // example, "a" and "." give "a", while "a" and "b" give "a : b".
                if (buf[0] == EXCEPTION)
                {
                    e.m_details = t.nextToken();
                    String more = t.nextToken();
                    if (!".".equals(more))
                    {
                        e.m_details += " : " + more;
                    }
                }

                e.m_tid = s_tid;
                // Then come the thread id and the method call, both parsed into the shared static
                // objects.
                e.m_tid.parse(t.nextToken());
                
                e.m_method = s_methodCall;

                e.m_method.parseMethodCall(t.nextToken());

                // Any remaining tokens stay in the tokenizer as script lines for the caller.
                if (t.hasMoreTokens())
                {
                    e.m_script = t;
                }

                return e;
            }
            case EXIT:
            {
                Event e = new Event(EXIT, false);

                return e;
            }
            case COMMAND:
            {
                // Byte 1 is 'R' while the debuggee is still running; the output text starts at
                // index 3.
                Event e = new Event(COMMAND, buf[1] == 'R');

                e.m_details = new String(buf, 3, n - 3);

                return e;
            }
            case RUNNING:
            {
                // RUNNING should be exactly one byte; extra data is only logged.
                if (n > 1)
                {
                    System.out.println("Unexpected # bytes sent following R:" + 
                                       new String(buf, 0, n));
                }

                return s_runningEvent;
            }
            default:
            {
                // On an unknown type, a message is printed, Debug.enterDebug is called and null is
                // returned to the caller.
                System.out.println("waitForEvent -- UNEXPECTED DATA");

                Debug.enterDebug();

                return null;
            }
        }
    }
}
