package com.obtenix.tools.debugger;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The debugger on another host (a second loopback address, so not local) gets the source of the
 * stand-in debuggee's target copied over the connection instead of reading it from its disk.
 */
public class DebuggeeRemoteSourceTest
{
    @BeforeClass
    public static void start() throws Throwable
    {
        DebuggeeTest.start("127.0.0.2");
    }

    @AfterClass
    public static void stop() throws Throwable
    {
        DebuggeeTest.stop();
    }

    @Test
    public void sourceIsCopiedToAClientOnAnotherHost() throws Throwable
    {
        assertFalse(DebuggeeTest.s_ui.m_session.getInspect().isLocal());
        DebugSourceFile source = DebuggeeTest.s_ui.m_session.m_currentSource;
        assertEquals("standin/sample/Sample.java", source.getPath());
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/java/standin/sample/Sample.java"))), source.getText());
    }
}
