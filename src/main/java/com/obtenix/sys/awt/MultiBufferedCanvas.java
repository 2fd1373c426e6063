package com.obtenix.sys.awt;

import com.obtenix.sys.awt.peer.MultiBufferedCanvasPeer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;

public class MultiBufferedCanvas extends Component
{
    // ternary raster ops (Win32 GDI BitBlt codes):
    public final static int SRCCOPY     = 0x00CC0020; // dest = source                   
    public final static int SRCPAINT    = 0x00EE0086; // dest = source OR dest           
    public final static int SRCAND      = 0x008800C6; // dest = source AND dest          
    public final static int SRCINVERT   = 0x00660046; // dest = source XOR dest          
    public final static int SRCERASE    = 0x00440328; // dest = source AND (NOT dest )   
    public final static int NOTSRCCOPY  = 0x00330008; // dest = (NOT source)             
    public final static int NOTSRCERASE = 0x001100A6; // dest = (NOT src) AND (NOT dest) 
    public final static int MERGECOPY   = 0x00C000CA; // dest = (source AND pattern)     
    public final static int MERGEPAINT  = 0x00BB0226; // dest = (NOT source) OR dest     
    public final static int PATCOPY     = 0x00F00021; // dest = pattern                  
    public final static int PATPAINT    = 0x00FB0A09; // dest = DPSnoo                   
    public final static int PATINVERT   = 0x005A0049; // dest = pattern XOR dest         
    public final static int DSTINVERT   = 0x00550009; // dest = (NOT dest)               
    public final static int BLACKNESS   = 0x00000042; // dest = BLACK                    
    public final static int WHITENESS   = 0x00FF0062; // dest = WHITE                    

    /**
     * handle platform-specific addNotify stuff
     * @see java.awt.Component#addNotify
     */
    public void addNotify() 
    {
        peer = ((BentleyToolkit) Toolkit.getDefaultToolkit()).createMultiBufferedCanvas(this);
        super.addNotify();
    }

    public Graphics getBufferedGraphics(int bufNumber)
    { 
        if (bufNumber < 1)        // buffer number 0 is the screen
            return getGraphics();
        
        return (peer != null) ? ((MultiBufferedCanvasPeer)peer).getOffscreenGraphics(bufNumber): null; 
    }

    public void resizeBufferedGraphics(int bufNumber, boolean preserveExisting, int minWidth, int minHeight) 
    { 
        if (bufNumber < 1)        // buffer number 0 is the screen
            return;

        if (peer != null)
            ((MultiBufferedCanvasPeer)peer).resizeOffscreenBuffer (bufNumber, preserveExisting, minWidth, minHeight); 
    }

    public void copyBetweenBuffers (int srcBuf, int dstBuf)
    {
        if (peer != null)
        {
            MultiBufferedCanvasPeer peer = (MultiBufferedCanvasPeer)this.peer;

            if (srcBuf < 1)        // buffer number 0 is the screen
                return;

            if (dstBuf < 1)
                peer.copyFullOffscreenBufferToScreen(srcBuf);
            else
                peer.copyFullBetweenBuffers(srcBuf, dstBuf);
        }
    }

    public void copyBetweenBuffers (int srcBuf, int dstBuf, int x, int y, int w, int h) 
    { 
        if (peer != null)
        {
            MultiBufferedCanvasPeer peer = (MultiBufferedCanvasPeer)this.peer;

            if (srcBuf < 1)        // buffer number 0 is the screen
                return;

            if (dstBuf < 1)
                peer.copyOffscreenBufferToScreen(srcBuf, x, y, w, h);
            else
                peer.copyBetweenBuffers(srcBuf, dstBuf, x, y, w, h);
        }
    }

    public void combineBuffers (int srcBuf, int dstBuf, int x, int y, int w, int h, int ulx, int uly, int ternaryOp) 
    { 
        if (peer != null)
        {
            MultiBufferedCanvasPeer peer = (MultiBufferedCanvasPeer)this.peer;

            if (dstBuf >= 1)
                peer.combineBuffers(srcBuf, dstBuf, x, y, w, h, ulx, uly, ternaryOp);                
        }
    }

    public int getNativeHandle (int bufNumber)
    { 
        int nativeHandle = 0;

        if (peer != null) 
        {            
            MultiBufferedCanvasPeer peer = (MultiBufferedCanvasPeer)this.peer;

            nativeHandle = peer.getNativeHandle(bufNumber);
        }
        else 
            System.out.println ("Can only get native handle after peer created"); 

        return nativeHandle;
    }

}
