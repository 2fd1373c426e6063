/*
 * Callback interface through which the debugger's windows and panels reach the main debugger UI.
 * It covers run-control actions, colours for marking lines, resource strings and the variable
 * tree. It also covers the call stack, breakpoints, sending commands, and the multi-file pane that
 * holds the source windows. FileWindow uses getMultiFilePane as its fallback desktop pane.
 * InformationDialog reads its close keystroke through getResourceString.
 */
package com.obtenix.tools.debugger;

import java.awt.Color;

import javax.swing.AbstractAction;

interface IDebuggerUI
{
    /**
     * LOCALS and THIS are separate bits, so OR-ing them gives 0x0003, a value holding both.
     */
    public static final int LOCALS = 0x0001;
    public static final int THIS   = 0x0002;

    AbstractAction   getGoAction();
    AbstractAction   getPauseAction();

    AbstractAction   getRestartAction();
    AbstractAction   getStopAction();

    AbstractAction   getStepIntoAction();
    AbstractAction   getStepIntoAllAction();

    AbstractAction   getStepOverAction();
    AbstractAction   getStepOutAction();

    AbstractAction   getRunToCursorAction();
    AbstractAction   getEvaluateAction();
    AbstractAction   getToggleBPAction();

    // ---- color functions ---
    Color            getBackGroundColor ();
    Color            getBreakPointColor ();
    Color            getCurrentLineColor ();
    Color            getBranchLineColor ();
    Color            getGotoLineColor ();
    Color            getExaminedLineColor ();


    // ---- various strings ---
    String          getResourceString (String key);

    // ---- functions ---
    void            displayDebugOutput (String text);
    void            clearVariables (boolean flagSuspect, int filter);
    VariableTreeNode    addVariable (String text, String pathName, Object value, String  dataType, char siglet, VariableTreeNode parentNode, int kind);
    VariableTreeNode    findVariable (String name, VariableTreeNode parentNode, int kind);
    void            setVariable (VariableTreeNode treeNode, Object value, String type, char siglet, int kind);

    void            removeSuspectVariables (int filter);
    void            refreshVariables (int filter);
    void            setCurrentSourceFile (DebugSourceFile f);
    void            assignWindowToSourceFile (DebugSourceFile df);

    // ---- source file access ----
    SourceFileManager       getSourceFileManager ();

    // ---- call stack ----
    int             addCallStackElement (String elem);
    int             pushCallStackElement (String elem);
    void            popCallStackElement ();
    void            setCallStackElement (String elem, int stackNum);
    void            setCurrentCallStackElement (int stackNum, boolean setYourPrevStackNum);
    void            setBranchCallStackElement  (int stackNum, boolean forward);
    void            clearCallStack ();
    void            callStackElementSelected (int elem);
    void            callStackElementRightClicked ( int elem);

    // ---- break points ----
    void            rowHeaderSelected (DebugSourceFile df, int lineNumber);
    void            toggleBreakPoint (DebugSourceFile df, int lineNumber);
    void            dropBreakPoint (BreakPoint breakPoint);
    void            enableBreakPoint (BreakPoint breakPoint, boolean enabled);

    // ---- communication ---
    void            sendCommand (String cmd);
    void            connected (boolean running);

    void            expandTreeNode (VariableTreeNode curNode, int kind);
    void            refreshBreakPointsPanel ();
    void            refreshThreadsPanel ();

    // ---- breakpoint info display list ---
    void            breakPointSelected (BreakPoint breakPoint);

    //---- threads / debug info display list ---
    void            threadsElementSelected  (int elem);

    // ---- multiple file panel ---
    MultiFilePane   getMultiFilePane ();
}
