/*
 * Joins several images into one, either side by side or stacked. A first pass sizes the result
 * from the images' dimensions. A second pass copies each image's pixels into one shared buffer at
 * its own offset, and that buffer becomes the new image.
 */
package com.obtenix.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.ImageIcon;

public class ImageUtil {

  public static final int HORIZONTAL = 0;

  public static final int VERTICAL = 1;

  /**
   * Any orientation other than HORIZONTAL is stacked. For example, 10x5 and 20x8 images give 30x8
   * side by side, or 20x13 stacked.
   */
  public static Image glueImages(Image[] aImages, int nOrientation) {
    int nWidth = 0;
    int nHeight = 0;
    for (int iImage = 0; iImage < aImages.length; iImage++) {
      ImageIcon oIcon = new ImageIcon(aImages[iImage]);
      if (nOrientation == HORIZONTAL) {
        nWidth += oIcon.getIconWidth();
        nHeight = nHeight < oIcon.getIconHeight() ? oIcon.getIconHeight()
            : nHeight;
      } else {
        nWidth = nWidth < oIcon.getIconWidth() ? oIcon.getIconWidth() : nWidth;
        nHeight += oIcon.getIconHeight();
      }
    }
    int[] pixels = new int[nWidth * nHeight];

    int nPixelIndex = 0;
    for (int iImage = 0; iImage < aImages.length; iImage++) {
      ImageIcon oIcon = new ImageIcon(aImages[iImage]);
      // The scan size nWidth puts each source row on a row of the result. Cells that no image
      // covers stay 0.
      PixelGrabber oPixelGrabber = new PixelGrabber(aImages[iImage], 0, 0,
          oIcon.getIconWidth(), oIcon.getIconHeight(), pixels, nPixelIndex,
          nWidth);
      try {
        oPixelGrabber.grabPixels();
      } catch (Exception e) {
        e.printStackTrace();
      }
      // In the 30x8 example, the second image starts at offset 10. Stacked at 20 wide, it starts
      // at 5*20=100, which is the start of row 5.
      if (nOrientation == HORIZONTAL)
        nPixelIndex += oIcon.getIconWidth();
      else
        nPixelIndex += oIcon.getIconHeight() * nWidth;
    }

    MemoryImageSource oMemImageSource = new MemoryImageSource(nWidth, nHeight,
        pixels, 0, nWidth);
    return Toolkit.getDefaultToolkit().createImage(oMemImageSource);
  }
}
