package com.obtenix.sys.debug.remote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Source code in fe
 */
class SourceFile
{
    Inspect.ClassID m_class;
    String          m_text;  // Normalized text with line numbers

    // Line 1 is at index 0
    int[]           m_cstart; // cstart[lineNumber - 1] = character position where line begins
                              // (on Win32 one extra character per preceding line is counted)
    int[]           m_lstart; // lstart[lineNumber - 1] = position in the normalized text
                              // where the line number is written
    boolean[]       m_bpset;

    public static int m_ntabs = 8;

    int lineFromCPos(int cpos)
    {
        int i;

        for (i = 0; i < m_cstart.length - 1; i++)
        {
            if (m_cstart[i] <= cpos && cpos < m_cstart[i+1])
            {
                return i + 1;
            }
        }

        return -1;
    }

    void normalizeSource(byte [] istext)
    {
        int nl      = 0; // number of lines
        int n       = 0; // length of unadorned text
        int len     = istext.length;
        int i;

        int li;
        
        byte[] text;
        int[] cstart;
        int[] lstart;

        // Calculate the size of the trimmed text -- normalized CR/lf
        for (i = 0; i < len; i++)
        {
            n++;
            switch(istext[i])
            {
                case '\n':
                {
                    nl++;
                    break;
                }
                case '\t':
                {
                    n += (m_ntabs - 1);
                    break;
                }
                case '\r':
                {
                    n--;  // Ignore CR's
                    break;
                }
            }
        }

        //
        // Now that we know the amount of space required 
        // create the data structures to hold the content
        //
        n      += (nl + 1) * 6;  // Enough space for leading line numbers
        if (len > 0 && istext[len - 1] != '\n')
        {
            nl++;  // A last line with no newline gets its own entry
        }
        lstart =  new int[nl+1];
        cstart = new int[nl + 1];
        text   = new byte[n];

        int xi      = 0;
        int celoff  = 0;
        int lelem   = 0; // current line number -1
        int lpos    = 0;
        int inepos  = 0; // normalized text pointer

        for (i = 0; i < 6; i++)
        {
            text[inepos++] = ' ';
        }

        for (i = 0; i < len; i++)
        {
            int targ;

            switch(istext[i])
            {
                case '\r':
                {
                    break;
                }
                case '\n':
                {
                    text[inepos++] = '\n';
                    cstart[lelem]  = celoff;
                    lstart[lelem]  = lpos;
                    lelem++;

                    lpos           = inepos + 1;

                    if (FE2.IS_WIN32)
                    {
                        celoff  = inepos + 1 + lelem;
                    }
                    else
                    {
                         celoff  = inepos + 1;
                    }

                    for (xi = 0; xi < 6; xi++)
                    {
                        text[inepos++] = ' ';
                    }
                    break;
                }
                case '\t':
                {
                    targ            = ((inepos - 5 - lpos + m_ntabs) & ~(m_ntabs - 1)) + lpos + 5;

                    while (inepos < targ)
                    {
                        text[inepos++] = ' ';
                    }
                    break;
                }
                default:
                {
                    text[inepos++] = istext[i];
                    break;
                }
            }
        }

        if (lelem < nl)
        {
            cstart[lelem]  = celoff;
            lstart[lelem]  = lpos;
            lelem++;
        }

        // Add line numbers
        for (li = 0; li < lelem; li++)
        {
            String linestr = Integer.toString(li + 1);
            System.arraycopy(linestr.getBytes(), 0, text, lstart[li], linestr.length());
        }

        lstart[lelem] = Integer.MAX_VALUE;

        cstart[lelem] = Integer.MAX_VALUE;

        m_lstart = lstart;
        m_cstart = cstart;
        m_text   = new String(text);
        m_bpset  = new boolean[lelem];
    }

    private byte[] readText(File f)
    {
        try (FileInputStream fis = new FileInputStream(f))
        {
            byte[] b = new byte[fis.available()];

            fis.read(b);
            
            return b;
        }
        catch(FileNotFoundException e)
        {
            return "FileNotFound".getBytes();
        }
        catch(IOException e)
        {
            return "IOError".getBytes();
        }
    }
    
    public SourceFile(Inspect.ClassID cid, File f)
    {
        m_class = cid;
        normalizeSource(readText(f));
    }
    public SourceFile(Inspect.ClassID cid, String text)
    {
        m_class = cid;
        normalizeSource(text.getBytes());
    }
}
