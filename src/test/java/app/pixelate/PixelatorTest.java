/*
 * Checks Pixelator, which redraws a bitmap as square blocks and hands the result to a callback.
 * pixelSize counts the blocks across the width, so an 8 px bitmap with size 2 gets 4 px blocks
 * whose centres sit at 2 and 6. Each test builds a small source with marked pixels, runs pixelate
 * and reads colours back: a block takes its centre's colour, a size under two gives one block, 60
 * blocks over 600 px reach the edges, and a transparent centre leaves its block unchanged.
 */
package app.pixelate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.minovex.sandbox.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelatorTest {

    /**
     * A one-slot array lets the callback lambda store the bitmap; JUnit makes a fresh instance per
     * test, so each test starts with null.
     */
    private Bitmap[] result = new Bitmap[1];

    private Bitmap pixelate(Bitmap source, int pixelSize) throws InterruptedException {
        new Pixelator(source).setPixelSize(pixelSize)
                .setCallback((bitmap, size) -> result[0] = bitmap).startPixelate();
        Driver.waitFor("the callback is called", () -> result[0] != null);
        assertNotNull("the callback was not called", result[0]);
        return result[0];
    }

    @Test
    public void eachBlockTakesTheColourAtItsCentre() throws InterruptedException {
        Bitmap source = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Only the centres of the top-left block (2,2) and the bottom-right block (6,6)
                // are coloured, so any red or blue pixel in the output came from a block centre.
                source.setPixel(x, y, x == 2 && y == 2 ? Color.RED : (x == 6 && y == 6 ? Color.BLUE : Color.WHITE));
            }
        }
        Bitmap out = pixelate(source, 2);
        assertEquals(Color.RED, out.getPixel(0, 0));
        assertEquals(Color.RED, out.getPixel(3, 3));
        assertEquals(Color.BLUE, out.getPixel(7, 7));
        // (7,0) is in the top-right block, whose centre (6,2) is white.
        assertEquals(Color.WHITE, out.getPixel(7, 0));
        // the caller's bitmap is left as it was
        assertEquals(Color.WHITE, source.getPixel(0, 0));
    }

    @Test
    public void aSizeBelowTwoIsOneBlockAcrossTheWidth() throws InterruptedException {
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        source.setPixel(2, 2, Color.GREEN);
        // Size 0 gives a single block the full 4 px wide with its centre at (2,2), so green fills
        // every pixel.
        Bitmap out = pixelate(source, 0);
        assertEquals(Color.GREEN, out.getPixel(0, 0));
        assertEquals(Color.GREEN, out.getPixel(3, 3));
    }

    @Test
    public void theLargestImportSizeGivesOneBlockPerTenPixelsUpToTheEdges() throws InterruptedException {
        // ImportFragment's largest grid: 60 blocks over a 600 px square
        Bitmap source = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        // 595 is the centre of the last 10 px block, which spans 590 to 599.
        source.setPixel(595, 595, Color.BLUE);
        source.setPixel(5, 5, Color.RED);
        Bitmap out = pixelate(source, 60);
        assertEquals(Color.BLUE, out.getPixel(590, 590));
        assertEquals(Color.BLUE, out.getPixel(599, 599));
        // (0,9) is the last row of the first block, which spans 0 to 9 and is centred at (5,5).
        assertEquals(Color.RED, out.getPixel(0, 9));
        // (10,10) is the first pixel of the next block, whose centre (15,15) is white.
        assertEquals(Color.WHITE, out.getPixel(10, 10));
    }

    @Test
    public void aTransparentCentreLeavesItsBlockAsItWasAndOpaqueBlocksStayOpaque() throws InterruptedException {
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts fully transparent, so only these three pixels carry
        // colour.
        source.setPixel(0, 0, Color.RED);
        source.setPixel(3, 3, Color.BLUE);
        source.setPixel(2, 2, Color.BLUE);
        Bitmap out = pixelate(source, 2);
        // block (0,0) has a transparent centre: drawing transparent over it changes nothing
        assertEquals(Color.RED, out.getPixel(0, 0));
        // (1,1) is the transparent centre itself, so it stays transparent.
        assertEquals(Color.TRANSPARENT, out.getPixel(1, 1));
        // block (1,1) takes its opaque centre everywhere
        assertEquals(Color.BLUE, out.getPixel(2, 3));
        assertEquals(Color.BLUE, out.getPixel(3, 2));
    }
}
