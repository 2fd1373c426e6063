/*
 * Part of the stand-in debuggee (see StandInDebuggee): one debugger client. It launches the target
 * in a child VM through JDI, stopped at the start of its main, connects back to the client for
 * events, answers the client's requests in order and carries out its commands. The session ends
 * when the client exits the target ($x) or goes away, or when the target ends.
 */
package standin;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.Field;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.LaunchingConnector;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.ExceptionEvent;
import com.sun.jdi.event.LocatableEvent;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.ClassPrepareRequest;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.ExceptionRequest;
import com.sun.jdi.request.StepRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class Session
{
    /* Library classes: "si" steps over them, and exceptions they catch do not stop the target. */
    private static final String[] LIBRARY = { "java.*", "javax.*", "jdk.*", "sun.*", "com.sun.*" };

    private StandInDebuggee   m_debuggee;
    private Socket            m_inspect;
    private Socket            m_execute;
    private OutputStream      m_events;
    private String            m_host;
    private int               m_port;

    private VirtualMachine    m_vm;
    private Mirrors           m_mirrors = new Mirrors();
    private boolean           m_running;
    private boolean           m_ended;
    private ThreadReference   m_thread;         // the thread examined (the one that stopped, or as selected)
    private int               m_frame;          // the frame examined in it
    private String            m_script;

    private List<Breakpoint>  m_breakpoints = new ArrayList<Breakpoint>();
    private List<Breakpoint>  m_scheduled = new ArrayList<Breakpoint>();
    private int               m_nextScheduled;

    /* A breakpoint by source file and line; set when it has a request, else scheduled. */
    static class Breakpoint
    {
        String              m_file;
        int                 m_line;
        int                 m_passCount;
        String              m_id;
        BreakpointRequest   m_request;

        Breakpoint(String file, int line, int passCount)
        {
            m_file = file;
            m_line = line;
            m_passCount = passCount;
        }
    }

    Session(StandInDebuggee debuggee, Socket inspect, String host, int port)
    {
        m_debuggee = debuggee;
        m_inspect = inspect;
        m_host = host;
        m_port = port;
    }

    void run()
    {
        try
        {
            ThreadReference main = launch();
            m_execute = new Socket(m_host, m_port);
            m_execute.setTcpNoDelay(true);
            m_events = m_execute.getOutputStream();
            synchronized (this)
            {
                stopped('0', main, null);
            }
            startThread("execute", new Runnable() { public void run() { readCommands(); } });
            startThread("jdi events", new Runnable() { public void run() { handleEvents(); } });
            readRequests();
        }
        catch (VMDisconnectedException e)
        {
        }
        catch (Exception e)
        {
            System.out.println("Stand-in debuggee: " + e);
        }
        end();
    }

    private static void startThread(String name, Runnable r)
    {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /*
     * Launches the target in a child VM on our class path and runs it to the start of its main.
     * Returns the main thread, with the VM suspended.
     */
    private ThreadReference launch() throws Exception
    {
        LaunchingConnector connector = Bootstrap.virtualMachineManager().defaultConnector();
        Map<String, Connector.Argument> args = connector.defaultArguments();
        args.get("main").setValue(m_debuggee.m_main);
        args.get("options").setValue("-cp " + System.getProperty("java.class.path"));
        m_vm = connector.launch(args);
        StandInDebuggee.pump(m_vm.process().getInputStream(), System.out);
        StandInDebuggee.pump(m_vm.process().getErrorStream(), System.err);
        StandInDebuggee.setTargetInput(m_vm.process().getOutputStream());

        EventRequestManager erm = m_vm.eventRequestManager();
        ClassPrepareRequest mainClass = erm.createClassPrepareRequest();
        mainClass.addClassFilter(m_debuggee.m_main);
        mainClass.enable();
        // Every other class that loads may have scheduled breakpoints
        ClassPrepareRequest loads = erm.createClassPrepareRequest();
        for (String lib : LIBRARY)
            loads.addClassExclusionFilter(lib);
        loads.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
        loads.enable();

        // The VM waits at its start event; resuming that event's set (below) starts it
        BreakpointRequest start = null;
        for (;;)
        {
            EventSet set = m_vm.eventQueue().remove();
            for (Event e : set)
            {
                if (e.request() == mainClass)
                {
                    ReferenceType t = ((ClassPrepareEvent) e).referenceType();
                    Method main = t.methodsByName("main", "([Ljava/lang/String;)V").get(0);
                    start = erm.createBreakpointRequest(main.location());
                    start.enable();
                    erm.deleteEventRequest(mainClass);
                }
                else if (start != null && e.request() == start)
                {
                    erm.deleteEventRequest(start);
                    ExceptionRequest exceptions = erm.createExceptionRequest(null, true, true);
                    exceptions.enable();
                    return ((BreakpointEvent) e).thread();
                }
                else if (e instanceof VMDeathEvent || e instanceof VMDisconnectEvent)
                    throw new IOException("the target ended before its main");
            }
            set.resume();
        }
    }

    /* Ends the session once: the client is told, the target exits and both connections close. */
    synchronized void end()
    {
        if (m_ended)
            return;
        m_ended = true;
        try
        {
            if (m_events != null)
                StandInDebuggee.write(m_events, "-");
        }
        catch (IOException ioe)
        {
        }
        try
        {
            if (m_vm != null)
                m_vm.exit(0);
        }
        catch (VMDisconnectedException e)
        {
        }
        try { m_inspect.close(); } catch (IOException ioe) { }
        try { if (m_execute != null) m_execute.close(); } catch (IOException ioe) { }
    }

    private synchronized void sendEvent(String event)
    {
        try
        {
            if (!m_ended)
                StandInDebuggee.write(m_events, event);
        }
        catch (IOException ioe)
        {
            end();
        }
    }

    //--------------------------------------------------------------------------
    // the Inspect connection: one reply for each request, in order

    private void readRequests()
    {
        try
        {
            InputStream in = m_inspect.getInputStream();
            OutputStream out = m_inspect.getOutputStream();
            String request;
            while ((request = StandInDebuggee.read(in)) != null)
            {
                List<String> replies;
                synchronized (this)
                {
                    if (m_ended)
                        return;
                    replies = answer(request);
                    for (String reply : replies)
                        StandInDebuggee.write(out, reply);
                    if (request.startsWith("$x"))
                        end();
                }
            }
        }
        catch (IOException ioe)
        {
        }
    }

    /* The replies to one request; "^" has none, "zfs" several. A failure gives the request's header and an error. */
    private List<String> answer(String request)
    {
        try
        {
            return answerRequest(request);
        }
        catch (VMDisconnectedException e)
        {
            throw e;
        }
        catch (RuntimeException e)
        {
            return reply("$" + request.split(" ")[0] + "\nE\n" + e.toString().replace('\n', ' '));
        }
    }

    private List<String> answerRequest(String request)
    {
        String[] words = request.split(" ", 4);
        String cmd = words[0];
        if (cmd.equals("zr"))
            return reply(m_running ? "T" : "F");
        if (cmd.startsWith(";"))
            return reply(request);
        if (cmd.equals("^"))
        {
            interrupt();
            return new ArrayList<String>();
        }
        if (cmd.equals("$x"))
            return reply("S");
        if (cmd.equals("zs"))
            return reply("$zs\nS\n" + String.join("\n", m_debuggee.m_sourcePaths) + "\n$");
        if (cmd.equals("bl"))
            return reply("$bl\nS\n" + breakpointLines(m_breakpoints) + "$");
        if (cmd.equals("bsl"))
        {
            StringBuilder b = new StringBuilder("$bsl\nS\n");
            for (Breakpoint bp : m_scheduled)
                b.append(bp.m_id).append("\n");
            return reply(b.append("$").toString());
        }
        if (cmd.startsWith("bmf") || cmd.startsWith("bsf"))
            return reply(breakpoint(request));
        if (cmd.equals("ib"))
        {
            for (Breakpoint bp : m_scheduled)
                if (bp.m_id.equals(words[1]))
                    return reply("$ib\nfile " + bp.m_line + " " + bp.m_passCount + " " + bp.m_file);
            return reply("$ib");
        }
        if (cmd.equals("im"))
        {
            Method m = (Method) m_mirrors.mirror(words[1], 'm');
            return reply(m == null ? "$im\n. ? ? - - - - -" : "$im\n" + m_mirrors.methodInfo(m));
        }
        if (cmd.equals("ic"))
        {
            ReferenceType t = (ReferenceType) m_mirrors.mirror(words[1], 'c');
            // a class whose source is in none of the source folders has the source name "."
            return reply(t == null ? "$ic" : "$ic\n" + m_mirrors.classInfo(t, sourceFile(t) != null ? Mirrors.sourcePath(t) : "."));
        }
        if (cmd.equals("if"))
        {
            Field f = (Field) m_mirrors.mirror(words[1], 'f');
            return reply(f == null ? "$if" : "$if\n" + m_mirrors.fieldInfo(f));
        }
        if (cmd.equals("is"))
            return reply("$is\n" + words[1] + " " + Mirrors.typeName(words[1]));
        if (cmd.equals("tl"))
            return reply(threadList());
        if (cmd.equals("zfq") || cmd.equals("zfs"))
            return source(cmd, (ReferenceType) m_mirrors.mirror(words[1], 'c'));
        if (cmd.equals("ev") || cmd.equals("ef") || cmd.equals("ea") || cmd.equals("lo") || cmd.equals("kl"))
        {
            String header = "$" + cmd + "\n";
            if (m_running)
                return reply(header + "E\nonly while the target is stopped");
            try
            {
                if (cmd.equals("kl"))
                    return reply(header + "S\n" + callStack());
                StackFrame frame = m_thread.frame(m_frame);
                if (cmd.equals("lo"))
                    return reply(header + "S\n" + locals(frame) + "$");
                Mirrors.Typed value = m_mirrors.evaluate(words.length > 3 ? words[3] : "", frame);
                if (cmd.equals("ev"))
                    return reply(header + "S\n" + Mirrors.valueLine(value));
                return reply(header + "S\n" + (cmd.equals("ef") ? fields(value) : items(value)) + "$");
            }
            catch (Mirrors.EvalException e)
            {
                return reply(header + "E\n" + e.getMessage());
            }
            catch (AbsentInformationException e)
            {
                return reply(header + "E\nno local variable information");
            }
            catch (IncompatibleThreadStateException | IndexOutOfBoundsException e)
            {
                return reply(header + "E\nno such frame");
            }
        }
        return reply("E\nunknown request: " + request);
    }

    private static List<String> reply(String s)
    {
        return new ArrayList<String>(Arrays.asList(s));
    }

    //--------------------------------------------------------------------------
    // threads, frames and values

    private String threadList()
    {
        StringBuilder b = new StringBuilder("$tl\nS\n");
        int current = 0;
        List<ThreadReference> threads = m_vm.allThreads();
        for (int i = 0; i < threads.size(); i++)
        {
            ThreadReference t = threads.get(i);
            if (t.equals(m_thread))
                current = i;
            Field f = t.referenceType().fieldByName("priority");
            Value priority = (f != null) ? t.getValue(f) : null;
            b.append(t.uniqueID()).append(" ").append(state(t.status())).append(" ")
             .append(priority instanceof IntegerValue ? priority.toString() : "-").append(" - - - ")
             .append(t.name()).append("\n");
        }
        return b.append("$\n").append(current).toString();
    }

    private static String state(int status)
    {
        switch (status)
        {
            case ThreadReference.THREAD_STATUS_RUNNING: return "running";
            case ThreadReference.THREAD_STATUS_SLEEPING: return "sleeping";
            case ThreadReference.THREAD_STATUS_WAIT: return "waiting";
            case ThreadReference.THREAD_STATUS_MONITOR: return "monitor";
            case ThreadReference.THREAD_STATUS_ZOMBIE: return "zombie";
            case ThreadReference.THREAD_STATUS_NOT_STARTED: return "new";
        }
        return "unknown";
    }

    /* Each frame: its method and line, then its arguments; then "$" and the examined frame. */
    private String callStack() throws IncompatibleThreadStateException
    {
        StringBuilder b = new StringBuilder();
        for (StackFrame frame : m_thread.frames())
        {
            b.append(m_mirrors.methodLine(frame.location())).append("\n");
            try
            {
                List<LocalVariable> args = frame.location().method().arguments();
                List<Value> values = frame.getArgumentValues();
                for (int i = 0; i < args.size(); i++)
                    b.append(variableLine(args.get(i), values.get(i)));
            }
            catch (AbsentInformationException | RuntimeException e)
            {
                // a native frame, or a method compiled without its variables: no arguments shown
            }
            b.append("$\n");
        }
        return b.append("$\n").append(m_frame).toString();
    }

    private String locals(StackFrame frame) throws AbsentInformationException
    {
        StringBuilder b = new StringBuilder();
        for (LocalVariable var : frame.visibleVariables())
            b.append(variableLine(var, frame.getValue(var)));
        return b.toString();
    }

    private static String variableLine(LocalVariable var, Value value)
    {
        return var.signature() + " " + Mirrors.flag(var.isArgument(), "A") + " - " + var.name() + " "
            + Mirrors.valueLine(new Mirrors.Typed(value, var.signature())) + "\n";
    }

    private String fields(Mirrors.Typed t) throws Mirrors.EvalException
    {
        if (t.m_value instanceof ArrayReference || !(t.m_value instanceof ObjectReference))
            throw new Mirrors.EvalException("not an object");
        ObjectReference o = (ObjectReference) t.m_value;
        StringBuilder b = new StringBuilder();
        List<Field> fields = o.referenceType().allFields();
        Map<Field, Value> values = o.getValues(fields);
        for (Field f : fields)
            b.append(m_mirrors.id(f)).append(" ").append(Mirrors.valueLine(new Mirrors.Typed(values.get(f), f.signature()))).append("\n");
        return b.toString();
    }

    /* The array's items, as many as fit into one message. */
    private String items(Mirrors.Typed t) throws Mirrors.EvalException
    {
        if (!(t.m_value instanceof ArrayReference))
            throw new Mirrors.EvalException("not an array");
        ArrayReference a = (ArrayReference) t.m_value;
        String component = ((com.sun.jdi.ArrayType) a.type()).componentSignature();
        StringBuilder b = new StringBuilder();
        for (Value v : a.getValues())
        {
            if (b.length() > 15000)
                break;
            b.append(Mirrors.valueLine(new Mirrors.Typed(v, component))).append("\n");
        }
        return b.toString();
    }

    //--------------------------------------------------------------------------
    // sources

    private File sourceFile(ReferenceType t)
    {
        String path = (t == null) ? "." : Mirrors.sourcePath(t);
        for (String dir : m_debuggee.m_sourcePaths)
        {
            File f = new File(dir, path);
            if (!path.equals(".") && f.isFile())
                return f;
        }
        return null;
    }

    /* zfq: name, length and time of the source; zfs: "S", the name, the length, then the text in pieces. */
    private List<String> source(String cmd, ReferenceType t)
    {
        File f = sourceFile(t);
        String text;
        try
        {
            text = (f == null) ? null : new String(Files.readAllBytes(f.toPath()));
        }
        catch (IOException ioe)
        {
            text = null;
        }
        if (cmd.equals("zfq"))
            return reply(text == null ? "$zfq\nE\nno source" : "$zfq\nS\n" + Mirrors.sourcePath(t) + "\n" + text.length() + "\n" + (int) (f.lastModified() / 1000));
        if (text == null)
            return reply("E");
        List<String> replies = reply("S");
        replies.add(Mirrors.sourcePath(t));
        replies.add(Integer.toString(text.length()));
        for (int i = 0; i < text.length(); i += 5000)
            replies.add(text.substring(i, Math.min(text.length(), i + 5000)));
        return replies;
    }

    //--------------------------------------------------------------------------
    // breakpoints

    private String breakpointLines(List<Breakpoint> bps)
    {
        StringBuilder b = new StringBuilder();
        for (Breakpoint bp : bps)
            b.append(m_mirrors.methodLine(bp.m_request.location())).append(" ").append(bp.m_passCount).append("\n");
        return b.toString();
    }

    private static Breakpoint find(List<Breakpoint> bps, String file, int line)
    {
        for (Breakpoint bp : bps)
            if (bp.m_file.equals(file) && bp.m_line == line)
                return bp;
        return null;
    }

    /* "bmf<a> <file> <line> <pass>" sets (s), clears (c) or toggles (t) a breakpoint in a loaded class;
     * "bsf<a> ..." schedules one for a class still to load. The file name may hold blanks. */
    private String breakpoint(String request)
    {
        boolean scheduled = request.startsWith("bsf");
        char action = request.charAt(3);
        String rest = request.substring(5);
        int pass = Integer.parseInt(rest.substring(rest.lastIndexOf(' ') + 1));
        rest = rest.substring(0, rest.lastIndexOf(' '));
        int line = Integer.parseInt(rest.substring(rest.lastIndexOf(' ') + 1));
        String file = rest.substring(0, rest.lastIndexOf(' '));

        List<Breakpoint> list = scheduled ? m_scheduled : m_breakpoints;
        Breakpoint bp = find(list, file, line);
        boolean set = (action == 's') || (action == 't' && bp == null);
        if (!set && bp == null)
            return (scheduled ? "$bsf" : "$bm") + "\nE\nno breakpoint at " + file + ":" + line;
        if (set && bp == null)
        {
            bp = new Breakpoint(file, line, pass);
            if (scheduled)
                bp.m_id = "s" + m_nextScheduled++;
            else if (!apply(bp, loadedClasses(file)))
                return "$bm\nE\nno code loaded at " + file + ":" + line;
            list.add(bp);
        }
        else if (!set)
        {
            list.remove(bp);
            if (bp.m_request != null)
                m_vm.eventRequestManager().deleteEventRequest(bp.m_request);
        }
        if (scheduled)
            return "$bsf\nS\n" + bp.m_id;
        return "$bm\nS\n" + m_mirrors.methodLine(bp.m_request.location()) + " " + bp.m_passCount + "\n" + (set ? "set" : "cleared");
    }

    private static boolean isSourceOf(ReferenceType t, String file)
    {
        String path = Mirrors.sourcePath(t);
        String f = file.replace('\\', '/');
        return !path.equals(".") && (f.equals(path) || f.endsWith("/" + path));
    }

    private List<ReferenceType> loadedClasses(String file)
    {
        List<ReferenceType> classes = new ArrayList<ReferenceType>();
        for (ReferenceType t : m_vm.allClasses())
            if (t.isPrepared() && isSourceOf(t, file))
                classes.add(t);
        return classes;
    }

    /* Sets the breakpoint at the first code of its line in one of the classes; false if none has code there. */
    private boolean apply(Breakpoint bp, List<ReferenceType> classes)
    {
        for (ReferenceType t : classes)
        {
            try
            {
                List<Location> locations = t.locationsOfLine(bp.m_line);
                if (locations.isEmpty())
                    continue;
                bp.m_request = m_vm.eventRequestManager().createBreakpointRequest(locations.get(0));
                if (bp.m_passCount > 0)
                    bp.m_request.addCountFilter(bp.m_passCount);
                bp.m_request.enable();
                return true;
            }
            catch (AbsentInformationException e)
            {
            }
        }
        return false;
    }

    /* A class has loaded: the scheduled breakpoints in its source are set, and the client is told. */
    private void classLoaded(ClassPrepareEvent e)
    {
        boolean applied = false;
        for (Breakpoint bp : new ArrayList<Breakpoint>(m_scheduled))
        {
            if (isSourceOf(e.referenceType(), bp.m_file) && apply(bp, Arrays.asList(e.referenceType())))
            {
                m_scheduled.remove(bp);
                m_breakpoints.add(bp);
                sendEvent("A\n" + e.thread().uniqueID() + "\n" + m_mirrors.methodLine(bp.m_request.location()));
                applied = true;
            }
        }
        if (applied && m_running)
            sendEvent("R");
    }

    //--------------------------------------------------------------------------
    // the Execute connection: commands, and events back

    private void readCommands()
    {
        try
        {
            InputStream in = m_execute.getInputStream();
            String command;
            while ((command = StandInDebuggee.read(in)) != null)
                command(command);
        }
        catch (IOException | VMDisconnectedException e)
        {
        }
        end();
    }

    private synchronized void command(String command)
    {
        if (m_ended)
            return;
        if (command.startsWith("| "))
        {
            m_script = command.substring(2);
            if (!m_running)
                sendEvent("|\n" + where() + "\n" + scriptResults());
        }
        else if (command.startsWith("! "))
        {
            List<String> replies = answer(command.substring(2));
            sendEvent("!" + (m_running ? "R" : "S") + "\n" + String.join("\n", replies));
            if (command.startsWith("! $x"))
                end();
        }
        else if (command.startsWith("$x"))
            end();
        else if (!m_running)
        {
            if (command.startsWith("k "))
            {
                m_frame = Integer.parseInt(command.substring(2).trim());
                sendEvent("=\n" + where() + "\n" + scriptResults());
            }
            else if (command.startsWith("t "))
            {
                for (ThreadReference t : m_vm.allThreads())
                    if (Long.toString(t.uniqueID()).equals(command.substring(2).trim()))
                        m_thread = t;
                m_frame = 0;
                sendEvent("=\n" + where() + "\n" + scriptResults());
            }
            else if (command.equals("g"))
                resume();
            else if (command.equals("si"))
                step(StepRequest.STEP_INTO, true);
            else if (command.equals("sa"))
                step(StepRequest.STEP_INTO, false);
            else if (command.equals("so"))
                step(StepRequest.STEP_OVER, true);
            else if (command.equals("sf"))
                step(StepRequest.STEP_OUT, true);
        }
    }

    private void resume()
    {
        m_running = true;
        sendEvent("R");
        m_vm.resume();
    }

    private void step(int depth, boolean skipLibrary)
    {
        EventRequestManager erm = m_vm.eventRequestManager();
        erm.deleteEventRequests(erm.stepRequests());
        StepRequest step = erm.createStepRequest(m_thread, StepRequest.STEP_LINE, depth);
        if (skipLibrary)
            for (String lib : LIBRARY)
                step.addClassExclusionFilter(lib);
        step.addCountFilter(1);
        step.enable();
        resume();
    }

    private synchronized void interrupt()
    {
        if (!m_running)
            return;
        m_vm.suspend();
        // the thread examined last if it still runs code, else main, else any that does
        ThreadReference thread = hasFrames(m_thread) ? m_thread : null;
        for (ThreadReference t : m_vm.allThreads())
            if (thread == null && hasFrames(t) || thread != m_thread && t.name().equals("main") && hasFrames(t))
                thread = t;
        stopped('I', thread != null ? thread : m_thread, null);
    }

    private static boolean hasFrames(ThreadReference t)
    {
        try
        {
            return t.frameCount() > 0;
        }
        catch (IncompatibleThreadStateException | RuntimeException e)
        {
            return false;
        }
    }

    /* The examined thread's ID and the method and line of its examined frame. */
    private String where()
    {
        String method = "? -1";
        try
        {
            method = m_mirrors.methodLine(m_thread.frame(m_frame).location());
        }
        catch (IncompatibleThreadStateException | IndexOutOfBoundsException e)
        {
        }
        return m_thread.uniqueID() + "\n" + method;
    }

    /* The target has stopped in the thread: the client gets the event with the script's results. */
    private void stopped(char type, ThreadReference thread, String details)
    {
        m_running = false;
        m_thread = thread;
        m_frame = 0;
        EventRequestManager erm = m_vm.eventRequestManager();
        erm.deleteEventRequests(erm.stepRequests());
        String event = type + "\n" + (details != null ? details + "\n" : "") + where();
        sendEvent(m_script != null ? event + "\n" + scriptResults() : event);
    }

    /* Each line of the script runs as a request; a ";" line comes back as its own header. */
    private String scriptResults()
    {
        StringBuilder b = new StringBuilder();
        for (String line : m_script.split("\n"))
            if (line.trim().length() > 0)
                b.append(String.join("\n", answer(line))).append("\n");
        return b.toString();
    }

    private void handleEvents()
    {
        try
        {
            for (;;)
            {
                EventSet set = m_vm.eventQueue().remove();
                boolean resume = true;
                synchronized (this)
                {
                    for (Event e : set)
                    {
                        if (e instanceof ClassPrepareEvent)
                            classLoaded((ClassPrepareEvent) e);
                        else if (e instanceof VMDeathEvent || e instanceof VMDisconnectEvent)
                        {
                            end();
                            return;
                        }
                        else if (resume && m_running && (e instanceof BreakpointEvent || e instanceof StepEvent || stops(e)))
                        {
                            resume = false;
                            LocatableEvent le = (LocatableEvent) e;
                            stopped(e instanceof BreakpointEvent ? 'B' : e instanceof StepEvent ? 'S' : 'X', le.thread(), exception(e));
                        }
                    }
                }
                if (resume)
                    set.resume();
            }
        }
        catch (InterruptedException | VMDisconnectedException e)
        {
        }
        end();
    }

    /* An exception stops the target unless library code catches it. */
    private static boolean stops(Event e)
    {
        if (!(e instanceof ExceptionEvent))
            return false;
        Location c = ((ExceptionEvent) e).catchLocation();
        if (c == null)
            return true;
        String name = c.declaringType().name();
        for (String lib : LIBRARY)
            if (name.startsWith(lib.substring(0, lib.length() - 1)))
                return false;
        return true;
    }

    /* For an exception: its class, then its message or "." */
    private static String exception(Event e)
    {
        if (!(e instanceof ExceptionEvent))
            return null;
        ObjectReference ex = ((ExceptionEvent) e).exception();
        Field f = ex.referenceType().fieldByName("detailMessage");
        Value msg = (f != null) ? ex.getValue(f) : null;
        String more = (msg instanceof com.sun.jdi.StringReference) ? ((com.sun.jdi.StringReference) msg).value().replace('\n', ' ').trim() : "";
        return ex.referenceType().name() + "\n" + (more.length() > 0 ? more : ".");
    }
}
