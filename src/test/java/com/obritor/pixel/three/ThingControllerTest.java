/*
 * Tests ThingController, which owns the bomb and bucket on the 3D screen. It tracks which tool is
 * picked and keeps their stock counts in preferences under key_bomb_count and key_bucket_count.
 * The renderer is replaced by a ThingListener that logs each call into calls. Its pickBean always
 * returns the same ColorRegion, so the test can check that putting a tool away hands back exactly
 * that color. When a tool's stock is zero, picking or using it opens an unlock dialog whose
 * picture names the tool.
 */
package com.obritor.pixel.three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.coloring.palette.ColorRegion;
import app.create.CreateFragmentTest;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The bomb and bucket on the 3D screen: picking them and their stock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThingControllerTest {

    private final GameServerStub server = new GameServerStub();
    /** What the renderer side is told, in order. */
    private final List<String> calls = new ArrayList<>();
    /**
     * The color the listener reports as picked; applyBean asserts it gets this very instance back.
     */
    private final ColorRegion current = new ColorRegion(0xFFFF0000, 1);

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Built for an activity already open from Pixel3DActivityTest.open(); bind() must follow
     * construction so mode changes reach the recording listener.
     */
    private ThingController controller(Pixel3DActivity activity) {
        ThingController things = new ThingController(activity, "page",
                JsonUtils.fromJson("{\"id\":\"asset_aixin\",\"paintType\":6}", PixelImage.class));
        // the renderer side: here only recorded, it runs on the GL thread in the app
        things.bind(new ThingController.ThingListener() {
            @Override
            public void applyBean(ColorRegion region) {
                assertSame(current, region);
                calls.add("apply");
            }

            @Override
            public ColorRegion pickBean() {
                return current;
            }

            @Override
            public void setThingMode(int mode) {
                calls.add("mode" + mode);
            }
        });

        return things;
    }

    @Test
    public void anEmptyToolOffersAVideoForThatTool() throws Exception {
        Pixel3DActivity activity = Pixel3DActivityTest.open();
        ThingController things = controller(activity);
        // Both stocks emptied so either tool leads to the offer instead of being picked.
        PreferenceUtils.putInt2("key_bomb_count", 0);
        PreferenceUtils.putInt2("key_bucket_count", 0);

        // tapping the empty bomb, with no video ready: the unlock dialog offers one for bombs
        activity.binding.goodsViewPrimary.performClick();
        // Runs the main looper so the dialog started by the click is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        CreateFragmentTest.assertShowsPicture(offer, R.drawable.ic_alert_image_bomb);
        offer.dismiss();

        // filling with the empty bucket is refused, and the offer is for buckets
        assertFalse(things.useThing(NCallback.NATIVE_CB_FLAG_THING_BUCKET));
        shadowOf(Looper.getMainLooper()).idle();
        // A new dialog instance rather than the bomb offer shown again, and its picture is the
        // bucket's.
        assertNotSame(offer, ShadowDialog.getLatestDialog());
        CreateFragmentTest.assertShowsPicture(ShadowDialog.getLatestDialog(), R.drawable.ic_alert_image_bucket);
        assertEquals(NCallback.NATIVE_CB_FLAG_THING_NONE, things.getMode());
    }

    @Test
    public void toolsArePickedByTappingAndEachFillSpendsOneOfTheirStock() throws Exception {
        Pixel3DActivity activity = Pixel3DActivityTest.open();
        ThingController things = controller(activity);

        activity.binding.goodsViewPrimary.performClick();
        assertEquals(NCallback.NATIVE_CB_FLAG_THING_BOMB, things.getMode());
        assertTrue(activity.binding.goodsViewPrimary.isChecked());
        activity.binding.goodsViewSecondary.performClick();
        assertEquals(NCallback.NATIVE_CB_FLAG_THING_BUCKET, things.getMode());
        assertFalse(activity.binding.goodsViewPrimary.isChecked());
        assertTrue(activity.binding.goodsViewSecondary.isChecked());
        // tapping the chosen tool again puts it away and gives the color picked before back
        activity.binding.goodsViewSecondary.performClick();
        assertEquals(NCallback.NATIVE_CB_FLAG_THING_NONE, things.getMode());
        assertFalse(activity.binding.goodsViewSecondary.isChecked());
        // One mode change per tap, three in all. Then a single apply hands back the color pickBean
        // gave before any tool was chosen.
        assertEquals("[mode1, mode2, mode3, apply]", calls.toString());

        // filling with the bomb: two in stock at first, each use takes one
        assertTrue(things.useThing(NCallback.NATIVE_CB_FLAG_THING_BOMB));
        things.consumeThing(NCallback.NATIVE_CB_FLAG_THING_BOMB);
        things.consumeThing(NCallback.NATIVE_CB_FLAG_THING_BOMB);
        // The getter's default is 2, so reading 0 proves both consumes were written. The bucket
        // still reads 2 because it was never touched.
        assertEquals(0, PreferenceUtils.getInt2("key_bomb_count", 2));
        assertEquals(2, PreferenceUtils.getInt2("key_bucket_count", 2));
    }
}
