/*
 * Builds a connected pair of loopback sockets. One end is handed to the connection under test; the
 * other is wrapped in a Connection the test drives as the debuggee. close() shuts both ends and
 * the listening socket.
 */
package com.obtenix.sys.debug.remote;

import com.obtenix.sys.debug.Connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A loopback socket pair: the client end goes into the tested connection, m_peer plays the debuggee. */
class Loopback
{
    final Connection m_peer;
    private final Connection m_client;
    private final ServerSocket m_server;

    Loopback(Connection client) throws IOException
    {
        InetAddress loopback = InetAddress.getLoopbackAddress();

        // Port 0 picks a free port, and a backlog of 1 is enough for the one connection.
        m_server = new ServerSocket(0, 1, loopback);
        Socket sock = new Socket(loopback, m_server.getLocalPort());
        // The client connects before accept is called; the backlog holds the connection, so accept
        // returns at once on the same thread.
        Socket peer = m_server.accept();
        // Five-second read timeouts make a missing reply fail as an IOException rather than hang
        // the test.
        sock.setSoTimeout(5000);
        peer.setSoTimeout(5000);
        m_client = client;
        m_client.setSocket(sock);
        m_peer = new Connection(peer);
    }

    void close() throws IOException
    {
        m_client.close();
        m_peer.close();
        m_server.close();
    }
}
