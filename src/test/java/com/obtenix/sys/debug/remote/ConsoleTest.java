package com.obtenix.sys.debug.remote;

import static org.junit.Assert.assertTrue;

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
        ServerSocket free = new ServerSocket(0);
        String port = String.valueOf(free.getLocalPort());
        free.close();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "standin.StandInConsole", "-port", port,
            "standin.sample.Sample").redirectErrorStream(true).start();
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        try (Socket s = new Socket())
        {
            // the stand-in says it listens before it accepts
            new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            s.connect(new InetSocketAddress("localhost", Integer.parseInt(port)));
            s.setSoTimeout(20000);
            System.setIn(new ByteArrayInputStream("Ann\n".getBytes()));
            System.setOut(new PrintStream(seen, true));
            new Console(s).run();
        }
        catch (IOException e)
        {
            // Console.run ends when the target's VM exits and closes the connection
        }
        finally
        {
            System.setIn(in);
            System.setOut(out);
            p.destroy();
            p.waitFor();
        }
        String text = seen.toString();
        assertTrue(text, text.startsWith("sample sum: 30 2\nYour name: Hello, Ann\nnot a number: Ann\n"));
        assertTrue(text, text.endsWith("done -1\n"));
    }
}
