/*
 * Plays edge cases of the bomb, the bucket and the hint on library pictures through the coloring
 * screen. Each test starts the game server and the app, then opens a picture by its library index.
 * It acts through taps and tool buttons using the helpers of EditImageFragmentTest. It reads the
 * outcome from the view's area set, the picture's remaining count and the goods counts kept in
 * preferences.
 */
package app.fill;

import static app.reward.EditImageFragmentTest.areaAt;
import static app.reward.EditImageFragmentTest.filledAt;
import static app.reward.EditImageFragmentTest.idle;
import static app.reward.EditImageFragmentTest.openFromLibrary;
import static app.reward.EditImageFragmentTest.pickColor;
import static app.reward.EditImageFragmentTest.tapCell;
import static org.junit.Assert.*;

import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.edit.widget.EditGoodsView;
import com.minovex.sandbox.ui.edit.widget.EditImageView;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import gameserver.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import app.reward.EditImageFragmentTest;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The fill rules' edges, on the pictures of the library's "Animals" page as the coloring screen loads them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelFillControllerTest {
    private final GameServerStub server = new GameServerStub();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server.start();
        main = EditImageFragmentTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The bird: (15, 8), a 3 in the picture's last column, with empty cells above and right of it;
     * (14, 8) is a 3 and (10, 8) a 2, five cells to the left.
     */
    @Test
    public void aBombAtThePicturesEdgeFillsOnlyItsCellsAndEmptyOrDoneCellsCostNoBomb() throws Exception {
        FullActivity full = openFromLibrary(main, 2);
        EditImageView image = full.findViewById(R.id.image);
        PixelImage picture = image.getPixelImage();
        tapCell(image, 8, 8); // the first tap only asks for the zoom
        // With 3 picked, the tap on (14, 8) fills right and the tap on (10, 8), a 2, leaves a
        // wrong fill.
        pickColor(full, 3);
        tapCell(image, 14, 8);
        tapCell(image, 10, 8);
        assertTrue(areaAt(image, 14, 8).isRightColor());
        assertFalse(areaAt(image, 10, 8).isRightColor());
        // Counts taken before the bomb, so its cost and the cells it fills can be measured against
        // them. The 2 is only the fallback for the preference read.
        int remaining = picture.getRemainingCount();
        int bombs = PreferenceUtils.getInt2("key_bomb_count", 2);

        full.findViewById(R.id.bombViewNew).performClick();
        idle(300);
        assertTrue(image.isBombMode());
        // These two taps must leave the area set at its two areas and the bomb count unchanged.
        tapCell(image, 15, 7); // an empty cell
        tapCell(image, 14, 8); // a cell already right
        assertEquals(2, image.getAreaSet().size());
        assertEquals(bombs, PreferenceUtils.getInt2("key_bomb_count", 2));

        tapCell(image, 15, 8);
        assertTrue(filledAt(image, 15, 8).isRightColor());
        // The expected reach is the hit cell plus every radiusOffsets position that lies inside
        // the picture on a non-empty cell. Positions past the last column, or on empty cells, drop
        // out.
        Set<String> reach = new HashSet<>();
        reach.add("15,8");
        for (int[] offset : EditImageView.radiusOffsets) {
            int x = 15 + offset[0];
            int y = 8 + offset[1];
            if (x >= 0 && y >= 0 && x < picture.getWidth() && y < picture.getHeight() && !picture.isEmpty(x, y)) {
                reach.add(x + "," + y);
            }
        }
        Set<String> filled = new HashSet<>();
        for (FillArea area : image.getAreaSet()) {
            assertTrue(area.x + "," + area.y, area.isRightColor());
            filled.add(area.x + "," + area.y);
        }
        // the wrong 2 is painted right; the right 3 is kept and not counted again
        assertEquals(reach, filled);
        assertEquals(image.getAreaSet().size(), filled.size());
        // The remaining count falls by the reach less one, for (14, 8), which was already right.
        // For example, 12 reachable cells lower it by 11, and the wrong (10, 8) still counts among
        // those cells.
        assertEquals(remaining - (reach.size() - 1), picture.getRemainingCount());
        assertEquals(bombs - 1, PreferenceUtils.getInt2("key_bomb_count", 2));
    }

    /**
     * The cat: number 3 is the single cell (7, 8). Once the bucket has finished it, the hint finds no
     * cell of it, and the hint's button leaves the bucket and shows the next number.
     */
    @Test
    public void aHintAfterTheBucketFinishedTheNumberLeavesTheBucketAndShowsTheNextNumber() throws Exception {
        FullActivity full = openFromLibrary(main, 0);
        EditImageView image = full.findViewById(R.id.image);
        int tips = PreferenceUtils.getInt2("key_tip_count", 2);
        // Picking 3 first means the bucket tap on (7, 8), the only cell of 3, finishes the number.
        pickColor(full, 3);
        full.findViewById(R.id.bucketViewNew).performClick();
        idle(300);
        tapCell(image, 7, 8);
        assertTrue(filledAt(image, 7, 8).isRightColor());
        assertTrue(image.isBucketMode());

        // with no cell of its number left, the hint's zoom finds nothing and stays where it is
        float scale = image.getScale();
        image.setTipNumber(3);
        assertFalse(image.zoomToTip(false));
        assertFalse(image.zoomToTip(true));
        idle(1000);
        assertEquals(scale, image.getScale(), 0f);

        // The hint button then spends one hint. It sets touch mode 0, unchecks the bucket, moves
        // the current number to 4 and zooms to the maximum scale.
        full.findViewById(R.id.tipViewNew).performClick();
        idle(1000);
        assertEquals(0, image.getTouchMode());
        assertFalse(((EditGoodsView) full.findViewById(R.id.bucketViewNew)).isChecked());
        assertEquals(4, image.getCurNumber());
        assertEquals(image.getMaxScale(), image.getScale(), 0.01f);
        assertEquals(tips - 1, PreferenceUtils.getInt2("key_tip_count", 2));
    }
}
