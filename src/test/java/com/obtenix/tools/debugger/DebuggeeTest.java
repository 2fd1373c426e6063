/*
 * Drives the debugger window end to end against a separate JVM that runs standin.sample.Sample
 * under standin.StandInDebuggee. The tests cover breakpoints, stepping, run to cursor, evaluation,
 * call stack and thread selection, pause, stop and raw commands. start saves the settings file,
 * waits for the client port to be free and launches the debuggee on a free port written to
 * Debug.s_port. It then runs Debugger.main, finds its frame and waits for the first stop. fresh
 * restarts the target before every test but the first, and stop steers the client onto quiet
 * sockets of the test. Helpers poll UI state on the event thread with a 20-second limit.
 */
package com.obtenix.tools.debugger;

import static com.obtenix.tools.debugger.DebuggerUITest.answer;
import static com.obtenix.tools.debugger.DebuggerUITest.executeServer;
import static com.obtenix.tools.debugger.DebuggerUITest.onEdt;
import static org.junit.Assert.*;

import com.obtenix.sys.debug.Connection;
import com.obtenix.sys.debug.Debug;
import com.obtenix.sys.debug.remote.Execute;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The debugging jobs of the debugger, started by Debugger.main as the README does, against the
 * stand-in debuggee (a process of its own) running the sample target. The client listens on 3332 as
 * always; the stand-in listens on a free port that Debug.s_port points to. Each test but the first
 * starts from a fresh target, stopped at the start of main (line 58).
 */
public class DebuggeeTest
{
    /**
     * The debuggee JVM; its output and errors go to Log, which prompts() reads.
     */
    static Process s_debuggee;
    static Debugger s_frame;
    static DebuggerUI s_ui;
    /**
     * Debug.s_port as it was before start replaced it; stop puts it back.
     */
    static int s_savedPort;
    /**
     * The user's settings file contents before the run, or null if there was none; stop restores
     * them.
     */
    static byte[] s_savedSettings;
    static boolean s_moved;
    static final File Log = new File("target/standin.log");

    @BeforeClass
    public static void start() throws Throwable
    {
        // Plain local host here; DebuggeeRemoteSourceTest passes a second loopback address
        // instead.
        start("localhost");
    }

    static void start(String host) throws Throwable
    {
        // The settings file is saved and deleted so the debugger starts without the user's stored
        // settings and the user's copy can be restored.
        if (DebuggerUITest.Settings.exists())
            s_savedSettings = Files.readAllBytes(DebuggerUITest.Settings.toPath());
        DebuggerUITest.Settings.delete();
        // ---- another debugger of this machine may hold the client's port for a while ---
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(1000))
        {
            // Binding and closing Execute.PORT is only a probe. Success breaks out; a failure
            // retries every second, and the assertion fails once two minutes have passed.
            try { new ServerSocket(Execute.PORT).close(); break; }
            catch (java.io.IOException busy) { assertTrue("port 3332 busy", System.currentTimeMillis() < end); }
        }
        // Cleared through reflection, so no socket that an earlier stop put into Execute's private
        // s_server lingers there.
        executeServer().set(null, null);
        // Port 0 lets the system pick a free port; the socket is closed again so the debuggee can
        // bind that number itself.
        ServerSocket free = new ServerSocket(0);
        s_savedPort = Debug.s_port;
        Debug.s_port = free.getLocalPort();
        free.close();
        // Same java binary and class path as this VM, given the target's class name and the port
        // to listen on; errors are merged into the output and both go to Log.
        s_debuggee = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                                        "standin.StandInDebuggee", "standin.sample.Sample", "" + Debug.s_port)
                     .redirectErrorStream(true).redirectOutput(Log).start();

        // Debugger.main does not return its frame, so the showing Debugger is looked up among all
        // frames.
        Debugger.main(new String[] { host });
        for (Frame f : Frame.getFrames())
            if (f instanceof Debugger && f.isShowing())
                s_frame = (Debugger)f;
        // The DebuggerUI is taken to be the first child of the frame's content pane.
        s_ui = (DebuggerUI)s_frame.getContentPane().getComponent(0);
        // Connecting and the first stop happen asynchronously, so start blocks until the UI shows
        // the stop at the start of main.
        waitStopped(58);
    }

    /** Leaves the client's event thread waiting quietly on sockets of the test, and frees 3332. */
    @AfterClass
    public static void stop() throws Throwable
    {
        // The frame is disposed first. Then Debug.s_port is pointed at a listener that answers
        // nothing and s_server at a fresh loopback socket nobody connects to, so the reconnect
        // after the debuggee dies lands on sockets of the test.
        onEdt(() -> { s_frame.dispose(); return null; });
        Field server = executeServer();
        ServerSocket client = (ServerSocket)server.get(null);
        ServerSocket quiet = new ServerSocket(0, 1);
        Debug.s_port = quiet.getLocalPort();
        server.set(null, new ServerSocket(0, 1, InetAddress.getLoopbackAddress()));
        // Child processes go before the debuggee itself, and waitFor makes sure it has exited
        // before the reconnect is awaited.
        s_debuggee.descendants().forEach(ProcessHandle::destroy);
        s_debuggee.destroy();
        s_debuggee.waitFor();
        // ---- once it has sent its host and port, the event thread waits on the other socket ---
        quiet.setSoTimeout(20000);
        // Reading both strings lets the client finish sending; the short sleep gives it time to
        // move on to the other socket before the captured callback server is closed.
        Connection c = new Connection(quiet.accept());
        c.readString();
        c.readString();
        Thread.sleep(200);
        client.close();
        Debug.s_port = s_savedPort;
        // The settings written by this run are removed, and the user's saved bytes, if any, are
        // put back.
        DebuggerUITest.Settings.delete();
        if (s_savedSettings != null)
            Files.write(DebuggerUITest.Settings.toPath(), s_savedSettings);
    }

    /** Restart without breakpoints: the session ends, the client connects again and the target starts afresh. */
    @Before
    public void fresh() throws Throwable
    {
        // Breakpoints are removed on the event thread first, so the restarted target runs straight
        // to its initial stop. The number of Connected lines before Restart separates the new
        // connection from older ones.
        if (s_moved)
        {
            onEdt(() -> { s_ui.m_session.getBreakPointsVector().removeAllElements(); return null; });
            int connects = count("Connected");
            pick("Restart");
            waitFor(() -> count("Connected") > connects);
            waitStopped(58);
        }
        s_moved = true;
    }

    static void waitFor(Callable<Boolean> condition) throws Throwable
    {
        // Polls the condition on the event thread every 50 ms; after 20 seconds the assertion
        // fails with the output panel's text for diagnosis.
        for (long end = System.currentTimeMillis() + 20000; !onEdt(condition); Thread.sleep(50))
            assertTrue("timed out; output: " + output(), System.currentTimeMillis() < end);
    }

    static void waitStopped(int line) throws Throwable
    {
        // Go enabled, the marked current row equal to the one asked for, and a non-empty call
        // stack are all awaited, since these parts of the UI update separately.
        waitFor(() -> s_ui.getGoAction().isEnabled() && currentLine() == line && callStack().length() > 0);
    }

    static int currentLine()
    {
        DebugSourceFile f = s_ui.m_session.m_currentSource;
        // Rows are numbered from 1 and scanned until getRow returns null; -1 means there is no
        // current source or no row is marked current.
        for (int i = 1; f != null && f.getRow(i) != null; i++)
            if (f.getRow(i).isCurrentRow())
                return i;
        return -1;
    }

    static String output()
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s_ui.m_outputPanel.getListModel().getSize(); i++)
            b.append(s_ui.m_outputPanel.getListModel().getElementAt(i)).append("\n");
        return b.toString();
    }

    static int count(String text)
    {
        // With limit -1 split keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences: "Connected\nConnected\n" splits into three pieces, giving 2.
        return output().split(text, -1).length - 1;
    }

    /** How often the targets have prompted, in the stand-in's output. */
    static int prompts() throws java.io.IOException
    {
        // Reads the whole log on every call and counts the prompts the same way count does.
        return new String(Files.readAllBytes(Log.toPath())).split("Your name: ", -1).length - 1;
    }

    static String callStack()
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s_ui.m_callStackPanel.getListModel().getSize(); i++)
            b.append(s_ui.m_callStackPanel.getRow(i).getLabel().getText()).append("\n");
        return b.toString();
    }

    /** The value shown for a local; call it on the event thread. */
    static Object local(String name)
    {
        // Returns null while the local is not yet in the panel, so callers can poll it with
        // waitFor.
        VariableTreeNode node = s_ui.findVariable(name, null, 1);
        return (node == null) ? null : node.getVariableInformation().getValue();
    }

    static JMenuItem item(String text)
    {
        // The Debug menu is the third in the menu bar; null entries are skipped and the loop runs
        // until the text matches.
        JMenu debug = s_frame.getJMenuBar().getMenu(2);
        for (int i = 0; ; i++)
            if (debug.getItem(i) != null && debug.getItem(i).getText().equals(text))
                return debug.getItem(i);
    }

    static void pick(String text) throws Throwable
    {
        // Unlike DebuggerUITest.pick, this waits for the click to finish, so it suits only items
        // that open no modal dialog.
        onEdt(() -> { item(text).doClick(); return null; });
    }

    /** Puts the caret on the line of the current source and picks the menu item. */
    static void atLine(int line, String text) throws Throwable
    {
        onEdt(() -> { s_ui.getActiveFileWindow().getEditor().setCaretAtRowAndColumn(line, 1); return null; });
        pick(text);
    }

    static void evaluate(String expression) throws Throwable
    {
        // Evaluate... opens a modal dialog, so the click is queued without waiting and answer then
        // types the expression and presses OK.
        SwingUtilities.invokeLater(() -> item("Evaluate...").doClick());
        answer(expression, "OK");
    }

    @Test
    public void connectShowsCurrentLineCallStackLocalsAndThreads() throws Throwable
    {
        // Right after a start or restart the output holds Connected and the top frame is main with
        // empty args; the locals and a second thread arrive later, hence the wait.
        assertTrue(output(), output().contains("Connected"));
        assertTrue(callStack(), callStack().startsWith("Sample.main(String[] java.lang.String[0] (id="));
        waitFor(() -> local("args") != null && s_ui.m_session.getThreads().size() > 1);
        assertTrue(s_ui.m_session.m_currentSource.getPath().endsWith("stubs/java/standin/sample/Sample.java"));
        // Held on the session, the lock its updater threads take while refilling the thread list,
        // so the loop sees a whole list; only main may be current.
        synchronized (s_ui.m_session)
        {
            for (Object t : s_ui.m_session.getThreads())
                assertEquals(((DebugThread)t).getName().equals("main"), ((DebugThread)t).isCurrent());
        }
    }

    @Test
    public void goStopsAtABreakpoint() throws Throwable
    {
        // Toggling adds one row to the breakpoints table; Go then runs to it, the output reports
        // the activation, and the locals fill in afterwards.
        atLine(80, "Toggle Breakpoint");
        waitFor(() -> s_ui.m_breakPointsPanel.m_table.getRowCount() == 1);
        pick("Go");
        waitStopped(80);
        assertTrue(output().contains("Breakpoint at standin.sample.Sample.main:80 activated"));
        waitFor(() -> local("sample") != null);
    }

    @Test
    public void stepIntoIntoAllOutAndOver() throws Throwable
    {
        // Run to Cursor reaches the constructor call. Step Into enters Sample's constructor, Step
        // Into All goes on into Object's constructor, Step Out returns to Sample's constructor,
        // and Step Over moves to its next row.
        atLine(79, "Run to Cursor");
        waitStopped(79);
        pick("Step Into");
        waitFor(() -> callStack().startsWith("Sample.<init>(String \"sample\", int 5) : 20"));
        pick("Step Into All");
        waitFor(() -> callStack().startsWith("Object.<init>()"));
        pick("Step Out");
        waitFor(() -> callStack().startsWith("Sample.<init>("));
        pick("Step Over");
        waitStopped(22);
    }

    @Test
    public void runToCursorStopsAtTheCaretRowAndDropsItsBreakpoint() throws Throwable
    {
        // Besides stopping at the caret row, Run to Cursor leaves no breakpoint behind: the table
        // drops back to zero rows, and by then the local sum shows 30.
        atLine(82, "Run to Cursor");
        waitStopped(82);
        waitFor(() -> "30".equals(local("sum")));
        waitFor(() -> s_ui.m_breakPointsPanel.m_table.getRowCount() == 0);
    }

    @Test
    public void evaluateAValueTheFieldsOfAnObjectAndAnError() throws Throwable
    {
        atLine(31, "Run to Cursor");
        waitStopped(31);
        // Each call answers its own dialog in turn; only the error is awaited, and the two earlier
        // results are then expected in the output.
        evaluate("m_count");
        evaluate("this");
        evaluate("m_values[9]");
        waitFor(() -> output().contains("index 9 out of bounds for length 5"));
        assertTrue(output(), output().contains("m_count =  5;  type = int"));
        assertTrue(output(), output().contains("  m_name =  \"sample\";  type = java.lang.String\n  m_count =  5\n"));
        // ---- the session's plain evaluation shows an error too, rather than throwing ---
        onEdt(() -> { s_ui.m_session.doEvaluate("nosuch"); return null; });
        assertTrue(output(), output().endsWith("unknown name: nosuch\n"));
    }

    @Test
    public void callStackAndThreadSelection() throws Throwable
    {
        atLine(31, "Run to Cursor");
        waitStopped(31);
        // Selecting frame 1, the caller of the frame stopped in, shows its locals and moves the
        // editor caret to its row.
        onEdt(() -> { s_ui.callStackElementSelected(1); return null; });
        // ---- the stop at 31 marked row 80 already; only the selected frame moves the caret there ---
        waitFor(() -> local("sample") != null && s_ui.m_session.m_currentSource.getRow(80).isBranchRow()
                      && s_ui.getActiveFileWindow().getEditor().getCaretRow() == 80);

        // ---- stopped in the worker, the main thread is selected ---
        atLine(65, "Toggle Breakpoint");
        pick("Go");
        waitStopped(65);
        // ---- the session's updater threads refill the list under its lock ---
        int main = onEdt(() -> { synchronized (s_ui.m_session) {
            for (int i = 0; ; i++)
                if (((DebugThread)s_ui.m_session.getThreads().get(i)).getName().equals("main"))
                    return i;
        } });
        // Selecting main replaces the call stack with main's frames, so the worker's run frame
        // must disappear.
        onEdt(() -> { s_ui.threadsElementSelected(main); return null; });
        waitFor(() -> callStack().contains("Sample.main(String[] java.lang.String[0] (id="));
        assertFalse(callStack().contains("Sample$1.run()"));
    }

    @Test
    public void pauseInterruptsTheRunningTarget() throws Throwable
    {
        // The prompt count is taken before Go, so a new prompt in the log shows the target has
        // reached its input read.
        int prompts = prompts();
        pick("Go");
        // ---- the target has prompted and waits in readLine ---
        waitFor(() -> s_ui.getPauseAction().isEnabled() && prompts() > prompts);
        pick("Pause");
        // ---- the rows of the last stop stay until the new ones come; main's row at 86 is added last ---
        waitFor(() -> output().contains("Interrupted") && callStack().contains(") : 86\n"));
        assertTrue(callStack(), callStack().contains("Sample.main(String[] java.lang.String[0] (id="));
    }

    @Test
    public void stopEndsTheSessionAndTheClientReconnects() throws Throwable
    {
        // One Step Over moves the target off the initial stop, so reaching that stop again after
        // Stop shows a new session began.
        pick("Step Over");
        waitStopped(78);
        int connects = count("Connected");
        pick("Stop");
        waitFor(() -> output().contains("Program exited") && count("Connected") > connects);
        waitStopped(58);
    }

    @Test
    public void commandRepliesInTheOutput() throws Throwable
    {
        // A raw command sent by the UI; its reply, starting with $is, is printed to the output.
        onEdt(() -> { s_ui.sendCommand("is [I true"); return null; });
        waitFor(() -> output().contains("$is\n[I int[]\n"));
    }

    @Test
    public void breakPointSetBeforeItsClassLoadsIsAppliedWhenItLoads() throws Throwable
    {
        // Sample$1 is an anonymous class not yet loaded when this is toggled, so the output
        // reports the breakpoint set with count zero, and it activates only once that class loads.
        atLine(65, "Toggle Breakpoint");
        waitFor(() -> output().contains("Sample.java:65 (count=0) set"));
        pick("Go");
        waitStopped(65);
        assertTrue(callStack(), callStack().startsWith("Sample$1.run() : 65"));
        assertTrue(output(), output().contains("Breakpoint at standin.sample.Sample$1.run:65 activated"));
    }
}
