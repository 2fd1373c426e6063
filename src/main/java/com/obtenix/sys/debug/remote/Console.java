/*
 * Connects to a debuggee over TCP and relays its console traffic. Each message is a one-byte tag
 * followed by a string. Tag 'P' is only printed; any other tag is printed and then answered with
 * one read of user input. main retries the connection until it succeeds, runs the relay loop until
 * an IOException, then closes the socket and starts over.
 */
package com.obtenix.sys.debug.remote;

import com.obtenix.sys.debug.Connection;

import java.io.IOException;
import java.net.Socket;

/**
 * Remote Console -- keeps trying to connect to the debuggee and
 *   reconnects whenever the connection is lost.
 */
public class Console extends Connection
{
    public Console(Socket s)
    {
        super(s);
    }
    public void run() throws IOException
    {
        byte[] tag = new byte[1];

        for(;;)
        {
            readBytes(tag, 1);
            
            // 'P' messages are printed without waiting for any reply.
            if (tag[0] == 'P')
            {
                String text = readString();
                
                System.out.write(text.getBytes());
            }
            else
            {
                String text = readString();
                
                System.out.write(text.getBytes());

                byte[] b = new byte[256];
                
                // At end of input read returns -1, and Math.max turns that into an empty reply
                // rather than a negative length.
                int n = System.in.read(b);
                
                writeString(new String(b, 0, Math.max(n, 0)));
            }
        }
    }
    public static void main(String[] args) throws IOException
    {
        if (args.length < 1)
        {
            System.out.println("synatx: java com.obtenix.sys.debug.remote.Console server [port]");

            return;
        }

        String server = args[0];
        // The port defaults to 3331; a non-numeric second argument throws NumberFormatException
        // out of main.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 3331;

        for(;;)
        {
            System.out.println("Connecting to debuggee running on \"" + server + "\"");

            Socket s = null;

            // Each failed connect is retried at once, with no delay, until a socket is obtained.
            do
            {
                try
                {
                    s = new Socket(server, port);
                }
                catch(IOException e)
                {
                    ;
                }
            }
            while (s == null);

            // Disabling Nagle's algorithm sends short prompts and replies without batching delay.
            s.setTcpNoDelay(true);

            try
            {
                new Console(s).run();
            }
            catch(IOException e)
            {
                // An IOException ends only this session; the outer loop then reconnects.
                System.out.println(e);
                s.close();
            }
        }
    }
}
