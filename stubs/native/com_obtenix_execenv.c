/*
 * Stand-in for the host application's native console streams library (com_obtenix_execenv).
 *
 * The real library belonged to the host application, which is not rebuilt here. This plain C
 * version reads com.obtenix.execenv.InputStream from the process's standard input and writes
 * com.obtenix.execenv.OutputStream (System.out and System.err alike) to its standard output.
 */
#include <jni.h>
#include <errno.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static void throwIOException(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, strerror(errno));
}

/* the next byte, 0 to 255, or -1 at the end of the input */
JNIEXPORT jint JNICALL Java_com_obtenix_execenv_InputStream_read(JNIEnv *env, jobject self)
{
    unsigned char c;
    ssize_t count = read(0, &c, 1);
    if (count < 0)
        throwIOException(env);
    return count == 1 ? c : -1;
}

/* up to len bytes into b[off..]; the count read, or -1 at the end of the input */
JNIEXPORT jint JNICALL Java_com_obtenix_execenv_InputStream_readBytes(JNIEnv *env, jobject self, jbyteArray b,
                                                                      jint off, jint len)
{
    jbyte *buffer;
    ssize_t count;
    if (len <= 0)
        return 0;
    buffer = malloc(len);
    count = read(0, buffer, len);
    if (count < 0)
        throwIOException(env);
    else if (count > 0)
        (*env)->SetByteArrayRegion(env, b, off, count, buffer);
    free(buffer);
    return count == 0 ? -1 : (jint) count;
}

static void writeAll(const jbyte *bytes, jint len)
{
    while (len > 0)
    {
        ssize_t count = write(1, bytes, len);
        if (count <= 0)
            return;
        bytes += count;
        len -= count;
    }
}

JNIEXPORT void JNICALL Java_com_obtenix_execenv_OutputStream_write(JNIEnv *env, jobject self, jint b)
{
    jbyte c = (jbyte) b;
    writeAll(&c, 1);
}

JNIEXPORT void JNICALL Java_com_obtenix_execenv_OutputStream_writeBytes(JNIEnv *env, jobject self, jbyteArray b,
                                                                        jint off, jint len)
{
    jbyte *buffer;
    if (len <= 0)
        return;
    buffer = malloc(len);
    (*env)->GetByteArrayRegion(env, b, off, len, buffer);
    if (!(*env)->ExceptionCheck(env))
        writeAll(buffer, len);
    free(buffer);
}
