/*
 * A JTextArea that keeps the scroll pane owner given at construction and returns it unchanged.
 */
package com.obtenix.tools.debugger;

import javax.swing.JTextArea;

class ScrollableTextArea extends JTextArea {
    IScrollPaneOwner    m_scrollPaneOwner;

    ScrollableTextArea (IScrollPaneOwner owner) {
        m_scrollPaneOwner = owner;
    }
    public IScrollPaneOwner getScrollPaneOwner() { return m_scrollPaneOwner; }
}
