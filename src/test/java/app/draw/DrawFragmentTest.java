package app.draw;

import static app.create.CreateFragmentTest.createTab;
import static app.create.CreateFragmentTest.idle;
import static app.create.CreateFragmentTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.ui.create.draw.widget.DrawImageView;
import com.minovex.sandbox.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.create.CreateFragmentTest;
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

    @After
    public void tearDown() {
        CreateFragmentTest.closeApp();
        server.stop();
    }

    private static void tap(View view, PointF at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle(1000);
    }

    @Test(timeout = 120000)
    public void tapsPaintCellsInThePickedColorAndTheEraserClearsThem() throws Exception {
        MainActivity main = CreateFragmentTest.startCreateTab();
        RecyclerView list = createTab(main).getView().findViewById(R.id.recyclerView);
        list.getChildAt(1).performClick();
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            Thread.sleep(10);
            idle(10);
            intent = nextStarted(FullActivity.class);
        }
        assertNotNull("the draw cell opens the draw screen", intent);
        assertEquals("draw_image", intent.getStringExtra("fragment_tag"));

        FullActivity activity = Robolectric.buildActivity(FullActivity.class, intent).setup().get();
        DrawImageView canvas = activity.findViewById(R.id.image);
        for (int i = 0; i < 300 && canvas.getBitmap() == null; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertNotNull("the blank canvas shows", canvas.getBitmap());

        // pick the palette's third color, then tap cell (3,4)
        RecyclerView palette = activity.findViewById(R.id.recyclerView);
        palette.getChildAt(2).performClick();
        idle(100);
        int picked = canvas.getCurColor();
        PointF cell = new PointF();
        canvas.mapToView(35, 45, cell);
        tap(canvas, cell);
        List<FillArea> areas = canvas.getAreaSet();
        assertEquals(1, areas.size());
        assertEquals(3, areas.get(0).x);
        assertEquals(4, areas.get(0).y);
        assertEquals(picked, areas.get(0).color);

        // the eraser clears a painted cell
        canvas.mapToView(55, 45, cell);
        tap(canvas, cell);
        assertEquals(2, canvas.getAreaSet().size());
        ((CheckBox) activity.findViewById(R.id.eraserCB)).performClick();
        tap(canvas, cell);
        assertEquals(1, canvas.getAreaSet().size());

        // Saving (back or next) is not run here: DrawFragment.saveAndExit -> BitmapRenderer.render
        // -> BitmapFactory.decodeFile of the saved file needs --add-opens java.base/java.io in
        // Robolectric's JVM, which the surefire argLine does not give.
    }
}
