/*
 * Receives row numbers of rows inserted into or deleted from a document.
 */
package com.obtenix.tools.debugger;

public interface IEditSharer
{
    void rowInserted (int row);
    void rowDeleted (int row);
}
