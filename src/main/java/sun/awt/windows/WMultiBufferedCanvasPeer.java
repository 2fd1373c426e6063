package sun.awt.windows;

import com.obtenix.sys.awt.peer.MultiBufferedCanvasPeer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This is Bentley's windows multi-buffered peer class.
 */
public class WMultiBufferedCanvasPeer extends WComponentPeer implements
		MultiBufferedCanvasPeer {
	/**
	 * Constructs a Bentley windows multi-buffered peer class.
	 */
	public WMultiBufferedCanvasPeer(Component target) {
		super(target);
	}

	/**
	 * Creates the canvas peer.
	 */
	public native void create(WComponentPeer wcp);

	/**
	 * Native lookup of the shared DC for one buffer index; the int is boxed as the hdc argument
	 * for the graphics constructors.
	 */
	native int getOffscreenSharedDC(int index);

	public Graphics getOffscreenGraphics(int buffer) {
		Graphics graphics = null;
		Object wgWrapper;

		// An OEM graphics class may be named by the awt.oemGraphics property;
		// it is built through its (Integer, WComponentPeer) constructor.
		String oemGraphicsString = System.getProperty("awt.oemGraphics");
		// If the property is unset, or the class, its (Integer, WComponentPeer) constructor or
		// construction fails, wgWrapper stays null and a plain WGraphics is built.
		if (oemGraphicsString != null) {
			try {
				// Load the class
				Class oemGraphicsClazz = Class.forName(oemGraphicsString);

				// Now set up reflection to use a specific constructor.
				try {
					Class paramTypes[] = { Integer.class, WComponentPeer.class };
					Constructor constructor = oemGraphicsClazz
							.getConstructor(paramTypes);
					try {
						Object params[] = {
								new Integer(getOffscreenSharedDC(buffer)), this };
						// Exceptions thrown by the OEM constructor are swallowed here; the caller
						// only sees the WGraphics fallback.
						wgWrapper = constructor.newInstance(params);
					} catch (InvocationTargetException e) {
						wgWrapper = null;
					} catch (Exception e) {
						wgWrapper = null;
					}

				} catch (Exception e) {
					wgWrapper = null;
				}

			} catch (ClassNotFoundException e) {
				wgWrapper = null;
			}

		} else {
			wgWrapper = null;
		}

		if (wgWrapper == null) {
			// Otherwise revert to the old Windows code
			graphics = new WGraphics(new Integer(getOffscreenSharedDC(buffer)),
					this);
		} else {
			try {
				// The named class must extend Graphics; this cast is the only type check made on
				// it.
				graphics = (Graphics) wgWrapper;
			} catch (Exception e) {
			}
		}
		// Ensure new offscreen Graphics objects have correct color and font.
		graphics.setColor(((Component) ((WObjectPeer) this).target).getForeground());
		graphics.setFont(((Component) ((WObjectPeer) this).target).getFont());
		return graphics;
	}

	/**
	 * See MultiBufferedCanvas.resizeOffscreenBuffer.
	 */
	public native void resizeOffscreenBuffer(int buffer, boolean keepData,
			int width, int height);

	/**
	 * See MultiBufferedCanvas.copyFullOffscreenBufferToScreen.
	 */
	public native void copyFullOffscreenBufferToScreen(int buffer);

	/**
	 * See MultiBufferedCanvas.copyOffscreenBufferToScreen.
	 */
	public native void copyOffscreenBufferToScreen(int buffer, int x, int y,
			int width, int height);

	/**
	 * See MultiBufferedCanvas.copyFullBetweenBuffers.
	 */
	public native void copyFullBetweenBuffers(int src, int dst);

	/**
	 * Region form of copyFullBetweenBuffers, limited to the rectangle given by x, y, width and
	 * height.
	 */
	public native void copyBetweenBuffers(int src, int dst, int x, int y,
			int width, int height);

	/*
	 * Overridden as a no-op so the background is not cleared before painting.
	 */
	void clearRectBeforePaint(Graphics g, Rectangle r) {
	}

	/**
	 * See MultiBufferedCanvas.combineBuffers.
	 */
	public native void combineBuffers(int src1, int src2, int dst, int x1,
			int y1, int x2, int y2, int width, int height);

	/**
	 * See MultiBufferedCanvas.getNativeHandle.
	 */
	public native int getNativeHandle(int buffer);
}
