/*
 * Drives one picture from its last colored cell to the end of its finish screen. It colors library
 * picture 2 through EditImageFragmentTest's helpers and opens FullActivity with the intent the
 * last cell started. It then waits for the rank text and the replay, and tries save, share and
 * publish in turn. setUp registers a media ContentProvider and ties its insert URI to
 * galleryBytes, so the saved image can be checked byte by byte. GameServerStub serves the app's
 * server calls, and publishedImages() reports what a publish reached.
 */
package com.minovex.sandbox.ui.share;

import static app.reward.EditImageFragmentTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.Screens;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.core2.ShareUploader;
import app.reward.EditImageFragmentTest;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The finish screen a colored picture leads to, opened by coloring a library picture to its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishShareFragmentTest {
    /**
     * The one URI the media provider's insert hands back, whatever it is asked.
     * registerOutputStream binds this URI to galleryBytes, so every gallery write lands in that
     * buffer.
     */
    private static final Uri SAVED = Uri.parse("content://media/external/images/media/1");

    private final GameServerStub server = new GameServerStub();
    /**
     * Display names in insert order: index 0 is the first image saved during the test.
     */
    private final List<String> galleryNames = new ArrayList<>();
    private final ByteArrayOutputStream galleryBytes = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Robolectric's own media store throws on deleting a name it does not hold, which a device
        // answers with 0 rows: this one takes the gallery's rows instead
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri uri) { return null; }
            // Only the display name is kept; other ContentValues are dropped and the URI is always
            // SAVED.
            @Override public Uri insert(Uri uri, ContentValues values) {
                galleryNames.add(values.getAsString("_display_name"));
                return SAVED;
            }
            // Nothing is ever stored, so every delete reports 0 rows, as a device does for a name
            // it does not hold.
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // Must come after the provider is registered and before the save: openOutputStream on
        // SAVED then returns galleryBytes instead of a real file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(SAVED, galleryBytes);
        // Granted up front so the save path never stops to ask for storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Both save and share first open a popup; the 300 ms idle lets it appear before the latest
     * popup window is read. Its iv_download_pic entry is then clicked to choose the picture.
     */
    private static void choosePicture(View button) {
        button.performClick();
        idle(300);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_download_pic).performClick();
    }

    @Test
    public void theFinishedPictureIsReplayedSavedSharedPublishedAndLeftMarkedFinished() throws Exception {
        // startApp, then library picture 2, then every cell filled; the result is the intent the
        // finished edit started.
        Intent next = EditImageFragmentTest.colorWholePicture(
                EditImageFragmentTest.openFromLibrary(EditImageFragmentTest.startApp(), 2));
        // the last cell saves the work and starts the finish screen
        assertEquals("share_2", next.getStringExtra("fragment_tag"));
        assertTrue(next.getBooleanExtra("fromEdit", false));
        // setup() runs create, start and resume, so the fragment named by fragment_tag is attached
        // before the wait below.
        FullActivity full = Robolectric.buildActivity(FullActivity.class, next).setup().get();
        // Polls until both hold: the first text on screen is the rank line, and the replay view
        // has finished exporting and stopped drawing.
        Driver.waitFor("the rank shows and the replay draws the picture to its end", () -> {
            PixelFinishReplayView shown = full.findViewById(R.id.pixel_finish_replay_view);
            List<String> texts = Screens.texts(full.getWindow().getDecorView());
            return !texts.isEmpty() && texts.get(0).startsWith("You are No.")
                    && shown != null && shown.isExportFinished() && !shown.isDrawing();
        });
        // The finished picture travels as JSON in the pixel_image extra; its id is checked at the
        // end.
        PixelImage picture = JsonUtils.fromJson(next.getStringExtra("pixel_image"), PixelImage.class);
        assertTrue(full.getSupportFragmentManager().getFragments().get(0) instanceof FinishShareFragment);
        assertTrue(Screens.texts(full.getWindow().getDecorView()).get(0).startsWith("You are No. 1 today!"));
        // the replay drew the picture to its end; MediaCodec has no encoder here, so no video file
        PixelFinishReplayView replay = full.findViewById(R.id.pixel_finish_replay_view);
        assertTrue(replay.isExportFinished());
        assertFalse(replay.isDrawing());
        assertFalse(replay.getExportVideoFile().exists());

        // save: the finished picture goes to the gallery as a PNG
        choosePicture(full.findViewById(R.id.iv_save));
        Driver.waitFor("the picture is written to the gallery", () -> galleryBytes.size() > 0);
        assertTrue(galleryNames.get(0).endsWith(".png"));
        // 0x89 followed by 'P' begins the PNG signature, so the bytes are a PNG and not only named
        // like one.
        assertEquals((byte) 0x89, galleryBytes.toByteArray()[0]);
        assertEquals('P', galleryBytes.toByteArray()[1]);

        // share: the system chooser gets the picture
        choosePicture(full.findViewById(R.id.iv_share));
        Intent chooser;
        // getNextStartedActivity takes started intents off a queue in order, so the loop discards
        // earlier ones until the chooser turns up.
        do { // other screens (an achievement claimed) may have started before it
            chooser = shadowOf(full).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // publish (offered on this screen for drawn pictures): uploaded, then published on the server
        ShareUploader.shareImage(picture, "DaVinci", null);
        Driver.waitFor("the server publishes the picture", () -> !server.publishedImages().isEmpty());
        assertEquals(1, server.publishedImages().size());

        // Back from the finish screen; 500 ms of idle lets the finish and its bookkeeping run.
        full.onBackPressed();
        idle(500);
        assertTrue(full.isFinishing());
        // The id in getFullFillIdList marks the picture as finished in local data.
        assertTrue(LocalPixelDataManager.getInstance().getData().getFullFillIdList().contains(picture.getId()));
    }
}
