package com.obtenix.tools.debugger;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node whose user object is a VariableDebugInformation, shown by the variable's name. The
 * suspect and changed flags start false and are only stored here.
 */
public class VariableTreeNode extends DefaultMutableTreeNode implements IComplexTreeNode
{
    // public constructor
    public VariableTreeNode( VariableDebugInformation varInfo )
    {
        super( varInfo );
    }

    // members
    boolean m_suspect = false;
    boolean m_changed = false;

    // implementation of IComplexTreeNode method
    public String getDisplayText( boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus )
    {
        String text = "";

        // If the user object has been replaced by another type, the text is "". Likewise
        // getVariableInformation returns null.
        if ( ( getUserObject() instanceof VariableDebugInformation ) )
        {
            text = ( (VariableDebugInformation) ( getUserObject() ) ).getName();
        }

        return ( text );
    }

    // @mfunc Get the variable debug information associated with this node object.
    public VariableDebugInformation getVariableInformation()

    {
        VariableDebugInformation info = null;

        if ( ( getUserObject() instanceof VariableDebugInformation ) )
        {
            info = (VariableDebugInformation) ( getUserObject() );
        }

        return ( info );
    }

    // @mfunc Set the suspect value associated with a variable.
    public void setSuspect( boolean suspect )
    {
        m_suspect = suspect;
    }

    // @mfunc Get the suspect value associated with a variable.
    public boolean isSuspect()
    {
        return ( m_suspect );
    }

    // @mfunc Set the changed value for this variable.
    public void setChanged( boolean changed )
    {
        m_changed = changed;
    }

    // @mfunc Get the changed value for this variable.
    public boolean isChanged()
    {
        return ( m_changed );
    }
}
