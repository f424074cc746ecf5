/*
 * Opens the 3D coloring screen three ways: from the library's 3D tab, for every bundled model in
 * the local_3d group, and through launch() from the splash screen. There is no GL context, so the
 * test checks the screen's views, model files and fields rather than anything drawn. open() puts a
 * model file on disk before launching, so the screen finds one. start() builds the activity from
 * whatever intent launch() queued. ThingControllerTest also uses open().
 */
package com.obritor.pixel.three;

import static com.minovex.sandbox.Driver.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.graphics.AssetPaths;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The 3D screen without a GL context: the native renderer's calls answer nothing under
 * Robolectric, and work queued for the GL thread (glView.queueEvent) never runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Pixel3DActivityTest {

    /**
     * Started before and stopped after each test, so every test begins with its own server.
     */
    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A 3D picture whose model is on disk, opened as the library opens it. */
    static Pixel3DActivity open() throws Exception {
        // Only id, paintType and isFree are set; everything else in PixelImage keeps its JSON
        // default.
        PixelImage image = JsonUtils.fromJson("{\"id\":\"asset_aixin\",\"paintType\":6,\"isFree\":true}", PixelImage.class);
        File model = image.getInitImageLocalStorageFile();
        // A fresh app may lack the model's folder, so it is created first. The boolean result is
        // ignored because the folder may already exist.
        model.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(model)) {
            // Four bytes: only the PLY header keyword, enough for the file to exist and be
            // non-empty.
            out.write("ply\n".getBytes());
        }
        Activity splash = Driver.startSplash().get();
        // launch() drops taps within 500 ms of the last launch, on Robolectric's clock here
        idle(1000);
        // launch() only queues an intent on the splash activity; nextStarted fetches it so start()
        // can build the activity.
        Pixel3DActivity.launch(splash, image, false, "lib", null, false);
        return start(Driver.nextStarted(Pixel3DActivity.class));
    }

    /** The 3D screen started with the intent. */
    private static Pixel3DActivity start(Intent intent) {
        // setup() drives create, start and resume. The 500 ms idle then runs the work those steps
        // posted to the main looper.
        Pixel3DActivity activity = Robolectric.buildActivity(Pixel3DActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    @Test
    public void theLibrarys3DPageListsItsPictureAndATapOpensItWithItsBundledModel() throws Exception {
        MainActivity main = Driver.startMain().get();
        Driver.tapTab(main, 0);
        RecyclerView grid = Driver.tapCategory(main, "3D");
        // With the default config the 3D category holds exactly one picture.
        assertEquals(1, grid.getChildCount());
        // Grid cells carry their PixelImage under the R.id.pixel_image tag, so the test reads the
        // bound model without parsing views.
        PixelImage shown = (PixelImage) grid.getChildAt(0).getTag(R.id.pixel_image);
        assertEquals("asset_aixin", shown.getId());
        assertTrue(shown.is3D());

        grid.getChildAt(0).performClick();
        Intent intent = Driver.nextStarted(Pixel3DActivity.class);
        assertNotNull("the tap opens the 3D screen", intent);
        assertTrue(intent.getStringExtra("pixelImage").contains("\"id\":\"asset_aixin\""));
        Pixel3DActivity activity = start(intent);
        assertFalse(activity.isFinishing());
        // the picture's model, copied from the app's assets, is on disk: no download, the GL view is set up
        byte[] model = Files.readAllBytes(shown.getInitImageLocalStorageFile().toPath());
        try (InputStream bundled = activity.getAssets().open("ply/aixin.ply")) {
            assertArrayEquals(bundled.readAllBytes(), model);
        }
        // Loading view gone, GL view visible and a renderer present: the screen got past loading
        // without waiting for a download.
        assertEquals(View.GONE, activity.binding.loadingView.getVisibility());
        assertEquals(View.VISIBLE, activity.glView.getVisibility());
        assertNotNull(activity.renderer);
    }

    @Test
    public void inTheLocal3dGroupEachScheduled3DPictureOpensWithItsBundledModel() throws Exception {
        // The server's AB answer and the manager's in-memory state both say local_3d, so the group
        // holds whether or not the app refetches the config.
        server.setAbConfig("{\"versionCode\":5,\"params\":{\"local_3d\":true},\"experiments\":[]}");
        BitColorABTestManager.getInstance().update(null, Map.of("local_3d", true));
        MainActivity main = Driver.startMain().get();
        Driver.tapTab(main, 0);
        RecyclerView grid = Driver.tapCategory(main, "3D");
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Scrolling first makes the RecyclerView bind position i;
            // findViewHolderForAdapterPosition returns null for a position that has no bound view.
            grid.scrollToPosition(i);
            idle(100);
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            PixelImage shown = (PixelImage) cell.getTag(R.id.pixel_image);
            // Cells without a bundled model are skipped. So is a repeated id, because Set.add
            // returns false for one already present.
            if (!AssetPaths.plyPathsById.containsKey(shown.getId()) || !opened.add(shown.getId())) {
                continue;
            }
            // Waits out launch()'s 500 ms tap guard from the previous open, so this click is not
            // dropped.
            idle(1000);
            cell.performClick();
            Pixel3DActivity activity = start(Driver.nextStarted(Pixel3DActivity.class));
            assertFalse(shown.getId(), activity.isFinishing());
            // A non-empty model file shows the bundled model was put on disk for this id.
            assertTrue(shown.getId(), shown.getInitImageLocalStorageFile().length() > 0);
        }
        // Equality with the key set means every bundled model appeared in the grid and opened
        // exactly once.
        assertEquals(AssetPaths.plyPathsById.keySet(), opened);
    }

    @Test
    public void thePictureOpensAndItsFinishedLayoutShowsTheBackAndActionButtons() throws Exception {
        Pixel3DActivity activity = open();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.glView.getVisibility());
        assertEquals(View.GONE, activity.binding.loadingView.getVisibility());
        assertNotNull(activity.renderer);
        assertNotNull(activity.touchController);

        // a finished picture: the back layout, then the share and download row
        new ShowBackButtonTask(activity, 400f).run();
        idle(500);
        Driver.drain();
        idle(100);
        assertEquals(View.VISIBLE, activity.binding.frameLayout.getVisibility());
        assertEquals(View.GONE, activity.binding.rootLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.imageView.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.bottomLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.titleText.getVisibility());
        assertTrue(activity.binding.titleText.getText().length() > 0);

        // nothing was colored, so back leaves at once
        activity.binding.imageView.performClick();
        assertTrue(activity.isFinishing());
    }
}
