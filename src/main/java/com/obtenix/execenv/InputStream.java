/*
 * Loading this class loads the native library and installs a buffered instance of itself as
 * System.in, so standard input is read through the native methods.
 */
package com.obtenix.execenv;

import java.io.BufferedInputStream;
import java.io.IOException;

public class InputStream extends java.io.InputStream {

    static {
        System.loadLibrary("com_obtenix_execenv");
        System.setIn(new BufferedInputStream(new InputStream()));
    }

    public native int read() throws IOException;

    private native int readBytes(byte b[], int off, int len)
        throws IOException;

    public int read(byte b[]) throws IOException {
        // Both array overloads delegate to readBytes.
        return readBytes(b, 0, b.length);
    }

    public int read(byte b[], int off, int len) throws IOException {
        return readBytes(b, off, len);
    }

}
