package sun.awt.windows;

import com.obtenix.sys.awt.BentleyToolkit;
import com.obtenix.sys.awt.MultiBufferedCanvas;
import com.obtenix.sys.awt.peer.MultiBufferedCanvasPeer;

import sun.awt.SunToolkit;

/**
 * This is Bentley's Windows implementation of the Toolkit class.
 */
public class WBentleyToolkit extends WToolkit implements BentleyToolkit {
	/**
	 * Creates a multi-buffered canvas.
	 */
	public MultiBufferedCanvasPeer createMultiBufferedCanvas(
			MultiBufferedCanvas target) {

		WMultiBufferedCanvasPeer mbCanvasPeer;

		mbCanvasPeer = new WMultiBufferedCanvasPeer(
				target);
		// Registers the peer under its target in the shared peer map, so lookups from the
		// component find this peer.
		SunToolkit.peerMap.put(target, mbCanvasPeer);
		return mbCanvasPeer;
	}
}
