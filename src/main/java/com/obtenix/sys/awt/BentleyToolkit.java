/*
 * Declares a single factory for the peer behind a MultiBufferedCanvas.
 */
package com.obtenix.sys.awt;

import com.obtenix.sys.awt.peer.MultiBufferedCanvasPeer;

public interface BentleyToolkit
{
    MultiBufferedCanvasPeer createMultiBufferedCanvas(MultiBufferedCanvas canvas);
}
