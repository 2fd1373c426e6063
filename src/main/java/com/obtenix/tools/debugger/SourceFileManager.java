/*
 * Keeps the debugger's source files in a table keyed by path and finds a file by path or by a
 * class it contains. It also marks remote files for reloading and re-reads local files that
 * changed on disk, then refreshes their views.
 */
package com.obtenix.tools.debugger;

import java.util.Enumeration;
import java.util.Hashtable;

public class SourceFileManager {
    /**
     * Keyed by getPath(); adding a second file with the same path replaces the first.
     */
    Hashtable			m_files = new Hashtable();

    public SourceFileManager() {
    }
    public void addSourceFile (DebugSourceFile f) {
        m_files.put (f.getPath(), f);
    }
    public DebugSourceFile findSourceFileWithPath (String fullPath) {
         return (DebugSourceFile)m_files.get (fullPath);
    }
    /**
     * Hashtable order is not fixed, so when several files contain the class, which one is returned
     * is not defined; returns null when none match.
     */
    public DebugSourceFile findSourceFileWithClass (String className) {
        DebugSourceFile f = null;
		Enumeration	files = m_files.elements();

		while (files.hasMoreElements()) {
            DebugSourceFile	dsf = (DebugSourceFile)files.nextElement();
            if (	dsf.doesContainClass (className) == true)    {
                f = dsf;
                break;
            }
		}
        return f;
    }
	/**
	 * Setting the time to -1 makes the stored value differ from any real file time, so each remote
	 * file looks changed.
	 */
	public void flagRemotesToReload() {
		Enumeration	files = m_files.elements();

		while (files.hasMoreElements()) {
			DebugSourceFile	dsf = (DebugSourceFile)files.nextElement();
			
			if (dsf.isLocal() == false)
				dsf.setLastModified (-1);
		}
	}
    public void	reloadSourceFiles() {
        Enumeration     files = m_files.elements();

        while (files.hasMoreElements()) {
            DebugSourceFile	 dsf= (DebugSourceFile)files.nextElement();
            
            // Only local files are checked and reloaded here; the view is refreshed after each
            // reload so it shows the new text.
            if (dsf.isLocal() == true && dsf.hasFileChanged() == true)  {
                dsf.reload();
                dsf.refreshViewArea ();
            }
        }
    }
}
