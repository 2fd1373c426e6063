/*
 * Exposes a Java deserialization stream whose reads are carried out by native methods, through the
 * ObjectInputStreamDelegate hooks as well as the primitive read calls. Its Java side keeps no
 * buffer of its own: the three long fields hold values placed by native code, and the methods with
 * a Java body either return a fixed answer or throw.
 */
package com.obtenix.sys.lifecycle;

import java.io.IOException;
import java.io.ObjectInputStream;

import sun.io.ObjectInputStreamDelegate;

/*-----------------------------------------------------------------------+
|  PRIVATE | This private class is instantiated from native code. This class is never 
|          | instantiated by java code.
+-----------------------------------------------------------------------*/
public class JmdlObjectInputStream extends ObjectInputStream implements ObjectInputStreamDelegate 
    {
    private long m_object;      // set from jni code
    private long m_subClass;      // set from jni code
    private long m_externalization;    // set from jni code

    /**
     * Passes null to the superclass, so no Java InputStream backs this object and every working
     * read goes through the native methods instead.
     */
    JmdlObjectInputStream() throws IOException    {super(null);}

    public native Object readObjectDelegate();

    public native void defaultReadObjectDelegate();

    /**
     * Returns false for either argument value.
     */
    public boolean enableResolveObjectDelegate(boolean enable)
        {return false;}

    public native int read();

    public native int read(byte ab[], int off, int len);

    public native void close();

    public native boolean readBoolean();

    public native byte readByte();

    public native int readUnsignedByte();

    public native short readShort();

    public native int readUnsignedShort();   

    public native char readChar();

    public native int readInt();

    public native long readLong();

    public native float readFloat();

    public native double readDouble();

    public native String readUTF();

    /**
     * Both readFully overloads and skipBytes throw for every input, so callers must read through
     * read(byte[], int, int) instead.
     */
    public void readFully(byte ab[])
        { throw new RuntimeException("unsupported"); }

    public void readFully(byte ab[], int i, int j) 
        { throw new RuntimeException("unsupported"); }

    public int skipBytes(int i) 
        { throw new RuntimeException("unsupported"); }
    }
