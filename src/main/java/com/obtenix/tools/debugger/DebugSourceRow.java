/*
 * Holds the debugger's display state for one source line: an optional BreakPoint and two flags
 * marking the current execution row and a branch row. The breakpoint queries return false when no
 * BreakPoint is attached, so callers need no null check. Otherwise they pass on the BreakPoint's
 * own enabled, scheduled and dropped state. clear returns the row to the same state the
 * no-argument constructor gives.
 */
package com.obtenix.tools.debugger;

public class DebugSourceRow
{
    // break point/program counter flags
    BreakPoint  m_breakPoint;
    boolean     m_currentRow;
    boolean     m_branchRow;

    /************************************************************************
    *
    *   Construction
    *
    ************************************************************************/
    public DebugSourceRow()
    {
        // Starts with no breakpoint and both flags off.
        this( null, false, false );
    }

    public DebugSourceRow(
        BreakPoint  breakPoint,
        boolean     currentRow,
        boolean     branchRow )
    {
        m_breakPoint = breakPoint;
        m_currentRow = currentRow;
        m_branchRow = branchRow;
    }

    /************************************************************************
    *
    *   Break Point Access Methods
    *
    ************************************************************************/
    public void setBreakPoint( BreakPoint bp )
    {
        // Passing null removes the breakpoint.
        m_breakPoint = bp;
    }

    public boolean isBreakPoint()
    {
        if( m_breakPoint != null )
            return( true );
        else
            return( false );
    }

    /**
     * True only when a breakpoint is present and not enabled; a row with no breakpoint is not
     * counted as disabled.
     */
    public boolean isBreakPointDisabled()
    {
        if( isBreakPoint() )
        {
            if( m_breakPoint.isEnabled() )
                return( false );
            else
                return( true );
        }
        else
            return( false );
    }

    /**
     * With a breakpoint present the answer comes from the BreakPoint itself; with none it is
     * false.
     */
    public boolean isBreakPointScheduled()
    {
        if( isBreakPoint() )
            return( m_breakPoint.isScheduled() );
        else
            return( false );
    }

    public boolean isBreakPointDropped()
    {
        if( isBreakPoint() )
            return( m_breakPoint.isDropped() );
        else
            return( false );
    }

    /************************************************************************
    *
    *   Current Program Counter row access methods
    *
    ************************************************************************/
    public void setCurrentRow( boolean currentRow )
    {
        m_currentRow = currentRow;
    }

    public boolean isCurrentRow()
    {
        return( m_currentRow );
    }

    /************************************************************************
    *
    *   Branch row access methods
    *
    ************************************************************************/
    public void setBranchRow( boolean branchRow )
    {
        m_branchRow = branchRow;
    }

    public boolean isBranchRow()
    {
        return( m_branchRow );
    }

    /************************************************************************
    *
    *   General methods
    *
    ************************************************************************/
    public void clear()
    {
        // Drops the breakpoint and both flags together, the same as a newly constructed row.
        m_breakPoint = null;
        m_currentRow = false;
        m_branchRow = false;
    }
}
