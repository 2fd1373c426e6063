/*
 * Adds per-line debug state to SourceFile: a Vector of DebugSourceRow with one entry per text
 * line, a table of class names, and a link to the FileWindow showing the file. Row numbers are
 * one-based throughout and map to Vector index rowNumber-1 and to header index rowNumber-1 in the
 * window's DebugRowHeaderStrip. The setters for current, branch and breakpoint state change a
 * DebugSourceRow and then call synchRowWithHeader so its header matches. setViewArea brings every
 * header into line at once. Loading text through readFile or loadFromString rebuilds the rows
 * vector, which discards every flag and breakpoint held on the old rows.
 */
package com.obtenix.tools.debugger;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

class DebugSourceFile extends SourceFile
{
    // classes within file
    Hashtable   m_classes;

    // the file's view area
    FileWindow  m_viewArea;

    // save reference to list of status rows
    Vector      m_rows;

    // false == file must be interrogated at server
    boolean     m_local;

    /************************************************************************
    *
    *   Construction
    *
    ************************************************************************/
    public DebugSourceFile( File file )
    {
        // A successful readFile already builds the rows; the extra build makes rows exist, sized
        // from getLineCount(), even when the read fails.
        super( file );
        init(true);
        readFile();
        buildRowsVector( getLineCount() );
    }

    public DebugSourceFile( String fileText )
    {
        // Text given directly is marked non-local, so hasFileChanged goes by the last-modified
        // value that loadFromString sets to 0.
        init(false);
        loadFromString( fileText );
    }

    public DebugSourceFile( String directory, String fileName, boolean eagerLoad )
    {
        super( directory, fileName, eagerLoad );
        init(true);
        // A file on disk, read now only when eagerLoad is true. The rows are built either way, so
        // m_rows is never null after this constructor; readFile builds them again.
        buildRowsVector( getLineCount() );
    }

    /**
     * Calling this again replaces the class table and loses any names already added.
     */
    public void init (boolean local)
    {
        m_classes = new Hashtable();
        m_local = local;
    }

    /************************************************************************
    *
    *   override SourceFile access methods to create row data vector
    *
    ************************************************************************/
    public boolean readFile()
    {
        // Rows are rebuilt only on a successful read; after a failed read the old rows and their
        // breakpoints stay.
        boolean ret = super.readFile();
        if (ret)
            buildRowsVector(getLineCount());

        return ret;
    }

    public boolean loadFromString( String fileText )
    {
        // The line count is refreshed before buildRowsVector so the vector gets one row per line
        // of the new text.
        setText( fileText );
        countNumberOfLines();
        buildRowsVector(getLineCount());
        // A last-modified value of 0 makes hasFileChanged return false for a non-local file.
        setLastModified( 0 );
        return true;
    }

    /************************************************************************
    *
    *   Debug Specific Access Methods
    *
    ************************************************************************/
    public void setViewArea( FileWindow viewArea )
    {
        m_viewArea = viewArea;


        // Passing null just detaches the window. With a window that has a strip, every header is
        // brought into line at once.
        if (m_viewArea != null)
        {
            DebugRowHeaderStrip rowHeaderStrip = m_viewArea.getRowHeaderStrip();

            if (rowHeaderStrip != null)
                rowHeaderStrip.synchWithSource (this);
        }
    }

    public FileWindow getViewArea()
    {
        return m_viewArea;
    }

    public int classCount()
    {
        return m_classes.size();
    }

    public void addClassName( String name )
    {
        // a duplicate name simply replaces the existing entry
        m_classes.put( name, name );
    }

    /**
     * Only names given to addClassName are found; Hashtable.get throws NullPointerException for a
     * null name.
     */
    public boolean doesContainClass( String className )
    {
        if( m_classes.get( className ) != null )
            return( true );
        else
            return( false );
    }

    /************************************************************************
    *
    *   Row Data Methods
    *
    ************************************************************************/
    public boolean isLocal()
    {
        return( m_local );
    }

    /************************************************************************
    *
    *   Row Methods
    *
    ************************************************************************/
    public void setCaretAtRowAndColumn( int row, int col )
    {
        // Moving the caret is skipped without a view area or editor.
        if (m_viewArea != null && m_viewArea.getEditor() != null)
            m_viewArea.getEditor().setCaretAtRowAndColumn( row, col );
    }

    public void synchRowWithHeader( DebugSourceRow row, int rowNumber )
    {
        // Header index is rowNumber-1, so row 10 maps to header 9. An out-of-range header comes
        // back null and nothing changes.
        if (row == null || m_viewArea == null )
            return;

        DebugRowHeader rowHeader = m_viewArea.getRowHeaderStrip().getRowHeader( rowNumber-1 );

        if( rowHeader != null )
            rowHeader.synchWithSourceRow( row );
    }

    /**
     * Expects a view area with an editor; neither is checked here.
     */
    public void setNotCompiledForDebug()
    {
        // paint the background of the editor grey
        m_viewArea.getEditor().setBackground( Color.lightGray );
        m_viewArea.getEditor().repaint();
    }

    /**
     * The caret moves to column 1 of rowNumber even when no row exists there.
     */
    public void setCurrentDebugRow( int rowNumber, boolean current )
    {
        DebugSourceRow row = getRow( rowNumber );
        if( row != null )
        {
            row.setCurrentRow( current );
            synchRowWithHeader( row, rowNumber );
        }
        setCaretAtRowAndColumn( rowNumber, 1 );
    }

    public void setBranchRow( int rowNumber, boolean branchRow )
    {
        DebugSourceRow row = getRow( rowNumber );
        if( row != null )
        {
            row.setBranchRow( branchRow );
            synchRowWithHeader( row, rowNumber );
        }
    }

    /**
     * Both flags are cleared before a single header update.
     */
    public void clearCurrentAndBranchRowFlags( int rowNumber )
    {
        DebugSourceRow row = getRow( rowNumber );
        if( row != null )
        {
            row.setCurrentRow( false );
            row.setBranchRow( false );
            synchRowWithHeader( row, rowNumber );
        }
    }

    public void setBreakPoint( int rowNumber, BreakPoint bp )
    {
        DebugSourceRow row = getRow( rowNumber );
        if( row != null )
        {
            row.setBreakPoint( bp );
            synchRowWithHeader( row, rowNumber );
        }
    }

    /**
     * An existing breakpoint is removed whatever bp is; bp is used only when the row had none.
     */
    public void toggleBreakPoint( int rowNumber, BreakPoint bp )
    {
        DebugSourceRow row = getRow( rowNumber );
        if( row != null )
        {
            if( row.isBreakPoint() )
                row.setBreakPoint( null );
            else
                row.setBreakPoint( bp );
            synchRowWithHeader( row, rowNumber );
        }
    }

    /**
     * Only rows that had a flag set are updated on their headers; the others are left alone.
     */
    public void clearDebugFlags()
    {
        int i, cnt = m_rows.size();

        for( i = 0; i < cnt; i++ )
        {
            Object obj = m_rows.elementAt( i );
            if( obj instanceof DebugSourceRow )
            {
                DebugSourceRow row = (DebugSourceRow)obj;

                if( row.isCurrentRow() || row.isBranchRow() )
                {
                    row.setCurrentRow( false );
                    row.setBranchRow( false );
                    // row numbers are one-based
                    synchRowWithHeader( row, i + 1 );
                }
            }
        }
    }

    public void clearBreakPointFlags()
    {
        int i, cnt = m_rows.size();

        for( i = 0; i < cnt; i++ )
        {
            Object obj = m_rows.elementAt( i );
            if( obj instanceof DebugSourceRow )
            {
                DebugSourceRow row = (DebugSourceRow)obj;

                if( row.isBreakPoint() )
                {
                    row.setBreakPoint( null );
                    // row numbers are one-based
                    synchRowWithHeader( row, i + 1 );
                }
            }
        }
    }

    /**
     * currentRow is one-based, so starting at index currentRow scans from the next row on. For
     * example, currentRow 5 begins at row 6, and a breakpoint at index 7 returns row 8. Returns 0
     * when none is found; currentRow 0 scans from row 1.
     */
    public int getNextBreakPointRow( int currentRow )
    {
        int i, cnt = m_rows.size();

        for( i = currentRow; i < cnt; i++ )
        {
            Object obj = m_rows.elementAt( i );
            if( obj instanceof DebugSourceRow )
            {
                DebugSourceRow row = (DebugSourceRow)obj;

                if( row.isBreakPoint() )
                    return( i + 1 );
            }
        }

        return( 0 );
    }

    /**
     * Expects a view area with an editor.
     */
    public int getCaretRow()
    {
        return (m_viewArea.getEditor().getCaretRow());
    }

    /************************************************************************
    *
    *   status row support methods
    *
    ************************************************************************/
    public void buildRowsVector( int rowCount )
    {
        int i;

        // The old vector is replaced. A count of 0 gives an empty vector, and every later getRow
        // then returns null.
        m_rows = new Vector(rowCount);

        // add our rows
        for( i = 0; i < rowCount; i++ )
            m_rows.addElement( new DebugSourceRow() );
    }

    public void insertRow( int rowNumber )
    {
        insertRow( new DebugSourceRow(), rowNumber );
    }

    public void insertRow( DebugSourceRow row, int rowNumber )
    {
        // rowNumber 1 inserts at the front, and values of 0 or less are ignored. A value above
        // size+1 makes insertElementAt throw ArrayIndexOutOfBoundsException. The header strip is
        // not updated here.
        if( rowNumber > 0 )
            m_rows.insertElementAt( row, rowNumber - 1);
    }

    public DebugSourceRow getRow( int rowNumber )
    {
        DebugSourceRow row = null;

        if( m_rows != null )
        {
            // Gives null for 0, negative or too-large row numbers and before any rows are built.
            if( rowNumber > 0 && rowNumber <= m_rows.size() )
            {
                Object obj = m_rows.elementAt( rowNumber - 1 );
                if( obj instanceof DebugSourceRow )
                    row = (DebugSourceRow)obj;
            }
        }

        return( row );
    }

    public boolean hasFileChanged()
    {
        boolean ret = false;

        // Non-local text is treated as changed only once its last-modified value is non-zero;
        // loadFromString sets it to 0.
        if( !isLocal() )
            ret = (getLastModified() != 0);
        else
            ret = super.hasFileChanged();

        return( ret );
    }

    public boolean reload()
    {
        return( readFile() );
    }

    public void refreshViewArea()
    {
        if( m_viewArea != null )
        {
            // The text is loaded first so that the editor line count used for the headers reflects
            // the new text.
            m_viewArea.loadSourceFile( this );
            m_viewArea.createRowHeaders( m_viewArea.getEditor().getLineCount() );
        }
    }
}
