/*
 * Loading this class loads the native library and redirects standard output and error through the
 * native write methods.
 */
package com.obtenix.execenv;

import java.io.IOException;
import java.io.PrintStream;

public class OutputStream extends java.io.OutputStream {

    static {
        System.loadLibrary("com_obtenix_execenv");
        System.setOut(new PrintStream(new OutputStream()));
        // Each stream gets its own PrintStream, but both write through the same native methods.
        System.setErr(new PrintStream(new OutputStream()));
    }

    public native void write(int b);

    private native void writeBytes(byte b[], int off, int len);

    public void write(byte b[]) throws IOException {
        writeBytes(b, 0, b.length);
    }

    public void write(byte b[], int off, int len) throws IOException {
        writeBytes(b, off, len);
    }

}
