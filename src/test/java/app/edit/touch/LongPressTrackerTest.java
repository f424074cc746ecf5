/*
 * Drives the coloring screen's long-press brush on the cat with dispatched touch events, then
 * checks which cells fill, the combo counter, the long-press guide and the guide levels the
 * tracker stores. Each screen test starts the local game server and sets an A/B config that puts
 * the app in the long-press feedback group. It then starts the app, opens the first library
 * picture and turns cell positions into view positions with event(). Every stroke waits 600 ms
 * after ACTION_DOWN so the long click fires before the first ACTION_MOVE. The last test drives the
 * tracker directly and reads the stored level from preferences.
 */
package app.edit.touch;

import static app.reward.EditImageFragmentTest.*;
import static org.junit.Assert.*;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.minovex.sandbox.utils.base.PreferenceUtils;

import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.ui.edit.widget.EditImageView;
import com.minovex.sandbox.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The long-press brush and what the tracker counts. Works on the cat (the first picture of
 * "Animals"), on rows of number 1 that the coloring screen's own test does not touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongPressTrackerTest {
    /**
     * Started before and stopped after each test, so each run gets its own server.
     */
    private final GameServerStub server = new GameServerStub();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The A/B config is set before startApp so the app already has the long-press feedback
        // group when it starts.
        server.start();
        // the combo counter shows only in the long-press feedback group
        server.setAbConfig("{\"versionCode\":5,\"params\":{\"long_press_feedback\":true},\"experiments\":[]}");
        main = startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a one-pointer event at the center of column cx and at height cy, both counted in
     * cells. Because cy is used as given, 4.5f lies mid-row and 7.1f lies just below the row's top
     * edge. With a background side length s, cx = 2 and cy = 4.5 give the picture point (2.5s,
     * 4.5s), which the view maps to screen coordinates. All events of one stroke must share the
     * same down time.
     */
    private static MotionEvent event(long down, int action, EditImageView view, int cx, float cy) {
        int side = view.getPixelImage().getBackgroundSideLength();
        PointF p = new PointF();
        view.mapToView((cx + 0.5f) * side, cy * side, p);
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
    }

    /**
     * Linear scan of the view's area set. Null means no area exists for the cell, which these
     * tests read as a cell that was never filled.
     */
    private static FillArea areaAt(EditImageView view, int x, int y) {
        for (FillArea area : view.getAreaSet()) {
            if (area.x == x && area.y == y) {
                return area;
            }
        }
        return null;
    }

    /** The cat's row 4 holds number 1 from x = 2 to 12. */
    @Test
    public void aLongPressThenADragFillsTheCellsItCrossesAndCountsTheCombo() throws Exception {
        // Library index 0 is the cat.
        FullActivity full = openFromLibrary(main, 0);
        EditImageView image = full.findViewById(R.id.image);
        View combo = full.findViewById(R.id.comb_anim_view);
        assertEquals(View.GONE, combo.getVisibility());
        assertEquals(1, image.getCurNumber());

        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, image, 2, 4.5f));
        idle(600); // the view's long click: the brush fills the pressed cell at once
        assertTrue(areaAt(image, 2, 4).isRightColor());
        // Moves step one column at a time from x = 3 to 12, so every cell of the row gets its own
        // event.
        for (int x = 3; x <= 12; x++) {
            image.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, image, x, 4.5f));
        }
        for (int x = 2; x <= 12; x++) {
            assertTrue(areaAt(image, x, 4).isRightColor());
        }
        // The rows above and below stay without areas, so the brush fills only the row under the
        // finger.
        assertNull(areaAt(image, 2, 3));
        assertNull(areaAt(image, 2, 5));
        // eleven cells filled in one stroke
        assertEquals(View.VISIBLE, combo.getVisibility());
        assertEquals("x11", ((TextView) combo.findViewById(R.id.comb_text)).getText().toString());

        // The combo stays visible until the stroke ends; the fade starts only after this up event.
        image.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, image, 12, 4.5f));
        idle(1000); // it fades out
        assertEquals(View.GONE, combo.getVisibility());
    }

    /** A long-press stroke along the row at height y (in cells) from x = 2 to 12. */
    private static void stroke(EditImageView image, float y) {
        // One down time for every event makes them a single gesture.
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, image, 2, y));
        idle(600);
        for (int x = 3; x <= 12; x++) {
            image.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, image, x, y));
        }
        image.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, image, 12, y));
        idle(1000);
    }

    /** The cat's rows 6 and 7 hold number 1 from x = 2 to 12 but for x = 4, 5, 9 and 10. */
    @Test
    public void aStrokeMarksOtherNumbersWrongOnlyWhereItCrossesTheirMiddle() throws Exception {
        EditImageView image = openFromLibrary(main, 0).findViewById(R.id.image);
        // The first stroke runs through the middle of row 6; the second only grazes row 7.
        stroke(image, 6.5f);
        stroke(image, 7.1f); // along the top edge of row 7
        for (int x = 2; x <= 12; x++) {
            // On row 6 these cells get an area that is not right, because the stroke crossed their
            // middle. On row 7 they get no area, while the number 1 cells fill on both rows.
            boolean other = x == 4 || x == 5 || x == 9 || x == 10;
            assertEquals(!other, areaAt(image, x, 6).isRightColor());
            if (other) {
                assertNull(areaAt(image, x, 7));
            } else {
                assertTrue(areaAt(image, x, 7).isRightColor());
            }
        }
    }

    /**
     * A stroke that has left its start cell on both axes, then a fast move along the cat's row 5
     * (number 1 from x = 2 to 12): the cells it fills stay on that row.
     */
    @Test
    public void aFastMoveAlongARowFillsThatRowAndNoCellsBelowIt() throws Exception {
        EditImageView image = openFromLibrary(main, 0).findViewById(R.id.image);
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, image, 2, 4.5f));
        idle(600);
        // This move goes one cell right and one cell down, so the finger leaves the start cell on
        // both axes. The next move jumps eight columns at almost the same height. The cells in
        // between must therefore come from the row the finger moves along, not from the diagonal
        // of the first move.
        image.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, image, 3, 5.5f));
        image.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, image, 11, 5.6f));
        image.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, image, 11, 5.6f));
        idle(1000);
        for (int x = 3; x <= 11; x++) {
            assertTrue(areaAt(image, x, 5).isRightColor());
        }
        // cells of number 1 on the diagonal below the row
        assertNull(areaAt(image, 8, 10));
        assertNull(areaAt(image, 9, 11));
        assertNull(areaAt(image, 10, 12));
    }

    /** The cat's row 13 holds number 1 from x = 2 to 12. */
    @Test
    public void tenSingleFillsShowTheLongPressGuide() throws Exception {
        FullActivity full = openFromLibrary(main, 0);
        EditImageView image = full.findViewById(R.id.image);
        View guide = full.findViewById(R.id.frame_longguide);
        tapCell(image, 2, 13); // the first tap only asks for the zoom
        // These taps fill nine cells, x = 2 to 10. With the repeated tap not counted, the guide
        // stays hidden until the tenth fill at x = 11.
        for (int x = 2; x <= 10; x++) {
            tapCell(image, x, 13);
        }
        tapCell(image, 10, 13); // a cell already filled does not count
        assertEquals(View.GONE, guide.getVisibility());
        tapCell(image, 11, 13);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The stored trigger count becomes 1 when the guide first shows.
        assertEquals(1, PreferenceUtils.getInt2("skey_longclick_trigger_count", 0));
        idle(4200); // its close button comes after the first round of the animation
        full.findViewById(R.id.close_longguide).performClick();
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void theGuideLevelsCountFillsAndShortStrokesAndAStrokeResetsTheCount() {
        List<Integer> levels = new ArrayList<>();
        // Each new guide level reaches the callback and is added to levels; the second argument is
        // null.
        LongPressTracker tracker = LongPressTracker.create(levels::add, null);
        // Nine fills, one short of the ten that report level 1.
        for (int i = 0; i < 9; i++) {
            tracker.onAction();
        }
        // a stroke that filled more than one cell starts the count again
        tracker.onMove(true);
        tracker.onMove(true);
        tracker.onTouchEnd();
        tracker.reset();
        // Eight fills plus the short long press that follows make nine counted actions.
        for (int i = 0; i < 8; i++) {
            tracker.onAction();
        }
        // a long press that filled at most one cell counts as one
        tracker.onMove(true);
        tracker.onMove(false);
        tracker.onTouchEnd();
        // Nothing is reported at nine; the next single fill makes ten and reports level 1.
        assertTrue(levels.isEmpty());
        tracker.onAction();
        assertEquals(List.of(1), levels);
        assertEquals(1, PreferenceUtils.getInt2("skey_longclick_trigger_count", 0));

        // the level is stored: a new screen's tracker needs 30 more for level 2, the last
        tracker = LongPressTracker.create(levels::add, null);
        for (int i = 0; i < 29; i++) {
            tracker.onAction();
        }
        assertEquals(List.of(1), levels);
        tracker.onAction();
        assertEquals(List.of(1, 2), levels);
        // Forty more fills report nothing and leave the stored count at 2, because no level
        // follows level 2.
        for (int i = 0; i < 40; i++) {
            tracker.onAction();
            tracker.onTouchEnd();
        }
        assertEquals(List.of(1, 2), levels);
        assertEquals(2, PreferenceUtils.getInt2("skey_longclick_trigger_count", 0));
    }
}
