/*
 * Tests Execute's event loop. A Loopback connects it to a peer that plays the debuggee, and
 * event() writes one string from the peer and returns what waitForEvent parsed from it. The first
 * line of the string picks the event type. Stop events then carry a thread line, a method line and
 * optional script lines. A new link is opened before each test and closed after it.
 */
package com.obtenix.sys.debug.remote;

import static org.junit.Assert.*;

import java.io.IOException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExecuteTest
{
    private Execute m_execute = new Execute();
    private Loopback m_link;

    @Before
    public void open() throws IOException
    {
        m_link = new Loopback(m_execute);
    }

    @After
    public void close() throws IOException
    {
        m_link.close();
    }

    private Execute.Event event(String s) throws IOException
    {
        m_link.m_peer.writeString(s);
        return m_execute.waitForEvent();
    }

    @Test
    public void stopEventCarriesThreadMethodAndScript() throws IOException
    {
        // "B" is a break. Next come the thread id, a method id with a line number, and two script
        // tokens.
        Execute.Event e = event("B\nmain thread\nm1 12\n;threads\n$tl");

        assertEquals(Execute.BREAK, e.m_type);
        assertFalse(e.m_isRunning);
        assertEquals("main thread", e.m_tid.toString());
        assertEquals("m1", e.m_method.m_methodID.toString());
        assertEquals(12, e.m_method.m_line);
        assertEquals(";threads", e.m_script.nextToken());
        assertEquals("$tl", e.m_script.nextToken());

        // An event with no lines after the method line has a null script.
        assertNull(event("0\n1\nm1 3").m_script);
    }

    @Test
    public void exceptionEventJoinsDetails() throws IOException
    {
        // The exception name and its detail are joined with " : "; a detail of "." means there is
        // none.
        assertEquals("NullPointerException : at Demo.run", event("X\nNullPointerException\nat Demo.run\n1\nm1 3").m_details);
        assertEquals("Boom", event("X\nBoom\n.\n1\nm1 3").m_details);
    }

    @Test
    public void commandRunningAndExitEvents() throws IOException
    {
        // "!R" is a running command, and the lines after it stay joined with newlines.
        Execute.Event e = event("!R\nline1\nline2");
        assertEquals(Execute.COMMAND, e.m_type);
        assertTrue(e.m_isRunning);
        assertEquals("line1\nline2", e.m_details);
        assertFalse(event("!S\nx").m_isRunning);

        e = event("R");
        assertEquals(Execute.RUNNING, e.m_type);
        assertTrue(e.m_isRunning);
        // A leading '-' marks an exit.
        assertEquals(Execute.EXIT, event("-bye").m_type);
    }

    @Test
    public void eventLargerThanBufferIsReadWhole() throws IOException
    {
        StringBuilder big = new StringBuilder();
        // 3000 characters, so the event has to be read in more than one piece.
        for (int i = 0; i < 3000; i++)
            big.append((char)('a' + i % 26));

        Execute.Event e = event("S\n1\nm1 1\n;x\n" + big);
        e.m_script.nextToken();
        assertEquals(big.toString(), e.m_script.nextToken());
        // The next event still parses, so nothing from the large one was left behind.
        assertEquals(Execute.RUNNING, event("R").m_type);
    }

    @Test(expected = IOException.class)
    public void closedPeerEndsTheEventLoop() throws IOException
    {
        // Once the peer has closed, waitForEvent throws instead of blocking.
        m_link.m_peer.close();
        m_execute.waitForEvent();
    }
}
