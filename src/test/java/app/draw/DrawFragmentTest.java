/*
 * Opens the draw screen from the create tab's draw cell and paints on it with synthetic touch
 * events. openDrawScreen taps list child 1, waits for the recorded FullActivity start and builds
 * that activity from its intent, keeping the controller in drawScreen so tearDown can destroy it
 * before it closes the main screen and stops the server. Cells are given in bitmap coordinates and
 * turned into view points with mapToView, so a tap lands on the same cell whatever the view's
 * scale. The first test checks pixels of the saved picture cell by cell; the second uses painted
 * to check which cells a fast diagonal stroke fills.
 */
package app.draw;

import static com.minovex.sandbox.Driver.createList;
import static com.minovex.sandbox.Driver.idle;
import static com.minovex.sandbox.Driver.nextStarted;
import static com.minovex.sandbox.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.create.draw.widget.DrawImageView;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.create.CreateFragmentTest;
import app.create.CreateListAdapter;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** Drawing on a new blank canvas opened from the create tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawFragmentTest {

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    /**
     * Null until openDrawScreen runs, which is why tearDown checks it.
     */
    private ActivityController<FullActivity> drawScreen;

    @After
    public void tearDown() {
        if (drawScreen != null) {
            // The draw screen is destroyed first, then the main screen, then the server.
            drawScreen.pause().stop().destroy();
        }
        CreateFragmentTest.closeApp();
        server.stop();
    }

    private static void tap(View view, PointF at) {
        // Both events share one down time and the up comes 50 ms later, well short of a long
        // press, so the pair reads as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        // A full second of idle lets the canvas apply the tap before the test reads its cells.
        idle(1000);
    }

    /** Taps the create tab's draw cell and starts the draw screen it opens; returns its intent. */
    private Intent openDrawScreen(RecyclerView list) throws Exception {
        // Child 1 is the draw cell, right after the import cell.
        list.getChildAt(1).performClick();
        // A one-element array, because a lambda cannot assign a local variable but can write into
        // an array it captures.
        Intent[] started = {null};
        // The lambda stores the intent as it checks it, so the start found on the passing poll is
        // kept.
        waitFor("the draw cell opens the draw screen", () -> (started[0] = nextStarted(FullActivity.class)) != null);
        // Robolectric only records activity starts, so the draw screen is built from the recorded
        // intent and taken through setup here.
        drawScreen = Robolectric.buildActivity(FullActivity.class, started[0]).setup();
        return started[0];
    }

    @Test(timeout = 120000)
    public void tapsPaintCellsTheEraserClearsThemAndBackSavesTheDrawingToTheCreateTab() throws Exception {
        MainActivity main = CreateFragmentTest.startCreateTab();
        RecyclerView list = createList(main);
        Intent intent = openDrawScreen(list);
        // FullActivity shows the draw screen when "fragment_tag" is "draw_image".
        assertEquals("draw_image", intent.getStringExtra("fragment_tag"));
        FullActivity activity = drawScreen.get();
        DrawImageView canvas = activity.findViewById(R.id.image);
        // The canvas has no bitmap until the blank canvas is loaded.
        waitFor("the blank canvas shows", () -> canvas.getBitmap() != null);

        // pick the palette's third color, then tap cell (3,4)
        RecyclerView palette = activity.findViewById(R.id.recyclerView);
        // Child 2 is the palette's third color; the picked color is read after the click.
        palette.getChildAt(2).performClick();
        idle(100);
        int picked = canvas.getCurColor();
        PointF cell = new PointF();
        // Bitmap point (35, 45) lies in cell (3, 4), as the asserts below show.
        canvas.mapToView(35, 45, cell);
        tap(canvas, cell);
        List<FillArea> areas = canvas.getAreaSet();
        assertEquals(1, areas.size());
        assertEquals(3, areas.get(0).x);
        assertEquals(4, areas.get(0).y);
        assertEquals(picked, areas.get(0).color);

        // the eraser clears a painted cell
        canvas.mapToView(55, 45, cell);
        // A second cell is painted, so the eraser must pick out just one.
        tap(canvas, cell);
        assertEquals(2, canvas.getAreaSet().size());
        ((CheckBox) activity.findViewById(R.id.eraserCB)).performClick();
        // The same point with the eraser on removes only that cell.
        tap(canvas, cell);
        assertEquals(1, canvas.getAreaSet().size());

        // back saves the drawing: the create tab lists it, and its picture shows the painted cell
        activity.findViewById(R.id.back).performClick();
        // The back button saves and finishes the screen; polls until it is finishing.
        waitFor("the draw screen closes once saved", activity::isFinishing);
        // The intent carried the picture as JSON in "pixel_image" from the start, so its id is
        // known before the list is read.
        PixelImage drawn = JsonUtils.fromJson(intent.getStringExtra("pixel_image"), PixelImage.class);
        List<?> shown = ((CreateListAdapter) list.getAdapter()).getDisplayList();
        // Index 2 is the first of the user's pictures, after the import and draw cells.
        assertEquals(drawn.getId(), ((PixelImage) shown.get(2)).getId());
        Bitmap saved = BitmapFactory.decodeFile(drawn.getDisplayImageLocalStorageFile().getPath());
        // w is the saved width over 40, which treats the picture as 40 cells across; for a
        // 400-pixel image w is 10, and cell (3, 4) is sampled at its middle, (35, 45).
        int w = saved.getWidth() / 40;
        assertEquals(picked, saved.getPixel(3 * w + w / 2, 4 * w + w / 2));
        // Cell (5, 4) was painted and then erased, so it is back to white.
        assertEquals(Color.WHITE, saved.getPixel(5 * w + w / 2, 4 * w + w / 2));
    }

    private static boolean painted(DrawImageView canvas, int x, int y) {
        for (FillArea area : canvas.getAreaSet()) {
            // Checks whether any area has exactly this cell.
            if (area.x == x && area.y == y) {
                return true;
            }
        }
        return false;
    }

    /** A long press, then a stroke of one move from cell (2,2) to (6,4), as a fast diagonal drag gives. */
    @Test(timeout = 120000)
    public void aFastDiagonalStrokeEndsOnTheCellTheFingerReached() throws Exception {
        MainActivity main = CreateFragmentTest.startCreateTab();
        openDrawScreen(createList(main));
        DrawImageView canvas = drawScreen.get().findViewById(R.id.image);
        waitFor("the blank canvas shows", () -> canvas.getBitmap() != null);

        PointF start = new PointF();
        PointF end = new PointF();
        canvas.mapToView(25, 25, start);
        canvas.mapToView(65, 45, end);
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start.x, start.y, 0));
        // Waits past the long-press timeout, so the press is held long before the stroke starts.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // The first move shifts only 2 points and stays in the start cell.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_MOVE, start.x + 2, start.y + 2, 0));
        // The second move jumps straight to the end cell, with no points in between.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 720, MotionEvent.ACTION_MOVE, end.x, end.y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 740, MotionEvent.ACTION_UP, end.x, end.y, 0));
        idle(1000);

        assertTrue(painted(canvas, 2, 2));
        assertTrue(painted(canvas, 6, 4));
        // Cell (6, 2), level with the start and straight above the end, must stay blank.
        assertFalse(painted(canvas, 6, 2));
    }
}
