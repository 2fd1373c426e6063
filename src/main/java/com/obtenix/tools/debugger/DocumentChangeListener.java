package com.obtenix.tools.debugger;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;

/**
 * Turns line-element changes into row insert and delete calls, using zero-based line indexes taken
 * from the document's root element.
 */
class DocumentChangeListener implements DocumentListener
{
    IEditSharer m_editSharer;

    DocumentChangeListener( IEditSharer editSharer )
    {
        m_editSharer = editSharer;
    }

    public void insertUpdate( DocumentEvent de )
    {
        int index;

        // extract changes in the document
        Element root = de.getDocument().getDefaultRootElement();
        // Null when the edit stayed inside one line; no row calls are made then.
        DocumentEvent.ElementChange change = de.getChange( root );

        if( change != null )
        {
            // first extract the removed elements
            Element[] removed = change.getChildrenRemoved();

            if( removed != null && removed.length != 0 )
            {
                // iterate through the removes in reverse
                // to keep line numbers consistent
                for( int i = removed.length - 1; i >= 0; i-- )
                {
                    // determine the index of the changed element
                    index = root.getElementIndex( removed[ i ].getStartOffset() );

                    m_editSharer.rowDeleted (index);
                }
            }

            // then extract added elements
            Element[] added = change.getChildrenAdded();
            // A single insert can remove one line element and add several, as when a newline
            // splits a line. That gives one delete followed by the inserts.
            if( added != null && added.length != 0 )
            {
                for( int i = 0; i < added.length; i++ )
                {
                    // determine the index of the changed element
                    index = root.getElementIndex( added[ i ].getStartOffset() );

                    m_editSharer.rowInserted (index);
                }
            }
        }
    }

    public void removeUpdate( DocumentEvent de )
    {
        int index;

        // extract changes in the document
        Element root = de.getDocument().getDefaultRootElement();
        DocumentEvent.ElementChange change = de.getChange( root );

        if( change != null )
        {
            // first extract the removed elements
            Element[] removed = change.getChildrenRemoved();

            if( removed != null && removed.length != 0 )
            {
                // iterate through the removes in reverse
                // to keep line numbers consistent
                for( int i = removed.length - 1; i >= 0; i-- )
                {
                    // determine the index of the changed element
                    index = root.getElementIndex( removed[ i ].getStartOffset() );

                    // delete the removed rows
                    m_editSharer.rowDeleted( index ) ;
                }
            }

            // then extract added elements
            Element[] added = change.getChildrenAdded();
            // Removing text across lines replaces several elements with one merged element, so
            // inserts can follow the deletes here too.
            if( added != null && added.length != 0 )
            {
                for( int i = 0; i < added.length; i++ )
                {
                    // determine the index of the changed element
                    index = root.getElementIndex( added[ i ].getStartOffset() );

                    // insert the added rows
                    m_editSharer.rowInserted( index );
                }
            }
        }
    }

    /**
     * Attribute changes do not alter line structure, so no row calls are made.
     */
    public void changedUpdate( DocumentEvent de )
    {
    }
}
