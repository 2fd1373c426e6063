/*
 * Tests the remote debug Console. The first test starts standin.StandInConsole running a sample
 * program in a child JVM, connects to its port, types "Ann" and checks what gets printed. The
 * second test connects the Console to a Loopback peer, sends a prompt and checks that only the
 * typed line is sent back. run() swaps System.in and System.out around Console.run and puts them
 * back afterwards.
 */
package com.obtenix.sys.debug.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtenix.sys.debug.Connection;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ConsoleTest
{
    @Test
    public void printsTheTargetsOutputAndAnswersItsPrompt() throws Exception
    {
        // A free port is found by binding port 0 and releasing it, so the child can bind that port
        // itself.
        ServerSocket free = new ServerSocket(0);
        String port = String.valueOf(free.getLocalPort());
        free.close();
        // Error output is merged into standard output, so the readLine below sees the first line
        // whichever stream it was written to.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "standin.StandInConsole", "-port", port,
            "standin.sample.Sample").redirectErrorStream(true).start();
        String text;
        try (Socket s = new Socket())
        {
            // the stand-in says it listens before it accepts
            new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            s.connect(new InetSocketAddress("localhost", Integer.parseInt(port)));
            // A 20-second read timeout turns a stalled exchange into an IOException, so the test
            // cannot hang.
            s.setSoTimeout(20000);
            text = run(s, "Ann\n");
        }
        finally
        {
            p.destroy();
            p.waitFor();
        }
        // Passing text as the message shows the whole output if the check fails; only the start
        // and the end are fixed.
        assertTrue(text, text.startsWith("sample sum: 30 2\nYour name: Hello, Ann\nnot a number: Ann\n"));
        assertTrue(text, text.endsWith("done -1\n"));
    }

    @Test
    public void answersAPromptWithTheLineTypedOnly() throws Exception
    {
        Connection client = new Connection();
        Loopback link = new Loopback(client);

        // The raw 'R' byte followed by a counted string is what the Console prints and answers as
        // a prompt.
        link.m_peer.m_out.write('R');
        link.m_peer.writeString("Your name: ");
        // Shutting down the peer's output lets the Console reach end of stream after it answers,
        // which ends run.
        link.m_peer.m_sock.shutdownOutput();
        assertEquals("Your name: ", run(client.m_sock, "Ann\n"));
        // The peer receives exactly the typed line, newline included, and nothing else.
        assertEquals("Ann\n", link.m_peer.readString());
        link.close();
    }

    /** Runs a console on the socket with the text typed given; returns what it printed. */
    private static String run(Socket s, String typed)
    {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();

        // The typed text is encoded with the platform default charset and becomes the Console's
        // keyboard.
        System.setIn(new ByteArrayInputStream(typed.getBytes()));
        System.setOut(new PrintStream(seen, true));
        try
        {
            new Console(s).run();
        }
        catch (IOException e)
        {
            // Console.run ends when the peer closes the connection
        }
        finally
        {
            System.setIn(in);
            System.setOut(out);
        }
        return seen.toString();
    }
}
