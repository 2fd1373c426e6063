/*
 * Declares a drawing contract with line weight and line pattern, single and arrayed polylines,
 * points, images, filled rectangles, colour, font, clip rectangles and a buffer flush. Only
 * signatures are given, so all behaviour comes from implementing classes.
 */
package com.obtenix.sys.awt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

/**
 * Interface methods are implicitly public and abstract, so the abstract keywords here and on each
 * method change nothing.
 */
abstract public interface IExtGraphics
{
    abstract void     setLineWeight           (int lineweight);
    abstract int      getLineWeight           ();
    abstract void     drawBufferedPolyline    (int[] xpoint, int[] ypoint, int npoints);
    abstract void     drawPolylineArray       (int xpoints[][], int ypoints[][], int npoints[]);
    abstract void     drawPoint               (int x, int y);
    abstract boolean  drawImage               (Image img, int xpos, int ypos, ImageObserver observer);
    abstract void     flushBuffer             ();
    abstract Color    getColor                ();
    abstract void     setColor                (Color c);
    abstract void     setPaintMode            ();
    abstract void     fillRect                (int x, int y, int width, int height);
    abstract Font     getFont                 (); 
    abstract void     setFont                 (Font font); 
    abstract Rectangle getClipBounds          ();
    abstract void     clipRect                (int x, int y, int width, int height);
    abstract void     setClip                 (int x, int y, int width, int height);
    abstract void     setLinePattern          (int[] pattern);
}
