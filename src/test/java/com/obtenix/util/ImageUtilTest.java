/*
 * Checks that ImageUtil.glueImages joins a 10x5 red image and a 20x8 blue one side by side and top
 * to bottom. Each result is read back pixel by pixel to test its size, where each image lands and
 * the empty pixels left where the smaller image does not reach.
 */
package com.obtenix.util;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import org.junit.Test;

public class ImageUtilTest
{
    private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

    private static Image filled(int iWidth, int iHeight, int iColor)
    {
        // TYPE_INT_ARGB keeps the alpha byte, so the opaque colours read back exactly as RED and
        // BLUE.
        BufferedImage oImage = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < iWidth; x++)
            for (int y = 0; y < iHeight; y++)
                oImage.setRGB(x, y, iColor);
        return oImage;
    }

    /** Pixel (x, y) of the glued image, or its size for x = -1. */
    private static int[] grab(Image oImage) throws InterruptedException
    {
        // Width and height of -1 grab the whole image, and true asks for default ARGB pixels. The
        // size is packed into index 0 as width * 1000 + height, and pixel (x, y) sits at 1 + y *
        // width + x.
        PixelGrabber oGrabber = new PixelGrabber(oImage, 0, 0, -1, -1, true);
        assertTrue(oGrabber.grabPixels(5000));
        int[] rgPixels = (int[]) oGrabber.getPixels();
        int[] rgResult = new int[rgPixels.length + 1];
        rgResult[0] = oGrabber.getWidth() * 1000 + oGrabber.getHeight();
        System.arraycopy(rgPixels, 0, rgResult, 1, rgPixels.length);
        return rgResult;
    }

    @Test
    public void gluesSideBySideOrTopToBottom() throws InterruptedException
    {
        Image[] rgImages = {filled(10, 5, RED), filled(20, 8, BLUE)};
        int[] rgH = grab(ImageUtil.glueImages(rgImages, ImageUtil.HORIZONTAL));
        // Side by side, the widths add (10 + 20 = 30) and the taller height wins (8), giving
        // 30008.
        assertEquals(30008, rgH[0]);
        assertEquals(RED, rgH[1 + 4 * 30 + 9]);
        assertEquals(BLUE, rgH[1 + 10]);
        // Row 5 at x 0 lies below the 5 rows of red, so that pixel stays 0.
        assertEquals(0, rgH[1 + 5 * 30]);
        assertEquals(BLUE, rgH[1 + 7 * 30 + 29]);
        int[] rgV = grab(ImageUtil.glueImages(rgImages, ImageUtil.VERTICAL));
        // Top to bottom, the wider width wins (20) and the heights add (5 + 8 = 13), giving 20013.
        assertEquals(20013, rgV[0]);
        assertEquals(RED, rgV[1 + 4 * 20 + 9]);
        // At x 10 of row 0 the pixel lies right of the 10-pixel red image, so it stays 0.
        assertEquals(0, rgV[1 + 10]);
        assertEquals(BLUE, rgV[1 + 5 * 20]);
        assertEquals(BLUE, rgV[1 + 12 * 20 + 19]);
    }
}
