package com.obtenix.tools.debugger;

import javax.swing.JScrollPane;

//----------------------------------------------------------------------------------------
// This interface is designed to be implemented by any object which "owns" a JScrollPane.
//----------------------------------------------------------------------------------------
public interface IScrollPaneOwner
{
    // ---- return the scrollpane owned by the implementing object. ---
    JScrollPane     getScrollPane ();
}
