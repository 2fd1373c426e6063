/*
 * Frames a socket byte stream into messages: a two-byte count followed by that many bytes. Strings
 * are sent as their default-charset bytes, and integers as decimal strings. The X variants swallow
 * I/O errors, returning null or doing nothing. Debug and Server use it to wrap sockets and to
 * obtain file descriptors for native code.
 */
package com.obtenix.sys.debug;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Connection
{
    public  Socket        m_sock;
    public  InputStream   m_in;
    public  OutputStream  m_out;
    /**
     * Scratch buffer for the two count bytes, shared by readCount and writeCount.
     */
    private byte          ctb[] = new byte[2];

    public  boolean       trace = false;

    /**
     * Set once by the static block below and left null if the local host lookup fails.
     */
    public  static InetAddress m_localhost;

    public void setSocket(Socket sock)
    {
        try
        {
            m_sock = sock;
            m_in = m_sock.getInputStream();
            m_out = m_sock.getOutputStream();
        }
        catch (IOException ioe)
        {
            // On failure all three fields are null, so later reads or writes fail with
            // NullPointerException.
            m_sock = null;
            m_in = null;
            m_out = null;
        }
    }

    public Connection(Socket sock)
    {
        setSocket(sock);
    }

    public Connection()
    {
    }

    public void close()
    {
        // Only the socket is closed and cleared; m_in and m_out keep their references.
        if (m_sock != null)
            try { m_sock.close(); } catch (IOException ioe) { }
        m_sock = null;
    }

    public int readCount() throws IOException
    {
        int     n,
                bytesRead = 0;

        // Loops until two bytes have arrived or read returns -1. A single read may deliver just
        // one byte.
        while ((n = m_in.read(ctb, bytesRead, 2-bytesRead)) >= 0
                && (bytesRead += n) < 2
              )
        ;
        // A -1 here includes the case where one byte arrived before the stream ended.
        if (n == -1)
            return -1;

        // Inverse of writeCount. For 300, the sender writes 2 and 46, and 127*2 + 46 gives 300.
        int count = (127*ctb[0]) + ctb[1];
        if (trace)
            System.out.println("readCount=" + count);
        return count;
    }

    public void writeCount(int count) throws IOException
    {
        if (trace)
            System.out.println("writeCount=" + count);
        ctb[0] = (byte)(count / 127);
        ctb[1] = (byte)(count % 127);
        m_out.write(ctb);
    }

    public void readBytes(byte[] bytes, int count) throws IOException
    {
        // A zero or negative count reads nothing and leaves the array unchanged.
        if (count <= 0) return;

        int bytesRead = 0;

        while (true)
        {
            if ((count - bytesRead) == 0)
                break;

            int nBytesRead = m_in.read(bytes, bytesRead, count - bytesRead);
            if (nBytesRead < 0)
                throw new IOException();
            bytesRead += nBytesRead;
        }
        if (trace)
            System.out.println("readBytes=" + new String(bytes) + " (length=" + count + ")");
    }

    public byte[] readBytes(int count) throws IOException
    {
        int bytesRead = 0;

        // A -1 count is readCount's end-of-stream marker, so it becomes an EOFException. Other
        // values of zero or less return null.
        if (count == -1) throw new EOFException(); // readCount's end of stream
        if (count <= 0) return null;
        byte[] bytes = new byte[count];
        while ((count - bytesRead) != 0)
        {
            int nBytesRead = m_in.read(bytes, bytesRead, count - bytesRead);
            if (nBytesRead < 0)
                throw new IOException();
            bytesRead += nBytesRead;
        }
        if (trace)
            System.out.println("readBytes=" + new String(bytes) + " (length=" + count + ")");
        return bytes;
    }

    public void writeBytes(byte[] bytes, int count) throws IOException
    {
        if (trace)
            System.out.println("writeBytes=" + new String(bytes) + " (length=" + count + ")");
        m_out.write(bytes, 0, count);
    }

    public String readString() throws IOException
    {
        int count = readCount();
        // A zero count returns "" here because readBytes would return null for it.
        if (count == 0) return "";
        byte [] bytes = readBytes(count);
        return new String(bytes);
    }

    public void writeString(String str) throws IOException
    {
        // The count sent is the byte length in the default charset, not the character count.
        byte [] bytes = str.getBytes();

        writeCount(bytes.length);
        writeBytes(bytes, bytes.length);
    }

    public String readStringX()
    {
        try
        {
            int count = readCount();
            if (count == 0) return "";
            byte [] bytes = readBytes(count);
            return new String(bytes);
        }
        catch (IOException ioe)
        {
            // Any I/O failure, including end of stream, yields null.
            return null;
        }
    }

    public void writeStringX(String str)
    {
        try
        {
            byte [] bytes = str.getBytes();

            writeCount(bytes.length);
            writeBytes(bytes, bytes.length);
        }
        catch (IOException ioe)
        {
        }
    }

    public int readIntX() throws NumberFormatException
    {
        String str = readStringX();
        // A null string from a failed read makes parseInt throw NumberFormatException.
        return Integer.parseInt(str);
    }

    public void writeIntX(int i)
    {
        String str = String.valueOf(i);
        writeStringX(str);
    }

    public FileDescriptor getInFD()
    {
        if (m_in == null) return null;
        // This needs m_in to be a FileInputStream; any other stream type throws
        // ClassCastException. A getFD failure returns null.
        try { return ((FileInputStream)m_in).getFD(); } catch (IOException ioe) { return null;}
    }

    public FileDescriptor getOutFD()
    {
        if (m_out == null) return null;
        try { return ((FileOutputStream)m_out).getFD(); } catch (IOException ioe) { return null;}
    }

    static
    {
        try
        {
        m_localhost = InetAddress.getLocalHost();
        }
        catch (UnknownHostException uhe) { }
    }
}
