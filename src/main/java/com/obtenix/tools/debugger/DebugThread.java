/*
 * Holds one thread's details as reported through the remote inspection layer. These are its
 * Inspect.ThreadID, name, state, priority, transaction lock and context, pending exception class,
 * and whether it is current and has been examined. All values are set once in the constructor and
 * read back through getters; the class has no setters, though the fields are package-visible.
 */
package com.obtenix.tools.debugger;

import com.obtenix.sys.debug.remote.Inspect;

/********************************************************************************
* An object which contains all of the information gathered about a Thread
* that is needed by the debugger.
*
* The thread ID is stored in an Inspect.ThreadID.
*
********************************************************************************/
public class DebugThread
{
    /**
     * Returned as-is by getID; getIDString relies on its toString.
     */
    Inspect.ThreadID    m_id;
    String              m_name;
    String              m_state;
    String              m_txnLock;
    String              m_txnContext;
    String              m_pendingException;
    int                 m_priority;
    boolean             m_current;
    boolean             m_examined;

    /************************************************************************
    *
    *   Construction
    *
    ************************************************************************/
    DebugThread(
        Inspect.ThreadID    id,
        String              name,
        String              state,
        int                 priority,
        String              txnLock,
        String              transactionContext,
        String              pendingExceptionClass,
        boolean             current,
        boolean             examined )
    {
        // The parameter order differs from the field order: priority follows state, and the two
        // booleans come last.
        m_id       = id;
        m_name     = name;
        m_state    = state;
        m_priority = priority;
        m_current  = current;
        m_examined = examined;

        // These strings are stored unchanged, so a null passed in comes back as null from its
        // getter.
        m_txnLock  = txnLock;
        m_txnContext = transactionContext;
        m_pendingException = pendingExceptionClass;
    }

    /************************************************************************
    *
    *   Utility Methods
    *
    ************************************************************************/
    public String getName ()
    {
        return( m_name );
    }

    public Inspect.ThreadID getID ()
    {
        return( m_id );
    }

    public String getIDString ()
    {
        String idString;

        // A null id makes this throw NullPointerException.
        idString = m_id.toString();

        return( idString );
    }

    public String getState ()
    {
        return( m_state );
    }

    public String getTxnLock ()
    {
        return( m_txnLock );
    }

    public String getTxnContext ()
    {
        return( m_txnContext );
    }

    public String getPendingException ()
    {
        return( m_pendingException );
    }

    public int getPriority ()
    {
        return( m_priority );
    }

    public boolean isCurrent ()
    {
        return( m_current );
    }

    public boolean isExamined ()
    {
        return( m_examined );
    }
}
