/*
 * Declares the native-side operations that MultiBufferedCanvas forwards to: graphics for a
 * numbered offscreen buffer, resizing it, whole or rectangular copies to the screen or between
 * buffers, raster-op combining, and a native handle lookup.
 */
package com.obtenix.sys.awt.peer;

import java.awt.Graphics;
import java.awt.peer.ComponentPeer;

public interface MultiBufferedCanvasPeer extends ComponentPeer
{
    Graphics getOffscreenGraphics (int bufNumber);
    void resizeOffscreenBuffer (int bufNumber, boolean preserve, int minWidth, int minHeight);
	void copyFullOffscreenBufferToScreen (int bufNumber);
    void copyOffscreenBufferToScreen (int bufNumber, int x, int y, int w, int h);    
    void copyFullBetweenBuffers (int srcBufNumber, int dstBufNumber);    
    void copyBetweenBuffers (int srcBufNumber, int dstBufNumber, int x, int y, int w, int h);    
    /**
     * MultiBufferedCanvas checks only dstBuf before calling this, so srcBuf may arrive as any
     * number.
     */
    void combineBuffers (int srcBufNumber, int dstBufNumber, int x, int y, int w, int h, int ulx, int uly, int ternaryOp);    
    int getNativeHandle(int bufNumber); 
}
