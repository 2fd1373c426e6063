package com.obtenix.execenv;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Example: does the host application's part. Loading the two stream classes routes System.in, out
 * and err through the native console streams; then each line read from standard input is written
 * back to System.out and to System.err.
 */
public class ConsoleStreamsExample {

    public static void main(String[] args) throws Exception {
        Class.forName("com.obtenix.execenv.OutputStream");
        Class.forName("com.obtenix.execenv.InputStream");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("out: " + line);
            System.err.println("err: " + line);
        }
    }

}
