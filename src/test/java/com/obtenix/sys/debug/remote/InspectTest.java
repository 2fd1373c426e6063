/*
 * Tests Inspect's request and reply handling against a Loopback peer. Each test queues every reply
 * from the peer first. Each do or get call then sends its request and reads the next queued reply,
 * and request() reads back what was sent. Replies normally start with a "$" header naming the
 * request, then a status line ("S" for success, "E" for error with a message), then data lines.
 * Lists end at a "$" line, and numbers that cannot be parsed become -1.
 */
package com.obtenix.sys.debug.remote;

import static org.junit.Assert.*;

import java.io.IOException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InspectTest
{
    private Inspect m_inspect = new Inspect();
    private Loopback m_link;

    @Before
    public void open() throws IOException
    {
        m_link = new Loopback(m_inspect);
    }

    @After
    public void close() throws IOException
    {
        m_link.close();
    }

    /** Queues the debuggee's reply; the client reads it after sending its request. */
    private void reply(String... replies) throws IOException
    {
        // The socket buffers these strings, so they wait until the client reads them after sending
        // its request.
        for (String r : replies)
            m_link.m_peer.writeString(r);
    }

    private String request() throws IOException
    {
        return m_link.m_peer.readString();
    }

    @Test
    public void evaluateReadsValueLine() throws IOException
    {
        // The value line holds a siglet, a sig id, and then the rest of the line as the value,
        // leading space included.
        reply("$ev\nS\nL s1 two words");
        Inspect.Evaluate ev = m_inspect.doEvaluate("a.b[2]");

        // doEvaluate with only an expression sends the flags "S D", and the three-argument call
        // below with false, true sends "O H".
        assertEquals("ev S D a.b[2]", request());
        assertTrue(ev.m_success);
        assertEquals('L', ev.m_value.m_siglet);
        assertEquals("s1", ev.m_value.m_sigID.toString());
        assertEquals(" two words", ev.m_value.m_value);
    }

    @Test
    public void statusLineFailures() throws IOException
    {
        // The four replies are used in order by the four calls that follow.
        reply("$ev\nE\nno such variable", "$ev\nfailed\nI 7 1", "$ef\nS\nI 7 1", "$ev\nE");

        Inspect.Evaluate ev = m_inspect.doEvaluate("x", false, true);
        assertEquals("ev O H x", request());
        assertFalse(ev.m_success);
        assertEquals("no such variable", ev.m_error);
        assertNull(ev.m_value);

        // A status line that is neither S nor E gives the error text "<<ERROR>> ".
        assertEquals("<<ERROR>> ", m_inspect.doEvaluate("x").m_error);
        // A reply headed "$ef" does not match an evaluate request, so the result is null.
        assertNull("wrong header", m_inspect.doEvaluate("x"));
        assertNull("E without its message", m_inspect.doEvaluate("x"));
    }

    @Test
    public void fieldAndArrayListsEndAtDollar() throws IOException
    {
        // Text after "$ef" in the header, here 1234, becomes the object id. Each field line is a
        // field id, a siglet, a sig id and a value. The third reply has no closing "$".
        reply("$ef1234\nS\nf1 I 7 3\nf2 L c9 obj\n$", "$ea\nS\nI 7 5\nI 7 6\n$", "$ea\nS\nI 7 5");

        Inspect.EvaluateFields ef = m_inspect.doEvaluateFields("this");
        assertEquals("ef S D this", request());
        assertEquals("1234", ef.m_object);
        assertEquals(2, ef.m_fields.size());
        Inspect.EvaluatedField f = (Inspect.EvaluatedField)ef.m_fields.elementAt(1);
        assertEquals("f2", f.m_fieldID.toString());
        assertEquals('L', f.m_siglet);
        assertEquals(" obj", f.m_value);

        Inspect.EvaluateArrayItems ea = m_inspect.doEvaluateArrayItems("a");
        assertEquals("ea S D a", request());
        // The second array item keeps its value's leading space, " 6".
        assertEquals(" 6", ((Inspect.Value)ea.m_arrayItems.elementAt(1)).m_value);

        assertNull("missing $", m_inspect.doEvaluateArrayItems("a"));
    }

    @Test
    public void localsAndCallStack() throws IOException
    {
        // Each call-stack frame is a method line followed by argument lines up to "$". "m2 x" has
        // no numeric line, so it gets -1, and its list is empty. The final "$" ends the frames,
        // and the "1" after it selects frame 1 as the current one.
        reply("$lo\nS\n7 A - n I 7 3\n$", "$kl\nS\nm1 12\n7 A - n I 7 3\n$\nm2 x\n$\n$\n1");

        Inspect.Locals lo = m_inspect.doLocals();
        // Locals sends "lo S D " with a trailing space, and the call stack with true, true sends
        // "kl S  H " with two spaces.
        assertEquals("lo S D ", request());
        Inspect.Variable v = (Inspect.Variable)lo.m_vars.elementAt(0);
        assertEquals("7", v.m_declaredSigID.toString());
        assertTrue(v.m_isArg);
        assertFalse(v.m_isFinal);
        assertEquals("n", v.m_name);
        assertEquals(" 3", v.m_value);

        Inspect.CallstackList kl = m_inspect.doCallstackList(true, true);
        assertEquals("kl S  H ", request());
        assertEquals(2, kl.m_methods.size());
        Inspect.MethodCallWithArgs first = (Inspect.MethodCallWithArgs)kl.m_methods.elementAt(0);
        assertEquals(12, first.m_line);
        assertEquals("n", ((Inspect.Variable)first.m_args.elementAt(0)).m_name);
        Inspect.MethodCallWithArgs current = kl.getCurrent();
        assertEquals("m2", current.m_methodID.toString());
        assertEquals(-1, current.m_line);
        assertTrue(current.m_args.isEmpty());
    }

    @Test
    public void threadList() throws IOException
    {
        // A thread line is an id, a state, a priority, three fields that are "-" or a value, and
        // then the name. "x" as a priority gives -1, and "x" as the current index gives 0.
        reply("$tl\nS\n1 running 5 - - - main thread\n2 waiting x L C E w\n$\nx");

        Inspect.ThreadList tl = m_inspect.doThreadList();
        assertEquals("tl ", request());
        assertEquals(0, tl.m_current);
        Inspect.Thread main = (Inspect.Thread)tl.m_threads.elementAt(0);
        assertEquals("1", main.m_tid.toString());
        assertEquals("running", main.m_state);
        assertEquals(5, main.m_priority);
        assertEquals("main thread", main.m_name.trim());
        Inspect.Thread other = (Inspect.Thread)tl.m_threads.elementAt(1);
        assertEquals(-1, other.m_priority);
        assertEquals("L", other.m_txnLock);
        assertEquals("C", other.m_txnContext);
        assertEquals("E", other.m_pendingException);
    }

    @Test
    public void breakpointReplies() throws IOException
    {
        // Six replies in order: the second has the wrong header "$blx", the fourth is an error,
        // and the last lists two scheduled ids.
        reply("$bl\nS\nm1 12 0\nm2 7 x\n$", "$blx\nS\n$", "$bmf\nS\nm1 12 0\nSET",
              "$bm\nE\nno code", "$bsf\nS\nsb1", "$bsl\nS\nsb1\nsb2\n$");

        Inspect.BreakpointList bl = m_inspect.doBreakpointList();
        assertEquals("bl", request());
        Inspect.Breakpoint bp = (Inspect.Breakpoint)bl.m_bps.elementAt(1);
        assertEquals("m2", bp.m_methodID.toString());
        assertEquals(7, bp.m_line);
        assertEquals(-1, bp.m_passCount);
        // A mismatched header makes the list null, but the request was still sent, so the next
        // line reads it off the peer.
        assertNull("$bl must match exactly", m_inspect.doBreakpointList());
        request();

        // A file path sends "bmf" and a class id sends "bml", with SET adding "s" and CLEAR adding
        // "c". The path is sent with its space as is.
        Inspect.BreakpointSet set = m_inspect.doBreakpointSet(Inspect.BreakpointSet.SET, "/a b/C.java", 12, 0);
        assertEquals("bmfs /a b/C.java 12 0", request());
        assertTrue(set.m_set);
        assertEquals(12, set.m_bp.m_line);
        assertEquals("no code", m_inspect.doBreakpointSet(Inspect.BreakpointSet.CLEAR, new Inspect.ClassID("C"), 3, 1).m_error);
        assertEquals("bmlc C 3 1", request());

        assertEquals("sb1", m_inspect.doBreakpointSchedule("s", "/a/C.java", 4, 0).m_id.toString());
        assertEquals("bsfs /a/C.java 4 0", request());
        Inspect.ScheduledBreakpointList bsl = m_inspect.doScheduledBreakpointList();
        assertEquals("bsl", request());
        assertEquals(new Inspect.ScheduledBreakpointID("sb2"), bsl.m_bps.elementAt(1));
    }

    @Test
    public void infoReplies() throws IOException
    {
        // Info replies have no status line; after the header, the fields follow on a single line.
        reply("$im\nmain s1 c1 N S - P N", "$ic\nDemo c0 1 I P F M /abs/Demo.java", "$if\ncount 7 S F R",
              "$is\nI int", "$ib\nB 12 3 /abs/My Demo.java", "$iv\nI 7 42");

        Inspect.MethodInfo im = m_inspect.getMethodInfo(new Inspect.MethodID("m1"));
        assertEquals("im m1", request());
        assertEquals("main", im.m_name);
        assertEquals("c1", im.m_classID.toString());
        assertTrue(im.m_isNative && im.m_isStatic && !im.m_isFinal && im.m_noLocals);
        assertEquals(Inspect.PUBLIC, im.m_visibility);

        Inspect.ClassInfo ic = m_inspect.getClassInfo(new Inspect.ClassID("c1"), false);
        assertEquals("ic c1 false", request());
        assertEquals("c0", ic.m_superID.toString());
        assertTrue(ic.m_isInterface && ic.m_isFinal && ic.m_isJMDL);
        assertEquals("/abs/Demo.java", ic.m_sourceName);

        Inspect.FieldInfo fi = m_inspect.getFieldInfo(new Inspect.FieldID("f1"));
        assertEquals("if f1", request());
        assertTrue(fi.m_isStatic && fi.m_isFinal);
        assertEquals(Inspect.PRIVATE, fi.m_visibility);

        assertEquals("int", m_inspect.getSigInfo(new Inspect.SigID("7"), true).m_typeName);
        assertEquals("is 7 true", request());

        Inspect.ScheduledBreakpointInfo ib = m_inspect.getScheduledBreakpointInfo(new Inspect.ScheduledBreakpointID("sb1"));
        assertEquals("ib sb1", request());
        assertEquals(12, ib.m_line);
        assertEquals(3, ib.m_passcount);
        // The target is the rest of the line, so it keeps a leading space and may contain spaces.
        assertEquals("/abs/My Demo.java", ib.m_target.trim());

        // getFieldValue returns everything after the header unparsed.
        assertEquals("I 7 42", m_inspect.getFieldValue(new Inspect.FieldID("f1"), new Inspect.ObjectID("o1")));
        assertEquals("iv o1 f1", request());
    }

    @Test
    public void infoFallbacks() throws IOException
    {
        // A wrong header, a missing body, or a body that is too short gives "?" names, false
        // flags, -1 numbers, or null for a field value.
        reply("$ix\nmain s1 c1 N S F P N", "$ic", "$if\nshort", "$is", "$ib\nB", "$iv");

        Inspect.MethodInfo im = m_inspect.getMethodInfo(new Inspect.MethodID("m1"));
        assertEquals("?", im.m_name);
        assertFalse(im.m_isNative || im.m_isStatic || im.m_isFinal || im.m_noLocals);
        assertEquals("?", m_inspect.getClassInfo(new Inspect.ClassID("?"), false).m_sourceName);
        assertEquals("?", m_inspect.getFieldInfo(new Inspect.FieldID("f1")).m_name);
        assertEquals("?", m_inspect.getSigInfo(new Inspect.SigID("7"), true).m_typeName);
        Inspect.ScheduledBreakpointInfo ib = m_inspect.getScheduledBreakpointInfo(new Inspect.ScheduledBreakpointID("sb1"));
        assertEquals(-1, ib.m_line);
        assertEquals(-1, ib.m_passcount);
        assertNull(m_inspect.getFieldValue(new Inspect.FieldID("f1"), new Inspect.ObjectID("o1")));
    }

    @Test
    public void statusAndSourceReplies() throws IOException
    {
        // "t" and "F" answer the two isRunning calls, "S" answers doExit, and ";mark" is the
        // comment echoed back.
        reply("t", "F", "S", ";mark", "$zs\nS\n/src one\n/src2\n$", "$zfq\nS\nDemo.java\n120\nx");

        assertTrue(m_inspect.isRunning());
        assertEquals("zr", request());
        assertFalse(m_inspect.isRunning());
        assertTrue(m_inspect.doExit().m_success);
        // doExit sends two requests: the first is skipped here, and the second is "$x".
        request();
        assertEquals("$x", request());
        assertEquals(";mark", m_inspect.doComment("mark").m_string);
        assertEquals(";mark", request());

        Inspect.QuerySourcePaths zs = m_inspect.doQuerySourcePaths();
        assertEquals("zs", request());
        assertEquals(2, zs.m_paths.size());
        assertEquals("/src one", zs.m_paths.elementAt(0));

        Inspect.QuerySourceFile zfq = m_inspect.doQuerySourceFile(new Inspect.ClassID("c1"));
        assertEquals("zfq c1", request());
        assertEquals("Demo.java", zfq.m_fileName);
        assertEquals(120, zfq.m_fileLength);
        // "x" as the modification time gives -1.
        assertEquals(-1, zfq.m_mtime);
    }

    @Test
    public void copySourceFileJoinsChunks() throws IOException
    {
        // After "S" and a line that is skipped, "10" is the length, and chunks are read until it
        // is reached: 4 + 6 = 10. The following "E" is left for the second call, which returns
        // null.
        reply("S", "ignored", "10", "abcd", "efghij", "E");

        assertEquals("abcdefghij", m_inspect.doCopySourceFile(new Inspect.ClassID("c1")));
        assertEquals("zfs c1", request());
        assertNull(m_inspect.doCopySourceFile(new Inspect.ClassID("c2")));
    }
}
