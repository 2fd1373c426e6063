/*
 * Tests the Connection wire format by pointing its output at a byte array and feeding those bytes
 * back as input. Counts, strings and numbers are written, read back and compared, along with what
 * happens on short or empty input.
 */
package com.obtenix.sys.debug;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import org.junit.Test;

public class ConnectionTest
{
    private Connection m_conn = new Connection();
    private ByteArrayOutputStream m_sent = new ByteArrayOutputStream();

    {
        // This initializer runs after the field initializers, so m_sent already exists when it is
        // attached.
        m_conn.m_out = m_sent;
    }

    /** Hands the bytes back one at a time, as a slow socket may. */
    private void receive(byte[] bytes)
    {
        // Handing out at most one byte per read forces the reader to loop until a whole message
        // has arrived.
        m_conn.m_in = new ByteArrayInputStream(bytes)
        {
            public synchronized int read(byte[] b, int off, int len)
            {
                return super.read(b, off, Math.min(len, 1));
            }
        };
    }

    @Test
    public void countsAreBase127() throws IOException
    {
        m_conn.writeCount(2);
        m_conn.writeCount(127);
        m_conn.writeCount(300);
        // Each count takes two base-127 digits, high then low: 2 is 0,2; 127 is 1,0; 300 = 2*127 +
        // 46 is 2,0x2E.
        assertArrayEquals(new byte[] {0, 2, 1, 0, 2, 0x2E}, m_sent.toByteArray());

        receive(m_sent.toByteArray());
        assertEquals(2, m_conn.readCount());
        assertEquals(127, m_conn.readCount());
        assertEquals(300, m_conn.readCount());
        // With the input used up, readCount returns -1.
        assertEquals(-1, m_conn.readCount());
    }

    @Test
    public void stringsAndIntsRoundTrip() throws IOException
    {
        // At 309 characters, the count needs a nonzero high digit.
        String text = "line one\n" + "x".repeat(300);

        m_conn.writeString(text);
        m_conn.writeStringX("");
        m_conn.writeIntX(-42);

        receive(m_sent.toByteArray());
        assertEquals(text, m_conn.readString());
        assertEquals("", m_conn.readStringX());
        assertEquals(-42, m_conn.readIntX());
    }

    @Test
    public void truncatedMessageReadsAsNull()
    {
        // The count says 5 bytes but only 2 follow, so readStringX returns null instead of
        // throwing.
        receive(new byte[] {0, 5, 'a', 'b'});
        assertNull(m_conn.readStringX());
    }

    @Test(expected = EOFException.class)
    public void endOfStreamIsAnIOException() throws IOException
    {
        receive(new byte[0]);
        // On empty input, readStringX returns null, while readString throws EOFException.
        assertNull(m_conn.readStringX());
        m_conn.readString();
    }

    @Test(expected = NumberFormatException.class)
    public void readIntXRejectsNonNumber()
    {
        // The two bytes "4x" are not a number, so parsing them throws.
        receive(new byte[] {0, 2, '4', 'x'});
        m_conn.readIntX();
    }
}
