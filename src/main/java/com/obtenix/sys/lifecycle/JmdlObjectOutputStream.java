/*
 * Mirrors the input stream for serialization: object and primitive writes are native methods
 * behind the ObjectOutputStreamDelegate hooks, and the three long fields are filled only by native
 * code. Java code here adds only the constructor, a fixed delegate answer and one forwarding
 * write.
 */
package com.obtenix.sys.lifecycle;

import java.io.IOException;
import java.io.ObjectOutputStream;

import sun.io.ObjectOutputStreamDelegate;

public class JmdlObjectOutputStream extends ObjectOutputStream implements ObjectOutputStreamDelegate
    {
    private long m_object;      // set from jni code
    private long m_subClass;      // set from jni code
    private long m_externalization;    // set from jni code

    /**
     * Hands null to the superclass, so no Java OutputStream sits underneath.
     */
    JmdlObjectOutputStream() throws IOException
        {super(null);}

    public native void writeObjectDelegate(Object obj);

    public native void defaultWriteObjectDelegate();

    /**
     * Returns false for either argument value.
     */
    public boolean enableReplaceObjectDelegate(boolean enable) 
        {return false;}

    public native void reset();

    public native void write(int i);

    /**
     * Forwards the whole array to the native ranged write, from offset 0 to buf.length; a null
     * array fails on buf.length before native code runs.
     */
    public void write(byte buf[])
        { write(buf, 0, buf.length); }

    public native void write(byte[] buf, int off, int len);

    public native void flush();

    public native void close();

    public native void writeBoolean(boolean v);
    public native void writeByte(int v);
    public native void writeShort(int v);
    public native void writeChar(int v);
    public native void writeInt(int v);
    public native void writeLong(long v);
    public native void writeFloat(float v);
    public native void writeDouble(double v);
    public native void writeBytes(String s);
    public native void writeChars(String s);
    public native void writeUTF(String str);
    }
