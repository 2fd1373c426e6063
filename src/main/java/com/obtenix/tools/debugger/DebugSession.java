/*
 * Keeps a debugger UI in step with a remote debug target: it forwards run and step commands,
 * evaluates expressions, and turns parsed replies from Inspect into call stack, locals, this,
 * thread and breakpoint views on IDebuggerUI. Replies enter through processScript, which splits
 * them into ;calls, ;locals, ;this and ;threads sections and gives each one to its own short-lived
 * updater thread. Those threads and BreakPointsUpdater call synchronized methods, so each waits
 * for the session lock and they run one at a time. Class, method, field and signature descriptions
 * from Inspect are cached in hashtables until clearCaches, which exited also runs. Breakpoints
 * live in m_breakPoints: while connected they are sent to Inspect and the list is rebuilt from its
 * reply, and while disconnected only their local flags and source markers change.
 */
package com.obtenix.tools.debugger;

import com.obtenix.sys.debug.remote.Execute.Event;
import com.obtenix.sys.debug.remote.Inspect;
import com.obtenix.sys.debug.remote.Inspect.Breakpoint;
import com.obtenix.sys.debug.remote.Inspect.BreakpointList;
import com.obtenix.sys.debug.remote.Inspect.BreakpointScheduled;
import com.obtenix.sys.debug.remote.Inspect.BreakpointSet;
import com.obtenix.sys.debug.remote.Inspect.CallstackList;
import com.obtenix.sys.debug.remote.Inspect.ClassID;
import com.obtenix.sys.debug.remote.Inspect.ClassInfo;
import com.obtenix.sys.debug.remote.Inspect.Comment;
import com.obtenix.sys.debug.remote.Inspect.Evaluate;
import com.obtenix.sys.debug.remote.Inspect.EvaluateArrayItems;
import com.obtenix.sys.debug.remote.Inspect.EvaluateFields;
import com.obtenix.sys.debug.remote.Inspect.EvaluatedField;
import com.obtenix.sys.debug.remote.Inspect.FieldID;
import com.obtenix.sys.debug.remote.Inspect.FieldInfo;
import com.obtenix.sys.debug.remote.Inspect.Locals;
import com.obtenix.sys.debug.remote.Inspect.MethodCall;
import com.obtenix.sys.debug.remote.Inspect.MethodCallWithArgs;
import com.obtenix.sys.debug.remote.Inspect.MethodID;
import com.obtenix.sys.debug.remote.Inspect.MethodInfo;
import com.obtenix.sys.debug.remote.Inspect.QuerySourcePaths;
import com.obtenix.sys.debug.remote.Inspect.ScheduledBreakpointID;
import com.obtenix.sys.debug.remote.Inspect.ScheduledBreakpointInfo;
import com.obtenix.sys.debug.remote.Inspect.ScheduledBreakpointList;
import com.obtenix.sys.debug.remote.Inspect.SigID;
import com.obtenix.sys.debug.remote.Inspect.SigInfo;
import com.obtenix.sys.debug.remote.Inspect.ThreadList;
import com.obtenix.sys.debug.remote.Inspect.Value;
import com.obtenix.sys.debug.remote.Inspect.Variable;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import java.util.Arrays;
import java.util.Comparator;

public class
DebugSession
    {
    /**
     * Remote inspection channel, assigned through setInspect. Most methods below dereference it
     * without a null check, so it must be set before they run.
     */
    Inspect                 m_inspect;
    boolean                 m_executingCommand;
    /**
     * Source file that synchSource last made current; clearCaches and noSource reset it to null.
     */
    DebugSourceFile         m_currentSource;
    IDebuggerUI             m_debuggerUI;
    /**
     * Event handler running on its own thread. It supplies the Execute object used by the run and
     * step commands, and its connection state drives isConnected.
     */
    DebugEventHandler       m_eHandler;
    /**
     * Taken from the UI in the constructor. Holds every loaded DebugSourceFile, which can be
     * looked up by class name or by path.
     */
    SourceFileManager       m_sourceManager;

    public
    DebugSession (IDebuggerUI debuggerUI, String debugServerId)
        {
        super ();

        m_debuggerUI = debuggerUI;
        // Must be assigned before clearCaches below, which calls flagRemotesToReload on it.
        m_sourceManager = m_debuggerUI.getSourceFileManager ();

        // The list starts empty; breakpoints are added by toggling, by replies, or by
        // setBreakPointsVector.
        m_breakPoints = new BreakPointVector ();
        m_branchRows  = new Vector (10,10);
        m_threads     = new Vector (10,10);

        // Stays empty until processScript records the thread of an event; processThreads compares
        // each thread id string against it.
        m_currentThread = "";
        // Null means no thread was picked with doSelectThread, so processScript keeps tracking the
        // thread of each event.
        m_examinedThread = null;

        // m_eHandler is still null here, so isConnected returns false and running(false) disables
        // every action, including Stop and Restart.
        clearCaches ();
        running (false);

        // Started only after every field above is ready, because the handler receives this session
        // and its thread begins at once.
        m_eHandler = new DebugEventHandler (this, debugServerId);
        Thread eventThread = new Thread (m_eHandler);
        eventThread.setName ("Debug-Event-Handler");
        eventThread.setPriority (Thread.MIN_PRIORITY);
        eventThread.start ();
        }

    /**
     * Directories tried in order when a local source is not found under its own name.
     * getSourcePaths replaces the array with the list that Inspect reports.
     */
    String[]                m_sourcePaths = { "." };

    /**
     * Caches of Inspect lookups, keyed by each ID's m_ID. The get...Info methods fill them on
     * demand, and clearCaches replaces them with empty tables.
     */
    Hashtable               m_methods;
    Hashtable               m_classes;
    Hashtable               m_fields;
    Hashtable               m_sigs;
    /**
     * Names searched by wasClassLoaded; while it is null, no class counts as loaded.
     */
    Vector                  m_classNames;
    /**
     * Local breakpoint list, kept in BreakPointOrder. It can also hold scheduled, dropped and
     * disabled entries that Inspect does not list.
     */
    BreakPointVector        m_breakPoints;
    /**
     * One BranchRow per call stack row, in the order processCalls adds rows to the UI, so index i
     * gives the source line marked for frame i.
     */
    Vector                  m_branchRows;
    /**
     * DebugThread entries from the last thread reply, in ThreadNameOrder.
     */
    Vector                  m_threads;

    /**
     * Method and class names of the previous event, which processScript compares with the new ones
     * to decide on in-place updates. They are null after clearCaches and empty after a failed
     * reply, so the next event is normally treated as new.
     */
    String                  m_lastMethod;
    String                  m_lastClass;
    /**
     * Id string of the thread of the latest event; processThreads flags the matching thread as
     * current.
     */
    String                  m_currentThread;
    /**
     * Id of the thread picked in the threads panel; processThreads clears it once it has flagged
     * that thread.
     */
    String                  m_examinedThread;


    static final boolean   trace_io = false;
    static final boolean   trace_cache = false;
    static final boolean   trace_variables = false;

    /**
     * Results of whichEvaluate: a value expands into object fields, into array items, or not at
     * all.
     */
    static final int        EVALUATE_NOT = -1;
    static final int        EVALUATE_OBJECT = 1;
    static final int        EVALUATE_ARRAY = 2;

    /**
     * Sends one line to the debug output panel; a null message is shown as <ERROR>.
     */
    synchronized
    void
    showOutput (String msg)
        {
        if (null == msg)
            {
            m_debuggerUI.displayDebugOutput ("<ERROR>");
            }
        else
            {
            m_debuggerUI.displayDebugOutput (msg);
            }
        }

    /**
     * Links a call stack row to the source file and line it marks, so the markers can be cleared
     * later. The source file is null when the class had no loaded source.
     */
    static class BranchRow
        {
        DebugSourceFile             m_sourceFile;
        int                         m_lineNumber;

        BranchRow (DebugSourceFile sourceFile, int lineNumber)
            {
            super ();

            m_sourceFile = sourceFile;
            m_lineNumber = lineNumber;
            }

        public DebugSourceFile
        getSourceFile ()
            {
            return m_sourceFile;
            }

        public int
        getLineNumber ()
            {
            return m_lineNumber;
            }
        }

    /**
     * Forgets what was learned from the target: remote sources are flagged for reload and the
     * lookup caches start empty. The null last method and class names make the next processScript
     * treat its event as a new method and a new class.
     */
    public void
    clearCaches ()
        {
        m_sourceManager.flagRemotesToReload ();

        m_methods = new Hashtable ();
        m_classes = new Hashtable ();
        m_fields = new Hashtable ();
        m_sigs = new Hashtable ();

        m_currentSource = null;

        m_lastMethod = null;
        m_lastClass = null;
        }

    public synchronized Inspect
    getInspect ()
        {
        return m_inspect;
        }

    /**
     * Synchronized like the methods that use m_inspect, so a new channel is never swapped in while
     * one of them is running.
     */
    public synchronized void
    setInspect (Inspect inspect)
        {
        m_inspect = inspect;
        }

    /**
     * Builds request text in four sections, each opened by one of the markers that processScript
     * matches (;calls, ;locals, ;this, ;threads) and followed by the script Inspect supplies for
     * it.
     */
    String
    computeScript ()
        {
        StringBuffer    buffer;

        buffer = new StringBuffer (";calls\n");
        buffer.append (m_inspect.scriptCallstackList (true, false));
        buffer.append ("\n");

        buffer.append (";locals");
        buffer.append ("\n");
        buffer.append (m_inspect.scriptLocals (true, false));
        buffer.append ("\n");
        buffer.append (";this");
        buffer.append ("\n");

        // Fields are requested for the expression this, the same data that processThis shows.
        buffer.append (m_inspect.scriptEvaluateFields ("this", true, false));
        buffer.append ("\n");

        buffer.append (";threads");
        buffer.append ("\n");
        buffer.append (m_inspect.scriptThreadList ());
        return buffer.toString ();
        }

    /**
     * Guard for commands that need a halted target. It returns true when Inspect reports the
     * target is not running; otherwise it prints the ErrorMsg and OnlyWhenStoppedMsg texts joined
     * by a space and returns false so the caller gives up.
     */
    synchronized boolean
    onlyWhenStopped ()
        {
        if (! m_inspect.isRunning ())
            return true;

        StringBuffer    msg;

        msg = new StringBuffer (m_debuggerUI.getResourceString ("ErrorMsg"));
        msg.append (" ");
        msg.append (m_debuggerUI.getResourceString ("OnlyWhenStoppedMsg"));
        showOutput (msg.toString ());

        return false;
        }

    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //  D E B U G   E V E N T   R E L A T E D   M E T H O D S

    public boolean
    isConnected ()
        {
        // False while no handler exists yet, which is the case during the constructor's call to
        // running(false).
        return (null == m_eHandler) ? false : m_eHandler.isConnected ();
        }

    /**
     * On a connection change it first resends every local breakpoint through
     * setBreakPointsFromVector. For a local target it then reloads sources from disk and schedules
     * a breakpoint refresh so the markers land on the reloaded text. Only after that is the UI
     * told.
     */
    public synchronized void
    connected (boolean connected)
        {
        setBreakPointsFromVector (m_breakPoints);
        if (m_inspect.isLocal ())
            {
            // Reloads source files and updates breakpoints
            m_sourceManager.reloadSourceFiles ();
            updateBPs ();
            }
        m_debuggerUI.connected (connected);
        }

    /**
     * Enables actions from two inputs: go, the steps and evaluate need a connected, stopped
     * target, Pause needs a running one, and Stop and Restart need only a connection. For example,
     * connected and running leaves only Pause, Stop and Restart enabled.
     */
    public void
    running (boolean running)
        {
        boolean connected = isConnected ();

        m_debuggerUI.getGoAction ().setEnabled (connected && !running);
        m_debuggerUI.getStepOverAction ().setEnabled (connected && !running);
        m_debuggerUI.getStepIntoAction ().setEnabled (connected && !running);
        m_debuggerUI.getStepIntoAllAction ().setEnabled (connected && !running);
        m_debuggerUI.getStepOutAction ().setEnabled (connected && !running);
        m_debuggerUI.getEvaluateAction ().setEnabled (connected && !running);

        m_debuggerUI.getPauseAction ().setEnabled (connected && running);
        m_debuggerUI.getStopAction ().setEnabled (connected);
        m_debuggerUI.getRestartAction ().setEnabled (connected);
        }

    /**
     * Resets everything tied to the finished run: the call stack, locals, this and thread views
     * are emptied and the call-row source markers are cleared. The caches are dropped so a new run
     * starts with fresh lookups.
     */
    public synchronized void
    exited ()
        {
        m_debuggerUI.clearCallStack ();
        m_debuggerUI.clearVariables (true, IDebuggerUI.LOCALS);
        m_debuggerUI.clearVariables (true, IDebuggerUI.THIS);
        m_threads.removeAllElements ();
        m_debuggerUI.refreshThreadsPanel ();
        clearSourceDebugFlags ();

        clearCaches ();
        }

    /**
     * Turns every '/' into the platform's separator. For example, on Windows "src/a/B.java"
     * becomes "src\a\B.java".
     */
    String
    getCanonicalPath (String path)
        {
        return path.replace ('/', File.separatorChar);
        }

    /**
     * Asks Inspect only on the first request for a given m_ID and reuses the cached entry until
     * clearCaches. The method, field and signature lookups below follow the same pattern.
     */
    public synchronized ClassInfo
    getClassInfo (ClassID classID)
        {
        ClassInfo classInfo = (ClassInfo) m_classes.get (classID.m_ID);
        if (null == classInfo)
            {
            classInfo = m_inspect.getClassInfo (classID, false);
            m_classes.put (classID.m_ID, classInfo);
            }
        return classInfo;
        }

    public synchronized MethodInfo
    getMethodInfo (MethodID methodID)
        {
        MethodInfo methodInfo = (MethodInfo) m_methods.get (methodID.m_ID);
        if (null == methodInfo)
            {
            methodInfo = m_inspect.getMethodInfo (methodID);
            m_methods.put (methodID.m_ID, methodInfo);
            }
        return methodInfo;
        }

    public synchronized FieldInfo
    getFieldInfo (FieldID fieldID)
        {
        FieldInfo fieldInfo = (FieldInfo) m_fields.get (fieldID.m_ID);
        if (null == fieldInfo)
            {
            fieldInfo = m_inspect.getFieldInfo (fieldID);
            m_fields.put (fieldID.m_ID, fieldInfo);
            }
        return fieldInfo;
        }

    public synchronized SigInfo
    getSigInfo (SigID sigID)
        {
        SigInfo sigInfo = (SigInfo) m_sigs.get (sigID.m_ID);
        if (null == sigInfo)
            {
            sigInfo = m_inspect.getSigInfo (sigID, true);
            m_sigs.put (sigID.m_ID, sigInfo);
            }
        return sigInfo;
        }


    //  S O U R C E   S P E C I F I C   M E T H O D S

    public synchronized void
    noSource (ClassID classID)
        {
        // Clears the current source, then prints a warning built from four resource strings
        // followed by the full name of the class whose source was not found.
        m_currentSource = null;

        ClassInfo   classInfo;

        classInfo = getClassInfo (classID);

        StringBuffer    msg;
        msg = new StringBuffer (m_debuggerUI.getResourceString ("WarningMsg"));
        msg.append (" ");
        msg.append (m_debuggerUI.getResourceString ("SourceNotFound"));
        msg.append (" ");
        msg.append (m_debuggerUI.getResourceString ("ForMsg"));
        msg.append (" ");
        msg.append (m_debuggerUI.getResourceString ("ClassMsg"));
        msg.append (" ");
        msg.append (classInfo.m_name);
        showOutput (msg.toString ());
        }

    /**
     * A class named ? or with source name . has no source, so null is returned. A file the source
     * manager already holds is returned; for a remote target it is first copied again from Inspect
     * when hasFileChanged reports a change. A file not yet held is loaded through getFile only
     * when forViewing is true, then gets a window, and a failed load prints the noSource warning.
     * With forViewing false, an unknown file gives null without any load.
     */
    public synchronized DebugSourceFile
    getSourceFile (ClassID classID, boolean forViewing)
        {
        DebugSourceFile sourceFile = null;
        ClassInfo classInfo = getClassInfo (classID);

        if (classInfo.m_name.equals ("?") || classInfo.m_sourceName.equals ("."))
            return sourceFile;

        // See if we already have this source file
        sourceFile = m_sourceManager.findSourceFileWithClass (classInfo.m_name);

        if (null == sourceFile && forViewing)
            {
            sourceFile = getFile (classID);
            if (null != sourceFile)
                {
                // Put it in to the source manager
                m_sourceManager.addSourceFile (sourceFile);
                m_debuggerUI.assignWindowToSourceFile (sourceFile);
                }
            else
                noSource (classID);
            }
        else if (null != sourceFile)
            {
            if (!m_inspect.isLocal ())
                {
                if (sourceFile.hasFileChanged ())
                    {
                    String text = m_inspect.doCopySourceFile (classID);
                    if (null != text)
                        {
                        sourceFile.loadFromString (text);
                        sourceFile.refreshViewArea ();
                        // The reloaded text replaces what the markers were drawn on, so breakpoint
                        // markers are reapplied by a refresh thread once the session lock is free.
                        updateBPs ();
                        }
                    }
                }
            }

        return sourceFile;
        }

    /**
     * Loads a class's source without checking what is already loaded. For a remote target the text
     * comes from doCopySourceFile and the class's source name becomes its path; null text gives
     * null. For a local target the source name is tried as given, then under each source path in
     * order, and the first existing file wins. Any file found is registered with the source
     * manager.
     */
    public DebugSourceFile
    getFile (ClassID classID)
        {
        DebugSourceFile sourceFile = null;
        ClassInfo classInfo = getClassInfo (classID);

        if (!m_inspect.isLocal ())
            {
            String results = m_inspect.doCopySourceFile (classID);
            if (null == results)
                return null;

            sourceFile = new DebugSourceFile (results);
            sourceFile.addClassName (classInfo.m_name);
            sourceFile.setPath (classInfo.m_sourceName);

            // Put it in to the source manager
            m_sourceManager.addSourceFile (sourceFile);
            }
        else
            {
            // Found the entire path name?
            File sourceFromFile = null;

            sourceFromFile = new File (classInfo.m_sourceName);
            if (!sourceFromFile.exists ())
                sourceFromFile = null;

            if (null == sourceFromFile)
                {
                // Try each of the source paths
                int len = m_sourcePaths.length;
                int n = 0;

                while ((null == sourceFromFile) && (n < len))
                    {
                    // Example: with source paths {"src", "lib"} and source name com/x/A.java, the
                    // tries are com/x/A.java, then src/com/x/A.java, then lib/com/x/A.java. The
                    // two prefixed tries have '/' turned into the platform separator.
                    sourceFromFile = new File (getCanonicalPath (m_sourcePaths [n] + File.separator + classInfo.m_sourceName));
                    if (!sourceFromFile.exists ())  { sourceFromFile = null; }
                    n += 1;
                    }
                }

            // Found a source?
            if (null != sourceFromFile)
                {
                sourceFile = new DebugSourceFile (sourceFromFile);
                sourceFile.addClassName (classInfo.m_name);

                // Put it in to the source manager
                m_sourceManager.addSourceFile (sourceFile);
                }
            }

        return sourceFile;
        }

    /**
     * Removes the current-row and branch-row markers that one call stack row placed in its source.
     * Nothing happens when no rows exist or the row has no source. A rowNumber at or past the row
     * count makes Vector.elementAt throw.
     */
    public synchronized void
    clearCurrentAndBranchRowFlags (int rowNumber)
        {
        if ((null == m_branchRows) || (0 == m_branchRows.size ()))  return;

        Object  tmp = m_branchRows.elementAt (rowNumber);
        if (tmp instanceof BranchRow)
            {
            BranchRow   branchRow = (BranchRow) tmp;
            DebugSourceFile sourceFile = branchRow.getSourceFile ();
            if (null != sourceFile)
                {
                sourceFile.clearCurrentAndBranchRowFlags (branchRow.getLineNumber ());
                }
            }
        }

    /**
     * Clears the markers of every call stack row, from last to first, then empties the row list so
     * the next call stack starts again at index 0.
     */
    public synchronized void
    clearSourceDebugFlags ()
        {
        if ((null == m_branchRows) || (0 == m_branchRows.size ()))  return;

        int index = m_branchRows.size () - 1;
        while (index >= 0)
            {
            clearCurrentAndBranchRowFlags (index);
            index -= 1;
            }

        m_branchRows.removeAllElements ();
        }


    //  V A R I A B L E   S P E C I F I C   M E T H O D S

    public boolean
    isObject (char siglet)
        {
        // Decides whether a member's type name is printed next to its value: true for the siglets
        // L, [ and ., false for all others.
        if (    ('L' == siglet)
             || ('[' == siglet)
             || ('.' == siglet)
           )
            return true;

        return false;
        }

    /**
     * Maps a siglet to the expansion it allows: L or l expand as object fields, [, * or ~ expand
     * as array items, and every other character, including ., gives EVALUATE_NOT. This set is not
     * the same as isObject's.
     */
    int
    whichEvaluate (char siglet)
        {
        int evalCommand = EVALUATE_NOT;

        switch (siglet)
            {
            case 'L':
            case 'l':
                evalCommand = EVALUATE_OBJECT;
                break;

            case '[':
            case '*':
            case '~':
                evalCommand = EVALUATE_ARRAY;
                break;

            default:
                break;
            }

        return evalCommand;
        }

    /**
     * Keeps the text after the last dot, so java.lang.String gives String and this.items gives
     * items. A name with no dot is returned unchanged.
     */
    public String
    dropPackage (String name)
        {
        int index = name.lastIndexOf ('.');

        if (index == -1)
            return name;
        else
            return name.substring (index+1);
        }

    /**
     * Keeps the text before the last dot, so java.lang.String gives java.lang and this.items gives
     * this. A name with no dot gives the empty string.
     */
    public String
    getPackage (String name)
        {
        int index = name.lastIndexOf ('.');

        if (index == -1)
            return "";
        else
            return name.substring (0, index);
        }

    void
    doQuit ()
        {
        // this command not used
        }

    /**
     * Ends the target through Inspect; no local state is reset here.
     */
    synchronized void
    doStop ()
        {
        m_inspect.doExit ();
        }

    void
    doInterrupt ()
        {
        m_inspect.doInterrupt ();
        }

    void
    doContinue ()
        {
        // The run and step commands go through the handler's Execute object and are ignored while
        // the handler has none.
        if (null != m_eHandler.getExecute ())
            m_eHandler.getExecute ().doContinue ();
        }

    void
    doStepOver ()
        {
        if (null != m_eHandler.getExecute ())
            m_eHandler.getExecute ().doStepOver ();
        }

    void
    doStepInto ()
        {
        if (null != m_eHandler.getExecute ())
            m_eHandler.getExecute ().doStepInto ();
        }

    void
    doStepIntoAll ()
        {
        if (null != m_eHandler.getExecute ())
            m_eHandler.getExecute ().doStepIntoAll ();
        }

    void
    doStepOut ()
        {
        // Step out is sent as Execute.doStepFrom.
        if (null != m_eHandler.getExecute ())
            m_eHandler.getExecute ().doStepFrom ();
        }

    /**
     * Passes the command string through to Execute unchanged, if an Execute exists.
     */
    void
    doCommand (String majorCommand)
        {
        if (null != m_eHandler.getExecute ())
            m_eHandler.getExecute ().doCommand (majorCommand);
        }

    /**
     * Selects another frame on the target, but only while it is stopped.
     */
    void
    doSelectCall (int callIndex)
        {
        if (! onlyWhenStopped ())
            return;

        if (null != m_eHandler.getExecute ())
            m_eHandler.getExecute ().doCallstackSet (callIndex);
        }

    /**
     * Switches inspection to the thread at threadIndex in the sorted m_threads list, only while
     * stopped; an index past the end is ignored. Storing the id in m_examinedThread stops
     * processScript from overwriting m_currentThread until processThreads clears it.
     */
    void
    doSelectThread (int threadIndex)
        {
        if (! onlyWhenStopped ())
            return;

        if (m_threads.size () > threadIndex)
            if (null != m_eHandler.getExecute ())
                {
                DebugThread debugThread = (DebugThread) m_threads.elementAt (threadIndex);
                m_examinedThread = debugThread.getIDString ();
                m_eHandler.getExecute ().doThreadSet (debugThread.getIDString ());
                }
        }


    /**
     * Prints a successful evaluation as expression = value;  type = typeName, or prints the error
     * text when evaluation fails; a null reply prints nothing. Unlike doEvaluateFieldsOf, it does
     * not check that the target is stopped.
     */
    synchronized void
    doEvaluate (String expression)
        {
        Evaluate                result = m_inspect.doEvaluate (expression);
        SigInfo                 info;
        Value                   value;

        if (null != result)
            {
            if (result.m_success)
                {
                value = result.m_value;
                info = getSigInfo (value.m_sigID);

                StringBuffer buffer = new StringBuffer();
                buffer.append (expression);
                buffer.append (" = ");
                buffer.append (value.m_value);
                buffer.append (";  type = ");
                buffer.append (info.m_typeName);
                showOutput (buffer.toString ());

                }
            else
                {
                showOutput (result.m_error);

                }
            }

        }


    /**
     * A null evaluation prints nothing and a failed one prints its error. Otherwise the value line
     * is printed as in doEvaluate. When the siglet allows it, one indented line per member follows
     * between { and }. Object members leave out static fields; array items are labelled [i], or
     * member_i when the item's siglet is *. Only members whose siglet passes isObject get a type.
     * A null or failed member reply, or zero members, stops after the value line, and a failure
     * prints its error.
     */
    public synchronized void
    doEvaluateFieldsOf (String expression)
        {
        if (! onlyWhenStopped ())
            return;

        Evaluate                result = m_inspect.doEvaluate (expression);
        EvaluateFields          fields;
        EvaluateArrayItems      arrayItems;
        EvaluatedField          evf = null;
        Value                   arrayItem;
        FieldInfo               fieldInfo;
        SigInfo                 sigInfo;
        Value                   value;
        int                     evaluateCommand;

        if (null == result)
            return;

        if (! result.m_success)
            {
            showOutput (result.m_error);
            return;
            }

        value = result.m_value;
        sigInfo = getSigInfo (value.m_sigID);
        evaluateCommand = whichEvaluate (value.m_siglet);
        StringBuffer buf = new StringBuffer();
        buf.append (expression);
        buf.append (" = ");
        buf.append (value.m_value);
        buf.append (";  type = ");
        buf.append (sigInfo.m_typeName);

        // Variable
        showOutput (buf.toString ());
        // object
        if (EVALUATE_OBJECT == evaluateCommand)
            {
            fields = m_inspect.doEvaluateFields (expression);
            if (null == fields)
                return;

            if (! fields.m_success)
                {
                showOutput (fields.m_error);
                return;
                }

            if (fields.m_fields.size () == 0)
                return;

            showOutput ("  {");

            int count = fields.m_fields.size ();
            for (int index = 0;  index < count;  index++)
                {
                evf = (EvaluatedField) fields.m_fields.elementAt (index);
                fieldInfo = getFieldInfo (evf.m_fieldID);
                if (! fieldInfo.m_isStatic)
                    {
                    sigInfo = getSigInfo (evf.m_sigID);
                    if (isObject (evf.m_siglet))
                        showOutput ("  " + fieldInfo.m_name + " = " + evf.m_value + ";  type = " + sigInfo.m_typeName);
                    else
                        showOutput ("  " + fieldInfo.m_name + " = " + evf.m_value);
                    }
                }

            showOutput ("  }");
            }
        // array
        else if (EVALUATE_ARRAY == evaluateCommand)
            {
            arrayItems = m_inspect.doEvaluateArrayItems (expression);
            if (null == arrayItems)
                return;

            if (! arrayItems.m_success)
                {
                showOutput (arrayItems.m_error);
                return;
                }

            if (arrayItems.m_arrayItems.size () == 0)
                return;

            showOutput ("  {");

            int count = arrayItems.m_arrayItems.size ();
            for (int index = 0;  index < count;  index++)
                {
                arrayItem = (Value) arrayItems.m_arrayItems.elementAt (index);
                sigInfo = getSigInfo (arrayItem.m_sigID);
                String id;
                if (arrayItem.m_siglet == '*')
                    id = "member_" + index;
                else
                    id = "[" + index + "]";
                if (isObject (arrayItem.m_siglet))
                    showOutput ("  " + id + " = " + arrayItem.m_value + ";  type = " + sigInfo.m_typeName);
                else
                    showOutput ("  " + id + " = " + arrayItem.m_value);
                }

            showOutput ("  }");
            }
        }

    //  BREAKPOINT SPECIFIC METHODS

    public synchronized void
    clearSourceBreakPointFlags ()
        {
        // Removes markers only for enabled breakpoints, and only in files the source manager has
        // loaded; disabled entries keep their markers.
        if ((null == m_breakPoints) || (0 == m_breakPoints.size ()))  return;

        int size = m_breakPoints.size ();
        for (int index = 0;  index < size;  index++)
            {
            Object tmp = m_breakPoints.elementAt (index);
            if (tmp instanceof BreakPoint)
                {
                BreakPoint  breakPoint = (BreakPoint) tmp;
                DebugSourceFile sourceFile = m_sourceManager.findSourceFileWithPath (breakPoint.getFilePath ());

                if (null != sourceFile)
                    {
                    if (breakPoint.isEnabled ())
                        {
                        sourceFile.setBreakPoint (breakPoint.getLineNumber (), null);
                        }
                    }
                }
            }
        }

    /**
     * Orders by class name descending, because o2 is compared with o1, then by ascending line
     * within a class. Example: (A,10), (B,5), (A,3) sorts to (B,5), (A,3), (A,10). Entries with an
     * empty class name, as toggleBreakPoint creates them, come last.
     */
    private class BreakPointOrder implements Comparator<Object>
        {
        public int
        compare (Object o1, Object o2)
            {
            int rval;

            // Compare the class names
            rval = ((BreakPoint)o2).getClassName ().compareTo (((BreakPoint)o1).getClassName ());

            if (0 == rval)
                rval = ((BreakPoint)o1).getLineNumber () - ((BreakPoint)o2).getLineNumber ();

            return (rval);
            }
        }

    /**
     * Sorts an array copy and refills the same vector, so a holder of the vector from
     * getBreakPointsVector sees the new order. Arrays.sort on objects is stable, so entries with
     * equal keys keep their previous order.
     */
    public synchronized void
    sortBreakPoints ()
        {
        // Sort the breakpoints
        BreakPoint[]    sorted = new BreakPoint [m_breakPoints.size ()];
        m_breakPoints.copyInto (sorted);
        Arrays.sort (sorted, new BreakPointOrder ());
        m_breakPoints.removeAllElements ();

        int count = sorted.length;
        for (int index = 0;  index < count;  index++)
            m_breakPoints.addElement (sorted[index]);
        }

    /**
     * Takes the session lock only for the sort; the panel refresh runs outside it unless the
     * caller already holds it.
     */
    public void
    sortAndRefreshBreakPoints ()
        {
        sortBreakPoints ();

        // breakpoint panel
        m_debuggerUI.refreshBreakPointsPanel ();
        }

    /**
     * Adds one local entry per breakpoint Inspect reports. Each entry resolves method, class and
     * source file, opening the source if needed, and marks its line. Breakpoints whose class has
     * no source are left out of the local list. A null or failed list changes nothing.
     */
    public synchronized void
    processBreakPointList (BreakpointList bpList)
        {
        // nothing in the list
        if ((null == bpList) || (! bpList.m_success))
            return;

        Breakpoint          bp;
        MethodInfo          methodInfo;
        ClassInfo           classInfo;
        DebugSourceFile     sourceFile;
        BreakPoint          breakPoint;

        int count = bpList.m_bps.size ();
        for (int index = 0;  index < count;  index++)
            {
            bp = (Breakpoint) bpList.m_bps.elementAt (index);
            methodInfo = getMethodInfo (bp.m_methodID);
            classInfo = getClassInfo (methodInfo.m_classID);
            sourceFile = getSourceFile (methodInfo.m_classID, true);
            if (null != sourceFile)
                {
                breakPoint = new BreakPoint (sourceFile.getPath (), classInfo.m_name, methodInfo.m_name, bp.m_line);
                sourceFile.setBreakPoint (bp.m_line, breakPoint);
                m_breakPoints.addElement (breakPoint);
                }
            }

        sortAndRefreshBreakPoints ();
        }

    /**
     * Adds one entry per scheduled breakpoint, using the trimmed target text as the file path and
     * an empty class name. Unlike processBreakPointList, it keeps entries whose file is not loaded
     * and marks only loaded files. Each ID needs a separate getScheduledBreakpointInfo request.
     */
    public synchronized void
    processScheduledBreakPointList (ScheduledBreakpointList bpList)
        {
        // nothing in the list
        if ((null == bpList) || (! bpList.m_success))
            return;

        ScheduledBreakpointID           bpID;
        ScheduledBreakpointInfo         info;
        BreakPoint                      breakPoint;
        DebugSourceFile                 sourceFile;

        int count = bpList.m_bps.size ();
        for (int index = 0;  index < count;  index++)
            {
            bpID = (ScheduledBreakpointID)bpList.m_bps.elementAt (index);
            info = m_inspect.getScheduledBreakpointInfo (bpID);

            String  filePath = info.m_target.trim ();
            breakPoint = new BreakPoint (filePath, "", info.m_line, true, true);
            m_breakPoints.addElement (breakPoint);

            sourceFile = m_sourceManager.findSourceFileWithPath (filePath);
            if (null != sourceFile)
                sourceFile.setBreakPoint (info.m_line, breakPoint);
            }

        sortAndRefreshBreakPoints ();
        }

    /**
     * Runs through BreakPointsUpdater while connected. Markers are cleared and enabled or dropped
     * entries are removed, which keeps disabled entries that were not dropped. The specific and
     * scheduled lists from Inspect are then added back, and the result is sorted and shown.
     */
    public synchronized void
    updateBreakPoints ()
        {
        BreakpointList              bpList;
        ScheduledBreakpointList     sList;

        m_inspect.doBreakpointList ();

        clearSourceBreakPointFlags ();

        // Clear specific breakpoints, leave all scheduled
        int index = m_breakPoints.size () - 1;
        // Walks backwards so removeElementAt does not shift entries that are still to be visited.
        while (index >= 0)
            {
            Object tmp = m_breakPoints.elementAt (index);
            if (tmp instanceof BreakPoint)
                {
                BreakPoint  breakPoint = (BreakPoint) tmp;
                if (breakPoint.isEnabled ()  ||  breakPoint.isDropped ())
                    m_breakPoints.removeElementAt (index);
                }
            index -= 1;
            }

        // Specific Breakpoints
        bpList = m_inspect.doBreakpointList ();
        processBreakPointList (bpList);

        // Scheduled Breakpoints
        sList = m_inspect.doScheduledBreakpointList ();
        processScheduledBreakPointList (sList);

        sortAndRefreshBreakPoints ();
        }

    /**
     * Chosen by BreakPointsUpdater when not connected. Markers of enabled entries are cleared,
     * then every entry, enabled or not, is drawn again in its loaded file, walking backwards
     * through the list.
     */
    public synchronized void
    updateBreakPointsDisconnected ()
        {
        clearSourceBreakPointFlags ();

        BreakPoint  breakPoint;
        DebugSourceFile sourceFile;

        // Re-apply every breakpoint to its source file
        int index = m_breakPoints.size () - 1;
        while (index >= 0)
            {
            Object tmp = m_breakPoints.elementAt (index);
            if (tmp instanceof BreakPoint)
                {
                breakPoint = (BreakPoint) tmp;
                sourceFile = m_sourceManager.findSourceFileWithPath (breakPoint.getFilePath ());
                if (null != sourceFile)
                    sourceFile.setBreakPoint (breakPoint.getLineNumber (), breakPoint);
                }
            index -= 1;
            }

        sortAndRefreshBreakPoints ();
        }

    /**
     * Runs one breakpoint refresh away from the caller at priority NORM_PRIORITY + 3, which is 8.
     * Both refresh methods are synchronized, so when the starter holds the session lock the
     * refresh waits until it is released.
     */
    static class BreakPointsUpdater extends Thread
        {
        private DebugSession      session;
    
        BreakPointsUpdater (DebugSession _session)
            {
            super ();
            session = _session;
            setPriority (Thread.NORM_PRIORITY + 3);
            }
    
        public void
        run ()
            {
            if (session.isConnected ())
                session.updateBreakPoints ();
            else
                session.updateBreakPointsDisconnected ();
            }
        }

    /**
     * Returns at once. Each call starts a new updater thread, so several refreshes can queue on
     * the session lock and run one after another.
     */
    public void
    updateBPs ()
        {
        BreakPointsUpdater updater = new BreakPointsUpdater (this);
        updater.start ();
        }

    /**
     * Linear, exact-match search of m_classNames that skips elements which are not Strings; it
     * returns false when the list is null.
     */
    private boolean
    wasClassLoaded (String className)
        {
        String          existingClass;

        if (null == m_classNames)
            return false;

        boolean classWasLoaded = false;
        int size = m_classNames.size ();
        for (int index = 0;  index < size;  index++)
            {
            Object tmp = m_classNames.elementAt (index);
            if (tmp instanceof String)
                {
                existingClass = (String)tmp;
                if (tmp.equals (className))
                    {
                    classWasLoaded = true;
                    break;
                    }
                }
            }

        return classWasLoaded;
        }

    /**
     * Builds a probe breakpoint from the arguments and returns the first entry whose commandString
     * equals the probe's, or null. Whatever BreakPoint puts into commandString therefore decides
     * what counts as the same breakpoint.
     */
    public BreakPoint
    findBreakPoint (String aFilePath, String aClassName, int aLineNumber)
        {
        BreakPoint  foundBreakPoint = null;
        BreakPoint  bpcmp = new BreakPoint (aFilePath, aClassName, aLineNumber);

        int size = m_breakPoints.size ();
        for (int index = 0;  index < size;  index++)
            {
            Object tmp = m_breakPoints.elementAt (index);
            if (tmp instanceof BreakPoint)
                {
                BreakPoint  breakPoint = (BreakPoint) tmp;
                if (breakPoint.commandString ().equals (bpcmp.commandString ()))
                    {
                    foundBreakPoint = breakPoint;
                    break;
                    }
                }
            }

        return foundBreakPoint;
        }

    /**
     * setBreakPoint passes s and dropBreakPoint passes c, both with pass count 0. If Inspect
     * resolves the command to a method, the message names the simple class, method, signature type
     * and line, and m_set picks SetMsg or DroppedMsg. Otherwise the same command is retried as a
     * scheduled breakpoint, reported by file and line, with the wording chosen by whether command
     * equals s.
     */
    public synchronized void
    processBreakpointSet (String command, String filePath, String className, int lineNumber, int passCount)
        {
        BreakpointSet               bpSet;
        Breakpoint                  bp;
        MethodInfo                  methodInfo;
        SigInfo                     sigInfo;
        ClassInfo                   classInfo;

        bpSet = m_inspect.doBreakpointSet (command, filePath, lineNumber, passCount);
        if (null == bpSet)
            {
            // A null reply is reported on standard output rather than in the debug panel, and
            // nothing else changes.
            System.out.println ("ERROR: doBreakpointSet returned null in processBreakpointSet");
            return;
            }

        if (bpSet.m_success)
            {
            bp = bpSet.m_bp;
            methodInfo = getMethodInfo (bp.m_methodID);
            sigInfo = getSigInfo (methodInfo.m_sigID);
            classInfo = getClassInfo (methodInfo.m_classID);

            StringBuffer msg;
            msg = new StringBuffer (m_debuggerUI.getResourceString ("BreakPointMsg"));
            msg.append (" ");
            msg.append (m_debuggerUI.getResourceString ("AtMsg"));
            msg.append (" ");
            msg.append (dropPackage (classInfo.m_name));
            msg.append (".");
            msg.append (methodInfo.m_name);
            msg.append (sigInfo.m_typeName);
            msg.append (":");
            msg.append (bp.m_line);
            msg.append (" ");
            msg.append ("(");
            msg.append (m_debuggerUI.getResourceString ("CountMsg"));
            msg.append ("=");
            msg.append (bp.m_passCount);
            msg.append (")");
            msg.append (" ");
            msg.append (bpSet.m_set ? m_debuggerUI.getResourceString ("SetMsg")
                                    : m_debuggerUI.getResourceString ("DroppedMsg")
                       );
            showOutput (msg.toString ());
            }
        else
            {
            BreakpointScheduled     bpScheduled;

            bpScheduled = m_inspect.doBreakpointSchedule (command, filePath, lineNumber, passCount);
            if (null == bpScheduled)
                {
                System.out.println ("ERROR: doBreakpointSchedule returned null in processBreakpointSet");
                return;
                }

            if (bpScheduled.m_success)
                {
                StringBuffer msg;
                msg = new StringBuffer (m_debuggerUI.getResourceString ("BreakPointMsg"));
                msg.append (" ");
                msg.append (m_debuggerUI.getResourceString ("InMsg"));
                msg.append (" ");
                msg.append (filePath);
                msg.append (":");
                msg.append (lineNumber);
                msg.append (" ");
                msg.append ("(");
                msg.append (m_debuggerUI.getResourceString ("CountMsg"));
                msg.append ("=");
                msg.append (passCount);
                msg.append (")");
                msg.append (" ");
                msg.append ("s".equals (command) ? m_debuggerUI.getResourceString ("SetMsg")
                                                 : m_debuggerUI.getResourceString ("DroppedMsg")
                           );
                showOutput (msg.toString ());
                }
            else
                showOutput (bpScheduled.m_error);
            }
        }

    /**
     * Sends a breakpoint list to the target. Dropped or disabled entries go as c and all others as
     * s, each with pass count 0, and then a refresh is scheduled. connected calls it with the
     * session's own list; a null list does nothing.
     */
    public void
    setBreakPointsFromVector (BreakPointVector breakPoints)
        {
        if (null == breakPoints)  return;

        int size = breakPoints.size ();
        for (int index = 0;  index < size;  index++)
            {
            Object tmp = breakPoints.elementAt (index);
            if (tmp instanceof BreakPoint)
                {
                BreakPoint  breakPoint = (BreakPoint) tmp;
                if (breakPoint.isDropped ()  ||  !breakPoint.isEnabled ())
                    processBreakpointSet ("c", breakPoint.getFilePath (), breakPoint.getClassName (), breakPoint.getLineNumber (), 0);
                else
                    {
                    if (breakPoint.isEnabled ())
                        processBreakpointSet ("s", breakPoint.getFilePath (), breakPoint.getClassName (), breakPoint.getLineNumber (), 0);
                    }
                }
            }

        updateBPs ();
        }


    void
    showBreakPointScheduledMsg (String filePath, String className, int lineNumber, boolean dropped)
        {
        StringBuffer msg;

        msg = new StringBuffer (m_debuggerUI.getResourceString ("BreakPointMsg"));
        msg.append (" ");

        if ((null != filePath) && (0 != filePath.length ()))
            {
            msg.append (m_debuggerUI.getResourceString ("InMsg"));
            msg.append (" ");
            msg.append (filePath);
            }
        else if ((null != className) && (0 != className.length ()))
            {
            msg.append (m_debuggerUI.getResourceString ("InMsg"));
            msg.append (" ");
            msg.append (m_debuggerUI.getResourceString ("ClassMsg"));
            msg.append (" ");
            msg.append (className);
            }

        msg.append (":");
        msg.append (lineNumber);
        msg.append (" ");
        msg.append (dropped ? m_debuggerUI.getResourceString ("DroppedMsg")
                            : m_debuggerUI.getResourceString ("SetMsg")
                   );
        showOutput (msg.toString ());
        }

    /**
     * Handles a click on a source line, searching by path and line with an empty class name, the
     * same way it creates entries. With no entry, a new one is created, added and set. A dropped
     * entry is set again, and any other entry is dropped.
     */
    void
    toggleBreakPoint (DebugSourceFile sourceFile, int lineNumber)
        {
        BreakPoint  newBreakPoint;

        String filePath = sourceFile.getPath ();

        BreakPoint breakPoint = findBreakPoint (filePath, "", lineNumber);
        if (null == breakPoint)
            {
            // Create a new breakpoint from the sourcefile and add the
            // breakpoint to the breakpoint list
            newBreakPoint = new BreakPoint (filePath, "", lineNumber, true, true);
            m_breakPoints.addElement (newBreakPoint);
            setBreakPoint (newBreakPoint);
            }
        else
            {
            if (breakPoint.isDropped ())
                setBreakPoint (breakPoint);
            else
                dropBreakPoint (breakPoint);
            }
        }

    /**
     * When connected, the command goes to Inspect and a refresh thread rebuilds the list from its
     * reply. When disconnected, only the local entry changes: it is marked not dropped and
     * scheduled, its line is marked in the loaded file, and the list is sorted and shown again.
     */
    void
    setBreakPoint (BreakPoint breakPoint)
        {
        if (isConnected ())
            {
            processBreakpointSet ("s", breakPoint.getFilePath (), breakPoint.getClassName (), breakPoint.getLineNumber (), 0);
            updateBPs ();
            }
        else
            {
            breakPoint.setDropped (false);
            breakPoint.setScheduled (true);
            showBreakPointScheduledMsg (breakPoint.getFilePath (), breakPoint.getClassName (), breakPoint.getLineNumber (), false);

            DebugSourceFile sourceFile = m_sourceManager.findSourceFileWithPath (breakPoint.getFilePath ());
            if (null != sourceFile)
                sourceFile.setBreakPoint (breakPoint.getLineNumber (), breakPoint);

            // sort and refresh the breakpoints panel
            sortAndRefreshBreakPoints ();
            }
        }

    /**
     * Mirror of setBreakPoint. While disconnected the entry stays in the list, marked dropped and
     * scheduled, and its marker is removed. setBreakPointsFromVector therefore sends it as c on
     * the next connection.
     */
    void
    dropBreakPoint (BreakPoint breakPoint)
        {
        if (isConnected ())
            {
            processBreakpointSet ("c", breakPoint.getFilePath (), breakPoint.getClassName (), breakPoint.getLineNumber (), 0);
            updateBPs ();
            }
        else
            {
            breakPoint.setDropped (true);
            breakPoint.setScheduled (true);
            showBreakPointScheduledMsg (breakPoint.getFilePath (), breakPoint.getClassName (), breakPoint.getLineNumber (), true);

            DebugSourceFile sourceFile = m_sourceManager.findSourceFileWithPath (breakPoint.getFilePath ());
            if (null != sourceFile)
                sourceFile.setBreakPoint (breakPoint.getLineNumber (), null);

            // sort and refresh the breakpoints panel
            sortAndRefreshBreakPoints ();
            }
        }

    /**
     * When connected, enabling sets the breakpoint on the target. Disabling drops it there and
     * then draws the entry on its line again so it stays visible. When disconnected, only the flag
     * and the scheduled mark change, and the marker and panel are redrawn.
     */
    void
    enableBreakPoint (BreakPoint breakPoint, boolean enable)
        {
        DebugSourceFile sourceFile = m_sourceManager.findSourceFileWithPath (breakPoint.getFilePath ());

        if (isConnected ())
            {
            if (enable)
                {
                breakPoint.setEnabled (true);
                setBreakPoint (breakPoint);
                }
            else
                {
                breakPoint.setEnabled (false);
                dropBreakPoint (breakPoint);
                if (null != sourceFile)
                    sourceFile.setBreakPoint (breakPoint.getLineNumber (), breakPoint);
                }
            }
        else
            {
            breakPoint.setEnabled (enable);
            // Set the breakpoint flag - as if it just needs to be
            // set - so it will show up for sourcefiles
            breakPoint.setScheduled (true);

            m_debuggerUI.refreshBreakPointsPanel ();

            if (null != sourceFile)
                sourceFile.setBreakPoint (breakPoint.getLineNumber (), breakPoint);
            }

        // Resetting the dropped flag keeps a disabled entry through updateBreakPoints, which
        // removes only enabled or dropped entries.
        breakPoint.setDropped (false);
        }

    public BreakPointVector
    getBreakPointsVector ()
        {
        return m_breakPoints;
        }

    /**
     * Adopts the caller's vector as the session's own list, so later changes show in that vector,
     * and sorts it; source markers and the panel are not refreshed.
     */
    public void
    setBreakPointsVector (BreakPointVector v)
        {
        m_breakPoints = v;
        sortBreakPoints ();
        }

    /**
     * Prints a line framed by << and >> with the full class name, method and line of the hit, for
     * example << BreakPointMsg AtMsg com.x.Foo.bar:12 ActivatedMsg >> with the resource texts
     * filled in.
     */
    public void
    breakPointActivated (MethodCall methodCall)
        {
        MethodInfo          methodInfo;
        ClassInfo           classInfo;

        methodInfo = getMethodInfo (methodCall.m_methodID);
        classInfo = getClassInfo (methodInfo.m_classID);

        StringBuffer    msg;

        msg = new StringBuffer ("<< ");
        msg.append (m_debuggerUI.getResourceString ("BreakPointMsg"));
        msg.append (" ");
        msg.append (m_debuggerUI.getResourceString ("AtMsg"));
        msg.append (" ");
        msg.append (classInfo.m_name);
        msg.append (".");
        msg.append (methodInfo.m_name);
        msg.append (":");
        msg.append (methodCall.m_line);
        msg.append (" ");
        msg.append (m_debuggerUI.getResourceString ("ActivatedMsg"));
        msg.append (" >>");
        showOutput (msg.toString ());
        }

    /**
     * Refreshes the source path list, then schedules a breakpoint rebuild.
     */
    public void
    breakPointApplied (MethodCall methodCall)
        {
        MethodInfo          methodInfo;
        ClassInfo           classInfo;

        methodInfo = getMethodInfo (methodCall.m_methodID);
        classInfo = getClassInfo (methodInfo.m_classID);

        getSourcePaths ();
        updateBPs ();
        }

    /**
     * Acts only for local targets: it replaces m_sourcePaths with the directories Inspect returns,
     * in order, for getFile to search. A null or failed reply prints an error and keeps the
     * previous paths. A successful empty reply leaves no prefixes, so only a source name that
     * exists as given can be found.
     */
    public synchronized void
    getSourcePaths ()
        {
        if (! m_inspect.isLocal ())  return;

        QuerySourcePaths        qsp;
        String                  path;

        qsp = m_inspect.doQuerySourcePaths ();
        if (null == qsp)
            {
            showOutput ("ERROR:  No Source Paths Found");
            return;
            }

        if (qsp.m_success)
            {
            int count = qsp.m_paths.size ();
            m_sourcePaths = new String  [count];

            for (int index = 0;  index < count;  index++)
                {
                path = (String) qsp.m_paths.elementAt (index);
                m_sourcePaths[index] = path;
                }
            }
        else
            showOutput ("doQuerySourcePaths error: " + qsp.m_error);
        }

    //  src that maps to class of currentRow in execute event
    public void
    synchSource (MethodCall methodCall)
        {
        MethodInfo          methodInfo;
        DebugSourceFile     sourceFile;

        methodInfo = getMethodInfo (methodCall.m_methodID);
        // A method named . is skipped here, just as processCalls shows it as a row without
        // details.
        if (methodInfo.m_name.equals ("."))  return;

        sourceFile = getSourceFile (methodInfo.m_classID, true);
        if (null != sourceFile)
            {
            m_currentSource = sourceFile;
            m_debuggerUI.setCurrentSourceFile (sourceFile);
            }
        }

    /**
     * Prints ErrorMsg, the simple class name and the NotCompiledForDebug text; it is used when a
     * frame's line is negative.
     */
    void
    notCompiledForDebug (MethodInfo methodInfo)
        {
        SigInfo             sigInfo;
        ClassInfo           classInfo;
        StringBuffer        msg;

        sigInfo = getSigInfo (methodInfo.m_sigID);
        classInfo = getClassInfo (methodInfo.m_classID);

        msg = new StringBuffer (m_debuggerUI.getResourceString ("ErrorMsg"));
        msg.append (" ");
        msg.append (dropPackage (classInfo.m_name));
        msg.append (" ");
        msg.append (m_debuggerUI.getResourceString ("NotCompiledForDebug"));
        showOutput (msg.toString ());
        }

    public synchronized void
    showCurrentRowInSource (MethodCall methodCall)
        {
        MethodInfo          methodInfo;
        DebugSourceFile     sourceFile;

        methodInfo = getMethodInfo (methodCall.m_methodID);
        sourceFile = getSourceFile (methodInfo.m_classID, true);
        if (null != sourceFile)
            {
            if (methodCall.m_line < 0)
                {
                notCompiledForDebug (methodInfo);
                sourceFile.setNotCompiledForDebug ();
                }
            else
                sourceFile.setCurrentDebugRow (methodCall.m_line, true);
            }
        }

    /**
     * Marks a frame below the top as a branch row. With shouldOpen false, the source is used only
     * if it is already loaded and the caret is not moved. With true, the source is opened if
     * needed and the caret moves to column 1 of that line.
     */
    public synchronized void
    showBranchRowInSource (MethodCall methodCall, boolean shouldOpen)
        {
        MethodInfo          methodInfo;
        DebugSourceFile     sourceFile;

        methodInfo = getMethodInfo (methodCall.m_methodID);
        sourceFile = getSourceFile (methodInfo.m_classID, shouldOpen);

        if (null != sourceFile)
            {
            if (methodCall.m_line < 0)
                {
                notCompiledForDebug (methodInfo);
                sourceFile.setNotCompiledForDebug ();
                }
            else
                {
                sourceFile.setBranchRow (methodCall.m_line, true);
                if (shouldOpen)
                    sourceFile.setCaretAtRowAndColumn (methodCall.m_line, 1);
                }
            }
        }


    /**
     * Returns the list itself, which processThreads clears and refills under the session lock.
     */
    public Vector
    getThreads ()
        {
        return m_threads;
        }

    /**
     * Sorts by name descending, because o2 is compared with o1; for example AWT, main, Finalizer
     * becomes main, Finalizer, AWT.
     */
    private class ThreadNameOrder implements Comparator<Object>
        {
        public int
        compare (Object o1, Object o2)
            {
            return ((DebugThread)o2).getName ().compareTo (((DebugThread)o1).getName ());
            }
        }

    /**
     * Rebuilds the thread list from a reply. A thread is flagged current when its id string equals
     * m_currentThread, and examined when it equals m_examinedThread and is not current. The list
     * is then sorted and the panel refreshed, and a failed reply leaves the panel empty. Clearing
     * m_examinedThread at the end lets the next processScript track the event's thread again.
     */
    public synchronized void
    processThreads (ThreadList threadList)
        {
        Inspect.Thread      t;
        DebugThread         dt;

        m_threads.removeAllElements ();
        if (threadList.m_success)
            {
            int count = threadList.m_threads.size ();
            for (int i = 0; i < count; i++)
                {
                t = (Inspect.Thread) threadList.m_threads.elementAt (i);
                boolean isCurrent = t.m_tid.toString ().equals (m_currentThread) ;
                boolean isExamined = ((m_examinedThread != null) && !isCurrent)
                                     ? t.m_tid.toString ().equals (m_examinedThread)
                                     : false;

                dt = new DebugThread (t.m_tid, t.m_name, t.m_state,
                                      t.m_priority, t.m_txnLock, t.m_txnContext, t.m_pendingException,
                                      isCurrent, isExamined);
                m_threads.addElement (dt);
                }

            // Sort the Thread List
            DebugThread[]   sorted = new DebugThread [m_threads.size ()];
            m_threads.copyInto (sorted);
            Arrays.sort (sorted, new ThreadNameOrder ());
            m_threads.removeAllElements ();

            int count2 = sorted.length;
            for (int index = 0;  index < count2;  index++)
                m_threads.addElement (sorted[index]);
            }
        m_debuggerUI.refreshThreadsPanel ();

        m_examinedThread = null;
        }

    /**
     * When the method is unchanged, only row 0 is rewritten and its branch row replaced. Otherwise
     * the stack and all call-row markers are cleared and every frame is added. A failed reply adds
     * its error text as a row; the stack is cleared first only in the unchanged-method case,
     * otherwise the row is appended to what is shown.
     */
    public synchronized void
    processCalls (CallstackList callstackList, boolean sameMethod)
        {
        //  stop if invalid
        if (! callstackList.m_success)
            {
            if (sameMethod)
                {
                m_debuggerUI.clearCallStack ();
                clearSourceDebugFlags ();
                m_lastMethod =  "";
                }
            m_debuggerUI.addCallStackElement (callstackList.m_error);
            return;
            }

        int             count = 0;

        if (sameMethod)
            {
            clearCurrentAndBranchRowFlags (0);
            // Example: for a three-frame stack in the same method, only the top row is rewritten
            // and rows 1 and 2 stay as they were.
            count = (callstackList.m_methods.size () > 0) ? 1 : 0;  // only show the top row
            }
        else
            {
            m_debuggerUI.clearCallStack ();
            clearSourceDebugFlags ();
            count = callstackList.m_methods.size ();
            }

        for (int cntArgs = 0;  cntArgs < count;  cntArgs++)
            {
            MethodCallWithArgs  methodCall = (MethodCallWithArgs) callstackList.m_methods.elementAt (cntArgs);

            MethodInfo methodInfo = getMethodInfo (methodCall.m_methodID);
            ClassInfo classInfo = getClassInfo (methodInfo.m_classID);

            // Build the string to output to the call stack
            String reason;
            if (! methodInfo.m_name.equals ("."))
                {
                String callStackString = "";
                String str = "";
                int size = methodCall.m_args.size ();
                for (int n = 0;  n < size;  n++)
                    {
                    Variable local = (Variable) methodCall.m_args.elementAt (n);
                    SigInfo sigInfo = getSigInfo (local.m_sigID);
                    String ns = dropPackage (sigInfo.m_typeName);
                    // Each argument adds its short type name and trimmed value, with ", " between
                    // arguments, for example int 3, String hi.
                    callStackString += (str + ns + " " + local.m_value.trim ());
                    str = ", ";
                    }

                // Example: class com.x.Foo, method bar and those arguments give Foo.bar(int 3,
                // String hi). A positive line adds : 42; a line of 0 or below adds the native-code
                // or not-compiled resource text instead.
                callStackString =  dropPackage (classInfo.m_name) + "." + methodInfo.m_name + "(" + callStackString + ")";

                if (methodCall.m_line > 0)
                    {
                    reason = callStackString + " : " + methodCall.m_line;
                    }
                else
                    {
                    if (methodInfo.m_isNative)
                        reason = callStackString + " " + m_debuggerUI.getResourceString ("NativeCodeShort");
                    else
                        reason = callStackString + " " + m_debuggerUI.getResourceString ("NotCompiledForDebugShort");
                    }
                }
            else
                // Processing elements once we run out of informative rows
                reason = "-----------------";

            // Look up the source without opening it
            DebugSourceFile sourceFile = getSourceFile (methodInfo.m_classID, false);

            // Add a branch row for processing
            BranchRow branchRow = new BranchRow (sourceFile, methodCall.m_line);

            int idx;
            if (sameMethod)
                {
                idx = 0;
                m_debuggerUI.setCallStackElement (reason, idx);

                // Define the branch rows
                if (m_branchRows.size () == 0)
                    m_branchRows.addElement (branchRow);
                else
                    m_branchRows.setElementAt (branchRow, idx);
                }
            else
                {
                // The UI returns the new row's index, and the branch row is appended at the same
                // moment so m_branchRows stays aligned with the rows.
                idx = m_debuggerUI.addCallStackElement (reason);
                // Define the branch rows
                m_branchRows.addElement (branchRow);
                }

            // Row 0 is the executing frame and becomes the current row. The frame whose index
            // equals m_current gets the branch highlight and has its source opened; other frames
            // are marked only if their source is already loaded.
            if (idx == 0)
                {
                m_debuggerUI.setCurrentCallStackElement (idx, true);
                showCurrentRowInSource (methodCall);
                }
            else
                {
                if (cntArgs == callstackList.m_current)
                    {
                    m_debuggerUI.setBranchCallStackElement (cntArgs, true);
                    showBranchRowInSource (methodCall, true);
                    }
                else
                    showBranchRowInSource (methodCall, false);
                }
            }
        }

    /**
     * Holds one parsed ;calls section and applies it on its own thread at normal priority.
     * processCalls is synchronized, so it waits until processScript has returned.
     */
    static class CallStackUpdater extends Thread
        {
        private DebugSession            session;
        CallstackList                   m_calls;
        boolean                         m_sameMethod;
    
        CallStackUpdater (DebugSession _session, CallstackList _calls, boolean _sameMethod)
            {
            super ();
            session = _session;
            m_calls = _calls;
            m_sameMethod = _sameMethod;
            setPriority (Thread.NORM_PRIORITY);
            }
    
        public void
        run ()
            {
            session.processCalls (m_calls, m_sameMethod);
            }
        }

    /**
     * Expands a node the user opened, adding its members as new children instead of updating
     * existing ones.
     */
    public synchronized void
    expandTreeNode (VariableTreeNode node, int kind)
        {
        doExpandFieldsOf (node, kind, false);
        }

    /**
     * Adds or updates one node under parentNode; null means the top level of the kind's panel. In
     * update mode an existing node with the same name gets the new value only if it differs, and
     * is marked not suspect so removeSuspectVariables keeps it; a missing node is added. value
     * must be non-null for that comparison.
     */
    public void
    processVariable (   String              name,
                        String              objectRef,
                        Object              value,
                        String              type,
                        char                siglet,
                        VariableTreeNode    parentNode,
                        int                 kind,
                        boolean             shouldUpdate)
        {
        VariableTreeNode    newChild = null;
        boolean             doAdd = false;

        // Adding a new variable or new object?
        if (! shouldUpdate)
            doAdd = true;
        else
            {
            // check to see if we need to add the variable, or update
            newChild = m_debuggerUI.findVariable (name, parentNode, kind);
            if (null != newChild)
                {
                if (! value.equals (newChild.getVariableInformation ().getValue ()))
                    m_debuggerUI.setVariable (newChild, value, type, siglet, kind);

                newChild.setSuspect (false);
                }
            else
                doAdd = true;
            }
        if (doAdd)  newChild = m_debuggerUI.addVariable (name, objectRef, value, type, siglet, parentNode, kind);

        //  check if expanded
        int evaluateCommand = whichEvaluate (siglet);
        // Nodes that were not created, or whose siglet cannot be expanded, stop here.
        if ((newChild == null) || (EVALUATE_NOT == evaluateCommand))
            return;

        // Expanded is expensive. force us to manually expand
        boolean addEPH = true;
        boolean expanded = false;
        if (! doAdd)                        // is a change
            {
            if (newChild.getChildCount () > 0)      // is expanded
                {
                if (newChild.getChildCount () == 1) // only 1 child?
                    {
                    VariableTreeNode tmp = (VariableTreeNode) newChild.getChildAt (0);
                    if (tmp.getVariableInformation ().getName ().equals (VariableDebugInformation.PlaceHolder))
                        {
                        addEPH = false;
                        }
                    else
                        expanded = true;            // 1 child, but not EPH
                    }
                else
                    expanded = true;                // MANY children
                }
            }

        // A new node, or an existing node with no children, gets one PlaceHolder child so it can
        // be expanded later. An existing node whose only child is the placeholder is left alone.
        // An existing node with real children is refreshed by reading its members again, which
        // recurses through doExpandFieldsOf.
        if (expanded)
            doExpandFieldsOf (newChild, kind, shouldUpdate);
        else if (addEPH)
            m_debuggerUI.addVariable (VariableDebugInformation.PlaceHolder,
                                        objectRef,
                                        "", "", ' ',
                                        newChild, kind
                                     );
    }

    /**
     * Reads the members of the node's object reference from Inspect and passes each one to
     * processVariable under that node, so nested nodes recurse back here. Object fields keep the
     * same reference and skip statics. Array items are named from the last part of the reference
     * plus the index and take the part before the last dot as their reference, so this.items gives
     * items[0] with reference this. It does nothing while the target runs or when a reply is null
     * or failed.
     */
    public void
    doExpandFieldsOf (VariableTreeNode    variable, int kind, boolean shouldUpdate)
        {
        if (! onlyWhenStopped ())
            return;

        String objectRef = variable.getVariableInformation ().getObjectReference ();

        int evaluateCommand = whichEvaluate (variable.getVariableInformation ().getSiglet ());

        if (EVALUATE_OBJECT == evaluateCommand)
            {
            EvaluateFields                  fields;
			EvaluatedField                  evf;
			FieldInfo                       fieldInfo;
			SigInfo                         fieldSig;

			fields = m_inspect.doEvaluateFields (objectRef);
			if ((null == fields) || (! fields.m_success))
			    return;

			int count = fields.m_fields.size ();
            for (int index = 0;  index < count;  index++)
				{
				evf = (EvaluatedField) fields.m_fields.elementAt (index);
				fieldInfo = getFieldInfo (evf.m_fieldID);
				if (! fieldInfo.m_isStatic)
					{
					fieldSig = getSigInfo (evf.m_sigID);
                    processVariable (fieldInfo.m_name,
                                     objectRef,
                                     evf.m_value.trim (),
                                     fieldSig.m_typeName,
                                     evf.m_siglet,
                                     variable, kind,
                                     shouldUpdate);
				    }
				}
			}
		else if (EVALUATE_ARRAY == evaluateCommand)
			{
            EvaluateArrayItems              arrayItems;
            Value                           arrayItem;

            arrayItems = m_inspect.doEvaluateArrayItems (objectRef);
			if ((null == arrayItems) || (! arrayItems.m_success))
				return;

            SigInfo sigInfo;
            int count = arrayItems.m_arrayItems.size ();
            for (int index = 0;  index < count;  index++)
                {
                arrayItem = (Value) arrayItems.m_arrayItems.elementAt (index);
                sigInfo = getSigInfo (arrayItem.m_sigID);
                String id = dropPackage (objectRef) + "[" + index + "]";
                processVariable (   id,
                                    getPackage (objectRef),
                                    arrayItem.m_value.trim (),
                                    sigInfo.m_typeName,
                                    arrayItem.m_siglet,
                                    variable, kind,
                                    shouldUpdate);
                }
            }
		}

    /**
     * Fills the locals panel from a ;locals section. A new method clears the panel and adds every
     * variable. The same method updates in place, then removes the entries processVariable did not
     * touch. The local named this is skipped. A failure resets m_lastMethod so the next event
     * normally rebuilds the panel, and the panel is refreshed in every case.
     */
    public synchronized void
    processLocals (Locals locals, boolean sameMethod)
        {
        m_debuggerUI.clearVariables (sameMethod == false, IDebuggerUI.LOCALS);
        if (locals.m_success)
            {
            SigInfo         sigInfo;

            int size = locals.m_vars.size ();
            for (int index = 0;  index < size;  index++)
                {
                Variable tmp = (Variable) locals.m_vars.elementAt (index);

                sigInfo = getSigInfo (tmp.m_sigID);
                if (! tmp.m_name.equals ("this"))
                    processVariable (   tmp.m_name,
                                        "",
                                        tmp.m_value.trim (),
                                        sigInfo.m_typeName,
                                        tmp.m_siglet,
                                        null,
                                        IDebuggerUI.LOCALS,
                                        sameMethod);
                }

            if (sameMethod)
                m_debuggerUI.removeSuspectVariables (IDebuggerUI.LOCALS);
            }
        else
            m_lastMethod = "";
        m_debuggerUI.refreshVariables (IDebuggerUI.LOCALS);
        }

    /**
     * Same pattern as processLocals, for the fields of this and keyed on an unchanged class.
     * Static fields are left out, each entry gets this as its object reference, and a null or
     * failed reply resets m_lastClass.
     */
    public synchronized void
    processThis (EvaluateFields efj, boolean sameClass)
        {
        m_debuggerUI.clearVariables (sameClass == false, IDebuggerUI.THIS);
        if ((null != efj) && efj.m_success)
            {
            FieldInfo       fieldInfo;
            SigInfo         sigInfo;

            int size = efj.m_fields.size ();
            for (int index = 0;  index < size;  index++)
                {
                EvaluatedField field = (EvaluatedField) efj.m_fields.elementAt (index);

                fieldInfo = getFieldInfo (field.m_fieldID);
                if (! fieldInfo.m_isStatic)
                    {
                    sigInfo = getSigInfo (field.m_sigID);
                    processVariable (   fieldInfo.m_name,
                                        "this",
                                        field.m_value.trim (),
                                        sigInfo.m_typeName,
                                        field.m_siglet,
                                        null,
                                        IDebuggerUI.THIS,
                                        sameClass);
                    }
                }

            if (sameClass)
                m_debuggerUI.removeSuspectVariables (IDebuggerUI.THIS);
            }
        else
            m_lastClass = "";
        m_debuggerUI.refreshVariables (IDebuggerUI.THIS);
        }

    /**
     * Applies a parsed ;locals section on its own thread at NORM_PRIORITY + 5, which equals
     * MAX_PRIORITY; ThisUpdater uses the same level. Priority is only a hint, since all updaters
     * still take the session lock one at a time in no fixed order.
     */
    static class LocalsUpdater extends Thread
        {
        private DebugSession            session;
        Locals                          m_locals;
        boolean                         m_sameMethod;
    
        LocalsUpdater (DebugSession _session, Locals _locals, boolean _sameMethod)
            {
            super ();
            session = _session;
            m_locals = _locals;
            m_sameMethod = _sameMethod;
            setPriority (Thread.NORM_PRIORITY + 5);
            }
    
        public void
        run ()
            {
            session.processLocals (m_locals, m_sameMethod);
            }
        }

    /**
     * Applies a parsed ;threads section on its own thread at normal priority.
     */
    static class ThreadsUpdater extends Thread
        {
        private DebugSession            session;
        ThreadList                      m_threads;
    
        ThreadsUpdater (DebugSession _session, ThreadList _threads)
            {
            super ();
            session = _session;
            m_threads = _threads;
            setPriority (Thread.NORM_PRIORITY);
            }
    
        public void
        run ()
            {
            session.processThreads (m_threads);
            }
        }

    /**
     * Applies a parsed ;this section on its own thread, together with the flag saying whether the
     * class is unchanged.
     */
    static class ThisUpdater extends Thread
        {
        private DebugSession            session;
        EvaluateFields                  m_fields;
        boolean                         m_sameClass;
    
        ThisUpdater (DebugSession _session, EvaluateFields _fields, boolean _sameClass)
            {
            super ();
            session = _session;
            m_fields = _fields;
            m_sameClass = _sameClass;
            setPriority (Thread.NORM_PRIORITY + 5);
            }
    
        public void
        run ()
            {
            session.processThis (m_fields, m_sameClass);
            }
        }

    /**
     * Records whether the event's method and class names equal the previous ones, which decides
     * in-place updates. Unless a thread is being examined, it stores the event's thread id as
     * current. Each section is parsed here, on this thread, from the shared tokenizer, so the next
     * marker is read where that parse stopped; only applying the parsed section is handed to an
     * updater.
     */
    public synchronized void
    processScript (StringTokenizer st, Event event)
        {
        MethodInfo                      methodInfo;
        ClassInfo                       classInfo;

        // Always check whether this is a different method than last
        methodInfo = getMethodInfo (event.m_method.m_methodID);
        // Only names are compared, so methods with the same name in different classes count as the
        // same method.
        boolean sameMethod = methodInfo.m_name.equals (m_lastMethod);
        m_lastMethod = methodInfo.m_name;

        // Always check whether this is a different class than last
        classInfo = getClassInfo (methodInfo.m_classID);
        boolean sameClass = classInfo.m_name.equals (m_lastClass);
        m_lastClass = classInfo.m_name;

        // Remember the current thread unless another one is being examined
        if (null == m_examinedThread)
            m_currentThread = event.m_tid.toString ();

        while (st.hasMoreTokens ())
            {
            Comment comment = new Comment (st.nextToken ());
            if (comment.m_string.equalsIgnoreCase (";locals"))
                {
                LocalsUpdater localsUpdater = new LocalsUpdater (this, new Locals (st), sameMethod);
                localsUpdater.start ();
                }
            else if (comment.m_string.equalsIgnoreCase (";this"))
                {
                ThisUpdater thisUpdater = new ThisUpdater (this, new EvaluateFields (st), sameClass);
                thisUpdater.start ();
                }
            else if (comment.m_string.equalsIgnoreCase (";calls"))
                {
                CallStackUpdater callStackUpdater = new CallStackUpdater (this, new CallstackList (st), sameMethod);
                callStackUpdater.start ();
                }
            else if (comment.m_string.equalsIgnoreCase (";threads"))
                {
                ThreadsUpdater threadsUpdater =  new ThreadsUpdater (this, new ThreadList (st));
                threadsUpdater.start ();
                }
            else
                {
                // A token that is none of the four markers ends processing, so later sections are
                // dropped, though updaters already started still run.
                showOutput ("<< ERROR IN FORMAT OF SCRIPT RESULTS >>");
                return;
                }
            }
        }
    }
