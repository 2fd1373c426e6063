package com.obtenix.dgn;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Extends the raw Enumeration, so nextElement yields Object and callers cast. reset and remove go
 * beyond Enumeration.
 */
public interface ISelectionSetIterator extends Enumeration{
	/**
	* Resets the ISelectionSetIterator back to the first element.
	*/
	public void reset();
	
	/**
	* Returns whether there is another element in the SelectionSet.
	* @return true if the element has another element in the SelectionSet.
	*/
	public boolean hasMoreElements();
	
	/**
	* Returns the next element in the SelectionSet.
	* 
	* @return the next element in the SelectionSet.
	* @exception NoSuchElementException if the iterator is at the end of the SelectionSet.
	*/
	public Object nextElement() throws NoSuchElementException;
	
	/**
	* Removes the current element from the SelectionSet.
	*/
	public void remove();
}
