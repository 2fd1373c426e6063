/*
 * Runs the front end's event loop against a remote debuggee. On each pass, run calls connect,
 * which opens an Inspect connection to m_host and stores it in m_fe.m_target. It then uses that
 * connection to set up the Execute event channel and loads source paths. handleEvents reads
 * Execute events until EXIT or an IOException, and reports running state, source position and
 * output to m_fe. Both connections are then closed, m_fe.exited is called and the loop reconnects.
 * m_script holds the last script sent and is guarded by synchronized setScript and clearScript.
 */
package com.obtenix.sys.debug.remote;

import java.io.IOException;

class EventHandler implements Runnable
{
    /**
     * Null after clearScript, which makes the next stop event compute and send a new script
     * instead of processing the one the event carries.
     */
    private String m_script;
    FE2            m_fe;
    /**
     * Event channel; the Inspect connection lives in m_fe.m_target.
     */
    Execute        m_target;
    String         m_host;
    
    final boolean trace_io = false;

    EventHandler(FE2 fe, String host)
    {
        m_fe   = fe;
        m_host = host;
    }

    /**
     * Records the front end's computed script and sends it in one locked step, so clearScript
     * cannot run between the two.
     */
    private synchronized void setScript()
    {
        m_target.doScript(m_script = m_fe.computeScript());
    }

    synchronized void clearScript()
    {
        m_script = null;
    }

    public void disconnect()
    {
        // Both connections must already exist, so this is only called after a successful connect.
        m_fe.m_target.close();
        m_target.close();
    }

    /**
     * Order matters: Execute.accept sends the local address and port over the Inspect connection,
     * so that connection must be open first.
     */
    public void connect() throws IOException
    {
        m_fe.m_target = new Inspect();
        m_fe.m_target.connect(m_host);

        m_target = new Execute();
        m_target.accept(m_fe.m_target);

        m_fe.getSourcePaths();
    }

    public void run()
    {
        for(;;)
        {
            try
            {
                connect();
            }
            catch(java.io.IOException e)
            {
                // m_fe.m_target is assigned before connecting, so it can be closed here even when
                // connect failed; the loop then retries at once.
                m_fe.m_target.close();
                continue;
            }

            handleEvents();

            disconnect();

            m_fe.exited();
        }
    }

    public void handleEvents()
    {
        Execute.Event e;
        boolean notDone      = true;
        // Set after command output so that the next stop event also reloads source paths and
        // breakpoints, not just the source position.
        boolean fNeedToSynch = false;

        while(notDone)
        {
            try
            {
                e = m_target.waitForEvent();

                // waitForEvent returns null for an unrecognized event type; such events are
                // skipped.
                if (e == null)
                {
                    continue;
                }
                
                // Every non-null event, EXIT included, updates the running flag first.
                m_fe.running(e.m_isRunning);

                switch(e.m_type)
                {
                    case Execute.EXIT:
                    {
                        notDone = false;

                        break;
                    }
                    case Execute.COMMAND:
                    {
                        m_fe.showOutput(e.m_details);

                        fNeedToSynch = true;

                        break;
                    }
                    case Execute.RUNNING:
                    {
                        break;
                    }
                    // Reached for START, APPLIED, BREAK, STEP, INTERRUPT, EXCEPTION, SYNCH and
                    // SCRIPT events, all of which carry a thread id and method call.
                    default:
                    {
                        if (fNeedToSynch)
                        {
                            m_fe.getSourcePaths();
                            m_fe.synchSource(e.m_method);
                            m_fe.updateBPs();

                            fNeedToSynch = false;
                        }
                        else
                        {
                            m_fe.synchSource(e.m_method);
                        }

                        switch(e.m_type)
                        {
                            case Execute.START:
                            {
                                m_fe.showOutput("<< START >>");
                            
                                break;
                            }
                            case Execute.APPLIED:
                            {
                                Inspect.MethodInfo i;

                                // Resolves the method id, then that method's class id, to print
                                // class name, method name and line.
                                i = m_fe.getMethodInfo(e.m_method.m_methodID);

                                Inspect.ClassInfo c = m_fe.getClassInfo(i.m_classID);

                                m_fe.showOutput("<< APPLIED " + 
                                                c.m_name + 
                                                " " + i.m_name +
                                                ":" + 
                                                e.m_method.m_line +
                                                ">>");
                            
                                break;
                            }
                            case Execute.BREAK:
                            {
                                m_fe.showOutput("<< BREAK >>");
                            
                                break;
                            }
                            case Execute.STEP:
                            { 
                                break;
                            }
                            case Execute.INTERRUPT:
                            {
                                m_fe.showOutput("<< INTERRUPTED >>");
                            
                                break;
                            }
                            case Execute.EXCEPTION:
                            {
                                m_fe.showOutput(
                                        "<< EXCEPTION " + 
                                         e.m_details + 
                                         " >>");
                                break;
                            }
                            default:
                            {
                            }
                        }

                        // Script lines carried by the event are processed only while a script is
                        // recorded; otherwise a fresh script is computed and sent.
                        if (m_script != null && e.m_script != null)
                        {
                            m_fe.processScript(e.m_script);
                        }
                        else
                        {
                            setScript();
                        }
                    }
                }
            }
            catch(IOException exc)
            {
                // An IOException ends the loop; run then disconnects and calls m_fe.exited.
                notDone = false;
            }
        }
    }
}
