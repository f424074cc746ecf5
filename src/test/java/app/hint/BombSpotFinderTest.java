/*
 * Checks BombSpotFinder.findNearestBombable on the cat as cells are filled step by step. The test
 * reads the view's private layer field by reflection to get its PixelFillController. It fills
 * chosen cells with a wrong color so they count as filled, then asks for a spot after each step.
 * find() turns the result into "x,y" or "none".
 */
package app.hint;

import static org.junit.Assert.*;

import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.edit.widget.EditImageView;

import gameserver.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.fill.PixelFillController;
import app.reward.EditImageFragmentTest;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The class has no setup methods; its test starts its own server and stops it in a finally block,
 * so the server stops even when an assertion fails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BombSpotFinderTest {

    /** Fills the cells that match with a wrong color, through the view's fill controller. */
    private static void fillWrong(EditImageView image, PixelFillController fills, java.util.function.BiPredicate<Integer, Integer> which) {
        PixelImage picture = image.getPixelImage();
        List<FillArea> areas = new ArrayList<>();
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (!picture.isEmpty(x, y) && !picture.isFilled(x, y) && which.test(x, y)) {
                    int right = picture.getColorByPosition(x, y);
                    areas.add(new FillArea(right == 0xFF010203 ? 0xFF030201 : 0xFF010203, x, y, right));
                }
            }
        }
        fills.fillAreas(areas);
        EditImageFragmentTest.idle(1000);
    }

    private static String find(EditImageView image, int[] spot) {
        // The last assertion shows that spot is left untouched when the finder returns false.
        return BombSpotFinder.findNearestBombable(image, image.getPixelImage(), spot) ? spot[0] + "," + spot[1] : "none";
    }

    /**
     * The cat, seen whole: cells 0..16 each way, center (8, 8). A spot is a cell whose eight
     * neighbours all hold unfilled cells, searched ring by ring from the center; with none, the
     * first unfilled cell column by column.
     */
    @Test
    public void theSpotIsTheNearestCellWithUnfilledNeighboursThenAnyUnfilledCellThenNone() throws Exception {
        GameServerStub server = new GameServerStub();
        server.start();
        try {
            FullActivity full = EditImageFragmentTest.openFromLibrary(EditImageFragmentTest.startApp(), 0);
            EditImageView image = full.findViewById(R.id.image);
            Field layer = EditImageView.class.getDeclaredField("layer");
            layer.setAccessible(true);
            PixelFillController fills = (PixelFillController) layer.get(image);
            int[] spot = new int[2];
            assertEquals("8,8", find(image, spot));

            // the center filled: no cell of ring 1 qualifies, ring 2's top row starts at (6, 6)
            fillWrong(image, fills, (x, y) -> x == 8 && y == 8);
            assertEquals("6,6", find(image, spot));
            // a spot already holding a bomb is passed over
            image.setBombPosition(6, 6);
            assertEquals("7,6", find(image, spot));

            // every cell has a filled neighbour: the first unfilled cell of column 2
            fillWrong(image, fills, (x, y) -> x % 2 == 0 && y % 2 == 0 && !(x == 6 && y == 6));
            assertEquals("2,1", find(image, spot));

            // all filled (the bomb at (6, 6) goes off as its cell fills): no spot, and spot is left as it was
            fillWrong(image, fills, (x, y) -> true);
            // Spot is preset to -1, -1 so that an unchanged array shows the finder wrote nothing.
            spot = new int[] {-1, -1};
            assertEquals("none", find(image, spot));
            assertArrayEquals(new int[] {-1, -1}, spot);
        } finally {
            server.stop();
        }
    }
}
