/*
 * Holds one text file's contents together with its directory, name and joined path. It reads the
 * whole file into memory, writes it back, counts its lines and notes the file's modification time
 * after each successful read. hasFileChanged compares that stored time with the time on disk, so
 * reload and the manager's refresh logic know when to re-read. readFile and writeFile take a new
 * location, store it and then call the no-argument versions, which work on the stored directory
 * and name.
 */
package com.obtenix.tools.debugger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

class SourceFile  {
    /**
     * Null until a read succeeds or setText is called.
     */
    String      m_text;
    String      m_directory, m_fileName, m_path;
    int         m_numLines;
    /**
     * Set on each successful read, or through setLastModified; hasFileChanged compares it with the
     * time on disk.
     */
    long        m_lastModified;

    public SourceFile (String directory, String fileName, boolean eagerLoad) {
        m_directory = directory;
        m_fileName = fileName;
        // The path is joined here, but the text is loaded only when eagerLoad is true.
        m_path = (new File (m_directory, m_fileName)).getPath();
        if (eagerLoad)
            readFile();
    }
    public SourceFile (String directory, String fileName) {
        this (directory, fileName, false); 
    }
	public SourceFile (File file) {
        // getParent is null for a bare file name, and File accepts a null parent, so the path is
        // just the name.
        this (file.getParent(), file.getName()); 
    }
    public SourceFile (File file, boolean eagerLoad) {
        this (file.getParent(), file.getName(), eagerLoad); 
    }

    /**
     * Directory, name and path are empty strings here, while the text stays null until setText or
     * a read.
     */
    public SourceFile () {
        m_directory = this.m_fileName = "";
        m_path = "";
    }
    public String    getName () { return m_fileName; }
    public String    getDirectory () { return m_directory; }
    public String    getText () { return m_text; }
    public void      setText (String newText) { m_text = newText; }
    public String    getPath () { 
		// Turns a null path into an empty string, so callers never get null from this getter.
		if (m_path == null)
			m_path = "";
        return m_path;
    }
    public void      setPath (String path) { m_path = path; }
    /**
     *    Read a file. 
     *    @param	file		File to read
     *    @return                true == success
     */
    public boolean readFile (File file) {
        return readFile (file.getParent(), file.getName()); 
    }
    /**
     * The new location is kept even if the read fails, so later reload calls use it.
     */
    public boolean readFile (String parent, String fileName) {
        m_directory = parent;
        m_fileName = fileName; 
        m_path = (new File (m_directory, m_fileName)).getPath();
        return readFile();
    }

    /**
     * Returns false and leaves m_text unchanged when the file is missing, cannot be read, or the
     * read returns -1.
     */
    public boolean readFile() {
        boolean	rtnVal = false;

        File file = new File (m_directory, m_fileName);
        if (file.exists() == true)	{
            try	(FileReader	fileReader = new FileReader (file)) {
                // The buffer is sized from the file's length on disk, and a single read fills it;
                // numRead bounds the String, so text shorter than the buffer is not padded.
                int			bufLen = (int)file.length();
                char		buf[] = new char[bufLen];
                int			numRead;

                // An empty file gives a zero-length read that returns 0, not -1, so m_text becomes
                // "" and the call succeeds.
                if ((numRead = fileReader.read (buf, 0, bufLen)) != -1)	{
                    m_text = new String (buf, 0, numRead);
                    rtnVal = true;

                    countNumberOfLines ();
                    // Recorded only after a successful read, so hasFileChanged measures change
                    // since the last good load.
                    m_lastModified = file.lastModified ();
                }
                else {
                    System.err.println ("SourceFile.readFile() - error reading file:  "+file.getPath());
                }
            }
            catch (IOException ioe) {
                // Errors are only printed to standard error; the caller sees just the false
                // result.
                System.err.println ("SourceFile.java:  "+ioe.toString());
            }
        }
        else {
            System.err.println ("SourceFile.readFile() - file not found:  "+file.getPath());
        }
        return rtnVal;
    }
    /**
     *    Write the file.
     *    @param    path           directory
     *    @param    name
     *    @return                true == success
     */
    public boolean writeFile (String path, String name) 
    {
        // The new location is stored before writing, so it stays even when the write fails.
        m_directory = path;
        m_fileName = name; 
        m_path = (new File (m_directory, m_fileName)).getPath();
        return writeFile();
    }
    
    public boolean writeFile () 
    {
        boolean	rtnVal = false;

        // Only the name is checked; a null directory makes File use the name alone.
        if (m_fileName == null)    
        {
            System.err.println ("SourceFile.writeFile() - File Name must be set before calling writeFile()");
            return false;
        }
        File file = new File (m_directory, m_fileName);
        try	(FileWriter	fw = new FileWriter (file))
        {
            // m_lastModified is not updated here, so hasFileChanged reports true after a write
            // until the file is read again.
            fw.write (m_text, 0, m_text.length());
            fw.flush();
            // Closed before the success is set, so a failed close still reports failure.
            fw.close();
            rtnVal = true;
        }
        catch (IOException ioe)
        {
            System.err.println ("SourceFile.writeFile() - "+ioe.toString());
        }
        return rtnVal;
    }
    
    /**
     * LF, CR and CR LF each count as one break. Text that does not end in a break counts its last
     * line too, e.g. "a\r\nb" gives 2. Null text returns 0 and leaves m_numLines unchanged.
     */
    public int    countNumberOfLines() {
        int		val, i;
        char    b[];
        boolean lastWasCarriageReturn = false;
        
        if (m_text == null)
            return 0;
            
        b = m_text.toCharArray();
        // Reset only when there is text to count, which is why null text leaves the old count in
        // place.
        m_numLines = 0;

        for (i = 0; i < b.length; i++)   
        {
            val = b[i];
            // Example "\r\r\n": the first CR counts 1, the second CR clears the flag and counts 1,
            // then the LF is skipped, giving 2.
            if (lastWasCarriageReturn == true)
            {
                lastWasCarriageReturn = false;
                // a CR LF pair counts as a single line break
                if (val == '\n') 
                    continue;
            }
            switch (val) 
            {
                // 10 is LF and 13 is CR.
                case 10:
                    m_numLines++;
                    break;
                    
                case 13:
                    lastWasCarriageReturn = true;
                    m_numLines++;
                    break;
            }
        }
        // a last line with no break of its own
        if (b.length > 0 && b[b.length - 1] != '\n' && b[b.length - 1] != '\r')
            m_numLines++;
        return m_numLines;
    }
    public int    getLineCount ()             { return m_numLines; }

    /**
     * Any difference counts as a change, not just a newer time; a missing file reports 0, so it
     * counts as changed unless the stored time is also 0.
     */
    public boolean      hasFileChanged () {
        boolean	rtnVal = false;
        
        File f = new File (m_directory, m_fileName);
        if (f.lastModified() != m_lastModified) 
            rtnVal = true;
            
        return rtnVal;
    }
    public void setLastModified     (long newVal) { m_lastModified = newVal; }
    public long getLastModified     ()            { return m_lastModified; }

    /**
     * Re-reads from the stored directory and name; the return value matches readFile.
     */
    public boolean    reload () {
        return readFile ();
    }
}
