/*
 * Exercises the debugger window's menus, dialogs and panels with no debuggee. The tests cover
 * opening and closing files, undo and save, find, breakpoints toggled while disconnected, docking
 * a panel, the close check, window sizing and a failed callback. start points Debug.s_port at a
 * loopback socket that accepts once and never answers, and puts another into Execute's private
 * s_server by reflection. It then reads the host and port the client sends, so the client's event
 * thread settles into waiting. Static helpers shared with DebuggeeTest run jobs on the event
 * thread, find menu items and components, and answer modal dialogs by polling for them.
 */
package com.obtenix.tools.debugger;

import static org.junit.Assert.*;

import com.obtenix.sys.debug.Connection;
import com.obtenix.sys.debug.Debug;
import com.obtenix.sys.debug.remote.Execute;
import com.obtenix.sys.debug.remote.Inspect;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The debugger's window without a debuggee, started by Debugger.main as the README does. Its
 * session connects to a socket of this test that never answers, and its callback socket is one of
 * this test too, so the event thread waits quietly and ports 3331/3332 stay free.
 */
public class DebuggerUITest
{
    /**
     * Holds the source files written by source().
     */
    @ClassRule
    public static TemporaryFolder s_dir = new TemporaryFolder();

    /**
     * The settings file on disk is DebuggerUI.SettingsFile plus .properties, while loadSettings is
     * given the bare name.
     */
    static final File Settings = new File(DebuggerUI.SettingsFile + ".properties");
    /**
     * The three-line content every source() file gets; tests compare editor text and search
     * offsets against it.
     */
    static final String Text = "int x = 1;\nx = x + 1;\nprint (x);\n";
    /**
     * Both are bound to loopback with a backlog of 1; s_inspect takes the client's connection, and
     * s_execute replaces its callback server.
     */
    static ServerSocket s_inspect, s_execute;
    static byte[] s_savedSettings;
    static int s_savedPort;
    static Debugger s_frame;
    static DebuggerUI s_ui;

    @BeforeClass
    public static void start() throws Throwable
    {
        if (Settings.exists())
            s_savedSettings = Files.readAllBytes(Settings.toPath());
        Settings.delete();
        s_savedPort = Debug.s_port;
        s_inspect = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        s_execute = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Debug.s_port = s_inspect.getLocalPort();
        executeServer().set(null, s_execute);

        Debugger.main(new String[] { "localhost" });
        for (Frame f : Frame.getFrames())
            if (f instanceof Debugger && f.isShowing())
                s_frame = (Debugger)f;
        s_ui = (DebuggerUI)s_frame.getContentPane().getComponent(0);

        // ---- once it has sent its host and port, the event thread waits on s_execute for good ---
        s_inspect.setSoTimeout(20000);
        Connection c = new Connection(s_inspect.accept());
        c.readString();
        c.readString();
    }

    @AfterClass
    public static void stop() throws Throwable
    {
        onEdt(() -> { s_frame.dispose(); return null; });
        Debug.s_port = s_savedPort;
        // Clearing s_server leaves no socket of this class behind for the next one that starts a
        // debugger.
        executeServer().set(null, null);
        Settings.delete();
        if (s_savedSettings != null)
            Files.write(Settings.toPath(), s_savedSettings);
    }

    static Field executeServer() throws Exception
    {
        // Execute's private static s_server is reached through reflection; since it is static, get
        // and set take null as the object.
        Field f = Execute.class.getDeclaredField("s_server");
        f.setAccessible(true);
        return f;
    }

    @After
    public void closeWindows() throws Throwable
    {
        // Each test starts with no file windows, so frame counts and Window-menu entries cover
        // only its own files.
        onEdt(() -> { s_ui.m_multiFilePane.closeAll(); return null; });
    }

    /**
     * invokeAndWait runs the job on the event thread and blocks until it finishes. Checked
     * exceptions are wrapped in RuntimeException, which reaches the caller inside an
     * InvocationTargetException. Called from the event thread itself, invokeAndWait throws an
     * Error instead.
     */
    static <T> T onEdt(Callable<T> job) throws Throwable
    {
        AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(() -> {
            try { result.set(job.call()); } catch (Exception e) { throw new RuntimeException(e); }
        });
        return result.get();
    }

    static JMenuItem item(String menu, String text)
    {
        // Searches every menu titled menu, since the inner loop's condition skips the others; null
        // when nothing matches lets tests show an entry is gone.
        for (int i = 0; i < s_frame.getJMenuBar().getMenuCount(); i++)
        {
            JMenu m = s_frame.getJMenuBar().getMenu(i);
            for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++)
                if (m.getItem(j) != null && m.getItem(j).getText().equals(text))
                    return m.getItem(j);
        }
        return null;
    }

    /** Picks a menu item on the event thread without waiting, since it may open a modal dialog. */
    static void pick(String menu, String text)
    {
        JMenuItem item = item(menu, text);
        assertNotNull(text, item);
        SwingUtilities.invokeLater(() -> item.doClick());
    }

    /** Waits for the modal dialog, types the text into its field if given and presses the button. */
    static void answer(String text, String button) throws Throwable
    {
        // The dialog is polled for from the calling thread, which must not be the event thread
        // while that thread is showing the modal dialog.
        JDialog dialog = waitForDialog();
        onEdt(() -> {
            if (text != null)
                ((JTextField)find(dialog, JTextField.class, null)).setText(text);
            ((AbstractButton)find(dialog, AbstractButton.class, button)).doClick();
            return null;
        });
    }

    static JDialog waitForDialog() throws Exception
    {
        // Every 50 ms for up to 10 seconds, the first showing modal JDialog in Window.getWindows
        // order is returned.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && ((JDialog)w).isModal() && w.isShowing())
                    return (JDialog)w;
        throw new AssertionError("no dialog");
    }

    static Component find(Container c, Class<?> type, String text)
    {
        for (Component child : c.getComponents())
        {
            // Depth-first search for a showing component of the type; a non-null text requires
            // type to be an AbstractButton type, since the child is cast to compare its text.
            if (type.isInstance(child) && child.isShowing()
                && (text == null || text.equals(((AbstractButton)child).getText())))
                return child;
            if (child instanceof Container && find((Container)child, type, text) != null)
                return find((Container)child, type, text);
        }
        return null;
    }

    static File source(String name) throws Exception
    {
        File file = new File(s_dir.getRoot(), name);
        // The bytes use the platform charset; Text is plain ASCII.
        Files.write(file.toPath(), Text.getBytes());
        return file;
    }

    static FileWindow open(File file) throws Throwable
    {
        // The window active right after openFile is taken as the one for file, read in the same
        // event-thread job.
        return onEdt(() -> { s_ui.openFile(file); return s_ui.getActiveFileWindow(); });
    }

    @Test
    public void openShowsFilesInWindowsAndCloseAllClosesThem() throws Throwable
    {
        File a = source("A.java");
        pick("File", "Open...");
        // A is opened through the Open dialog with its path typed in, and B directly.
        answer(a.getPath(), "Open");
        open(source("B.java"));

        assertEquals(2, (int)onEdt(() -> s_ui.m_multiFilePane.getAllFrames().length));
        assertEquals(Text, onEdt(() -> ((FileWindow)s_ui.m_multiFilePane.getWindowWithPath(a.getPath())).getEditor().getText()));
        assertNotNull(item("Window", "A.java"));
        // The File menu numbers recent files from 1; A, opened before B, is entry 2.
        assertNotNull(item("File", "2 " + a.getPath()));

        item("Window", "Close All").doClick();
        assertEquals(0, (int)onEdt(() -> s_ui.m_multiFilePane.getAllFrames().length));
        assertNull(item("Window", "B.java"));
    }

    @Test
    public void editUndoAndSave() throws Throwable
    {
        File file = source("Edit.java");
        FileWindow window = open(file);
        // Two inserts and one undo take back only the second, so each insert is its own undo step.
        onEdt(() -> { window.getEditor().insert("// one\n", 0); return null; });
        onEdt(() -> { window.getEditor().insert("// two\n", 0); return null; });
        onEdt(() -> { item("Edit", "Undo").doClick(); return null; });
        assertEquals("// one\n" + Text, onEdt(() -> window.getEditor().getText()));

        onEdt(() -> { item("File", "Save").doClick(); return null; });
        assertEquals("// one\n" + Text, new String(Files.readAllBytes(file.toPath())));
        // Saving writes the editor text to the file and clears the modified state.
        assertFalse(onEdt(() -> s_ui.isModified(window)));
    }

    @Test
    public void findAndFindAgain() throws Throwable
    {
        FileWindow window = open(source("Find.java"));
        pick("Edit", "Find...");
        answer("x", "OK");
        // Find selects the first x, and Find Again goes on past that selection to the next one.
        assertEquals(Text.indexOf('x'), (int)onEdt(() -> window.getEditor().getSelectionStart()));

        onEdt(() -> { item("Edit", "Find Again").doClick(); return null; });
        assertEquals(Text.indexOf('x', Text.indexOf('x') + 1), (int)onEdt(() -> window.getEditor().getSelectionStart()));
        assertEquals("x", onEdt(() -> window.getEditor().getSelectedText()));
    }

    @Test
    public void breakPointToggledWhileDisconnectedIsListedAndSaved() throws Throwable
    {
        File file = source("Break.java");
        FileWindow window = open(file);
        // The caret goes to row 2 of the three-line text; the row header strip counts from 0,
        // hence getRowHeader(1).
        onEdt(() -> { window.getEditor().setCaretAtRowAndColumn(2, 1); item("Debug", "Toggle Breakpoint").doClick(); return null; });

        assertEquals(1, (int)onEdt(() -> s_ui.m_breakPointsPanel.m_table.getRowCount()));
        assertEquals(2, onEdt(() -> s_ui.m_breakPointsPanel.m_table.getValueAt(0, BreakPointsPanel.LineColumn)));
        assertTrue(onEdt(() -> window.getRowHeaderStrip().getRowHeader(1).m_row.isBreakPoint()));

        // With no unsaved edits checkAppClosing returns true and writes the settings, where
        // breakpoint 0 is stored as quoted path, row and enabled flag.
        assertTrue(onEdt(() -> s_ui.checkAppClosing()));
        DebugSettings saved = new DebugSettings();
        saved.loadSettings(DebuggerUI.SettingsFile);
        assertEquals("\"" + file.getPath() + "\":2:true", saved.getBreakPoint(0));

        // Toggling again at the same caret removes the breakpoint.
        onEdt(() -> { item("Debug", "Toggle Breakpoint").doClick(); return null; });
        assertEquals(0, (int)onEdt(() -> s_ui.m_breakPointsPanel.m_table.getRowCount()));
    }

    @Test
    public void windowPropertiesFloatAnUndockedPanelAndDockItAgain() throws Throwable
    {
        // Pass 0 clicks the docked option for the output panel, which floats it in an
        // InformationDialog; pass 1 clicks it again, which puts it back under the split pane in
        // the frame.
        for (int pass = 0; pass < 2; pass++)
        {
            pick("Window", "Properties...");
            JDialog dialog = waitForDialog();
            onEdt(() -> {
                JTabbedPane tabs = (JTabbedPane)find(dialog, JTabbedPane.class, null);
                tabs.setSelectedIndex(tabs.indexOfTab(s_ui.getResourceString("OutputListTitle")));
                ((AbstractButton)find(dialog, AbstractButton.class, s_ui.getResourceString("WinPropDocked"))).doClick();
                // A WINDOW_CLOSING event closes the properties dialog as a user would.
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                return null;
            });
            // An empty job returns only after the events queued by the close have run.
            onEdt(() -> null);
            Window owner = onEdt(() -> SwingUtilities.getWindowAncestor(s_ui.m_outputPanel));
            if (pass == 0)
                assertTrue(owner instanceof InformationDialog && owner.isShowing());
            else
                assertSame(s_frame, owner);
            assertEquals(pass == 1, (boolean)onEdt(() -> SwingUtilities.isDescendingFrom(s_ui.m_outputPanel, s_ui.m_splitPanePanel)));
        }
    }

    @Test
    public void closeCheckRefusesOnCancelAndClosesOnNo() throws Throwable
    {
        FileWindow window = open(source("Close.java"));
        onEdt(() -> { window.getEditor().insert("edit ", 0); return null; });
        // The settings file is deleted so that its absence after Cancel shows nothing was saved.
        Settings.delete();

        // ---- closed by the user; a close that checkAppClosing allowed would end the test's VM ---
        SwingUtilities.invokeLater(() -> s_frame.dispatchEvent(new WindowEvent(s_frame, WindowEvent.WINDOW_CLOSING)));
        // With the editor modified, closing asks about saving; Cancel must keep the frame and
        // write no settings.
        answer(null, "Cancel");
        onEdt(() -> null);
        assertTrue(s_frame.isShowing());
        assertFalse(Settings.exists());

        AtomicReference<Boolean> closing = new AtomicReference<Boolean>();
        // checkAppClosing blocks in its dialog, so it is queued on the event thread and its result
        // comes back through the reference; No gives true and the settings are saved.
        SwingUtilities.invokeLater(() -> closing.set(s_ui.checkAppClosing()));
        answer(null, "No");
        onEdt(() -> null);
        assertEquals(Boolean.TRUE, closing.get());
        assertTrue(Settings.exists());
        // Restores the editor to the file's own text.
        onEdt(() -> { window.getEditor().setText(window.getSourceFile().getText()); return null; });
    }

    @Test
    public void storedWindowSizeNeverLeavesLessRoomThanThePackedPanels() throws Throwable
    {
        // ---- stored under a window manager whose real insets are smaller than the toolkit's guess ---
        Dimension size = onEdt(() -> {
            // A stored height 5 pixels under the frame's must still give a size no smaller than
            // the current frame size.
            s_ui.m_settings.putSetting(DebuggerUI.MainWindowHeight, Integer.toString(s_frame.getHeight() - 5));
            return s_ui.getWindowSize();
        });
        assertEquals(s_frame.getSize(), size);
    }

    @Test
    public void threadRowWithNoThreadShowsAnEmptyName() throws Throwable
    {
        // A plain string in the panel's vector, not a DebugThread, must render as an empty name.
        ThreadsPanel threads = onEdt(() -> new ThreadsPanel(s_ui, new String[] { "N", "I", "S", "P", "L", "C", "E" }, 15));
        threads.getVector().addElement("no thread");
        assertEquals("", ((JLabel)onEdt(() -> threads.m_table.prepareRenderer(threads.m_table.getCellRenderer(0, 0), 0, 0))).getText());
    }

    @Test
    public void variableTreeAndTableRowsHaveTheSamePitch() throws Throwable
    {
        TreeTableCombo combo = s_ui.m_localsPanel.m_ttCombo;
        // Tree and table sit side by side, so equal row heights keep their rows aligned.
        assertEquals(combo.m_tree.getRowHeight(), combo.m_table.getRowHeight());
    }

    @Test
    public void commandFieldKeysStayOutOfOtherTextFields() throws Throwable
    {
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // The Escape binding belongs to the command field's own keymap; a new JTextField must not
        // inherit it.
        assertNull(onEdt(() -> new JTextField().getKeymap().getAction(escape)));
        assertNotNull(onEdt(() -> s_ui.m_commandField.getKeymap().getAction(escape)));
    }

    @Test
    public void failedCallbackClosesTheInspectConnection() throws Throwable
    {
        // A closed server socket in s_server makes the callback fail; finally puts back the field
        // and the session's inspect connection for later tests.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        executeServer().set(null, closed);
        Inspect inspect = s_ui.m_session.getInspect();
        try { new DebugEventHandler(s_ui.m_session, "localhost").connect(); fail(); }
        catch (IOException expected) { }
        finally { executeServer().set(null, s_execute); s_ui.m_session.setInspect(inspect); }
        // ---- the peer gets the host and port, then the end of the connection ---
        Socket peer = s_inspect.accept();
        peer.setSoTimeout(10000);
        Connection c = new Connection(peer);
        c.readString();
        c.readString();
        assertEquals(-1, c.readCount());
    }
}
