/*
 * Checks that constructing the execenv InputStream and OutputStream classes reroutes the console
 * streams of a whole JVM. The test starts a second JVM running Child, writes two lines to its
 * standard input, waits for it to exit and compares everything it wrote to standard output.
 * Standard error is thrown away, so the expected "err;" can only arrive if the replaced System.err
 * writes to standard output.
 */
package com.obtenix.execenv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Loading the stream classes replaces System.in, out and err for the whole JVM, so a child JVM
 * runs Child and this test talks to it through its standard input and output.
 */
public class ConsoleStreamsTest {

    public static class Child {
        public static void main(String[] args) throws Exception {
            new com.obtenix.execenv.InputStream();
            new com.obtenix.execenv.OutputStream();
            // Only the first line, "hello", is read; "rest" stays unread and does not affect the
            // output.
            String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
            System.out.print("out:" + line + ";");
            System.err.print("err;");
            // The single-byte write() is checked as well as print(), and flush() makes sure the
            // '!' leaves before main returns.
            System.out.write('!');
            System.out.flush();
        }
    }

    @Test
    public void consoleStreamsGoThroughStandardInputAndOutput() throws Exception {
        // The child uses the same java binary, class path and native library path as this JVM, so
        // it can load the same classes and native code.
        ProcessBuilder builder = new ProcessBuilder(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-cp", System.getProperty("java.class.path"), Child.class.getName());
        // Nothing reads the child's error pipe, so it is discarded rather than left to fill up and
        // block the child.
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process = builder.start();
        try {
            OutputStream stdin = process.getOutputStream();
            stdin.write("hello\nrest\n".getBytes(StandardCharsets.UTF_8));
            // Closing the pipe gives the child end-of-input after the two lines.
            stdin.close();
            // waitFor returns false if the child has not exited within 30 seconds, which fails the
            // test.
            assertTrue(process.waitFor(30, TimeUnit.SECONDS));
            assertEquals("out:hello;err;!",
                new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            // This kills the child if the wait timed out or an assertion threw.
            process.destroyForcibly();
        }
    }
}
