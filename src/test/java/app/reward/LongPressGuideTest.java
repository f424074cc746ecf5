/*
 * Robolectric tests of the coloring screen's one-time guides. Each guide is switched on by its own
 * A/B key. openCatWith sets the key both in the GameServerStub's A/B reply and in the A/B manager.
 * It then launches the app through EditImageFragmentTest.startApp and opens the cat with
 * openFromLibrary. fingers walks the window's view tree to count the finger animations.
 * pickOtherColor changes the selected color by tapping any laid-out palette entry whose number
 * differs from the current one. The static import brings in the helpers of EditImageFragmentTest,
 * such as idle.
 */
package app.reward;

import static app.reward.EditImageFragmentTest.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.effect.ColorEffectsManager;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.ui.edit.widget.EditImageView;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The coloring screen's guides: the finger that shows the long press after the first tap's
 * zoom, the double-click banner and the color-effect guide. Each is on for its A/B group only.
 * They color nothing: the cat (the first picture of "Animals") is opened and only tapped once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongPressGuideTest {
    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the cat with the given A/B value on, as fetched from the server and kept from a last launch. */
    private FullActivity openCatWith(String abKey) throws Exception {
        // The app starts only after both A/B sources hold the key, which is why startApp is called
        // here and not in setUp.
        server.setAbConfig("{\"versionCode\":5,\"params\":{\"" + abKey + "\":true},\"experiments\":[]}");
        BitColorABTestManager.getInstance().update(null, Map.of(abKey, true));
        return openFromLibrary(startApp(), 0);
    }

    private static int fingers(View view) {
        if (view instanceof LottieAnimationView) {
            // Only a Lottie view without an id counts as the finger. Lottie views with ids are not
            // counted, and the walk does not go into a Lottie view.
            return view.getId() == View.NO_ID ? 1 : 0;
        }
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += fingers(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    private static void pickOtherColor(FullActivity full) {
        RecyclerView palette = full.findViewById(R.id.bottomLayout).findViewById(R.id.recyclerView);
        int cur = ((EditImageView) full.findViewById(R.id.image)).getCurNumber();
        for (int i = 0; i < palette.getChildCount(); i++) {
            // The first laid-out entry with a different number. It fails if every visible entry
            // has the current number.
            if (((PixelColor) palette.getChildAt(i).getTag()).getTipNumber() != cur) {
                palette.getChildAt(i).performClick();
                return;
            }
        }
        fail("one color only");
    }

    @Test
    public void theFirstTapZoomsInThenTheFingerShowsTheLongPressUntilTheColorChanges() throws Exception {
        FullActivity full = openCatWith("show_zoom_long_guide");
        EditImageView image = full.findViewById(R.id.image);
        View root = full.getWindow().getDecorView();
        assertEquals(0, fingers(root));
        PointF p = new PointF();
        int side = image.getPixelImage().getBackgroundSideLength();
        // (6.5, 4.5) side lengths is the centre of cell (6, 4).
        image.mapToView(6.5f * side, 4.5f * side, p); // a cell of number 1
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // idling while the finger plays runs its frames to their end (6 s), so the looper is
        // stepped until the finger is there
        for (int i = 0; i < 1000 && fingers(root) == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, fingers(root));
        // The first tap zooms to 60 % of the maximum scale. With a maximum of 10, the scale would
        // be 6.
        assertEquals(image.getMaxScale() * 0.6f, image.getScale(), 0.01f);
        assertTrue(image.getAreaSet().isEmpty());
        assertTrue(PreferenceUtils.getBoolean2("key_showed_zoom_guide", false));

        pickOtherColor(full);
        // The color change removes the finger at once, with no idle in between.
        assertEquals(0, fingers(root));
        // the double-click banner is for its own A/B group only
        idle(500);
        assertEquals(View.GONE, full.findViewById(R.id.view_double_click_point).getVisibility());
    }

    @Test
    public void theDoubleClickBannerShowsOnTheFirstColorChangeOnly() throws Exception {
        FullActivity full = openCatWith("double_clk_guide");
        View banner = full.findViewById(R.id.view_double_click_point);
        assertEquals(View.GONE, banner.getVisibility());
        pickOtherColor(full);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Five seconds is long enough for the banner to hide itself.
        idle(5000); // it hides itself
        assertEquals(View.GONE, banner.getVisibility());
        pickOtherColor(full);
        idle(500);
        assertEquals(View.GONE, banner.getVisibility());
        // Once the banner has shown, its stored flag turns false. That is why the second change
        // shows nothing.
        assertFalse(PreferenceUtils.getBoolean2("key_show_double_click_guide", true));
    }

    @Test
    public void theColorEffectGuideShowsOnceAnEffectUnlocks() throws Exception {
        // the bubble effect unlocks on the second day the app is opened
        PreferenceUtils.putInt2("key_open_app_days", 1);
        PreferenceUtils.putString2("key_last_open_date", "yesterday");
        FullActivity full = openCatWith("show_color_effect");
        View guide = full.findViewById(R.id.view_color_effect_guide);
        assertEquals(View.VISIBLE, full.findViewById(R.id.effect).getVisibility());
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The guide's flag is already false while the guide is showing.
        assertFalse(ColorEffectsManager.getInstance().isShowGuide()); // once only
        // After seven seconds the guide has hidden itself.
        idle(7000);
        assertEquals(View.GONE, guide.getVisibility());
    }
}
