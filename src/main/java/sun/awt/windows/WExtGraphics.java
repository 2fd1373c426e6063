package sun.awt.windows;

import com.obtenix.sys.awt.IExtGraphics;

/**
 * This is Bentley's Windows implementation of the WExtGraphics class.
 */
public class WExtGraphics extends WGraphics implements IExtGraphics {
	/**
	 * Constructs a Bentley windows graphics object.
	 */
	public WExtGraphics(WExtGraphics g) {
		// Delegates to the WGraphics copy constructor.
		super(g);
	}

	/**
	 * Constructs a Bentley windows graphics object.
	 */
	public WExtGraphics(Integer hdc, WComponentPeer wcp) {
		// The hdc is an Integer to match the (Integer, WComponentPeer) constructor that
		// getOffscreenGraphics looks up by reflection.
		super(hdc, wcp);
	}

	/**
	 * Draw a buffered polyline.
	 */
	public native void drawBufferedPolyline(int x[], int y[], int n);

	/**
	 * Draw a point.
	 */
	public native void drawPoint(int x, int y);

	/**
	 * Draw multiple polylines at once.
	 */
	public native void drawPolylineArray(int x[][], int y[][], int n[]);

	/**
	 * Flush any buffered graphics.
	 */
	public native void flushBuffer();

	/**
	 * Set the line weight.
	 */
	public native void setLineWeight(int weight);

	/**
	 * Get the current line weight.
	 */
	public native int getLineWeight();

	/**
	 * Set the line drawing pattern.
	 */
	public native void setLinePattern(int linePattern[]);
}
