/*
 * Runs a photo import from the create tab through to the coloring screen. The test opens the
 * import screen from the first create item and answers the gallery pick with a two-color PNG. It
 * registers a content provider under the MediaStore authority and routes the entry's streams
 * through one buffer, so the fragment can write its cropped copy and read it back. It then checks
 * the pixelated preview, the picture and palette sent by Next, the stored copy, and the palette
 * the coloring screen shows. Every activity built by hand is listed in opened so teardown can
 * destroy it.
 */
package app.importphoto;

import static com.minovex.sandbox.Driver.createList;
import static com.minovex.sandbox.Driver.idle;
import static com.minovex.sandbox.Driver.nextStarted;
import static com.minovex.sandbox.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.ui.SecondLevelActivity;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.ui.edit.widget.EditImageView;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.create.CreateFragmentTest;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** Importing a photo: the gallery through the TakePhoto stand-in, the pixelated preview, Next. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportFragmentTest {

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Permissions are granted before any screen starts, so the camera and photo actions can
        // run without a prompt.
        CreateFragmentTest.grantCameraAndPhotos();
    }

    /** The import and coloring screens the test opens, destroyed after it. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // Screens are paused, stopped and destroyed in the order they were opened, before the app
        // closes and the server stops.
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        CreateFragmentTest.closeApp();
        server.stop();
    }

    @Test(timeout = 120000)
    public void aPickedPhotoIsPixelatedAndNextOpensItForColoringWithItsPalette() throws Exception {
        MainActivity main = CreateFragmentTest.startCreateTab();
        RecyclerView list = createList(main);
        list.getChildAt(0).performClick();
        idle(100);
        // The click only records the intent, so the import screen is built and set up from it by
        // hand.
        Intent intent = nextStarted(SecondLevelActivity.class);
        ActivityController<SecondLevelActivity> importScreen = Robolectric.buildActivity(SecondLevelActivity.class, intent).setup();
        opened.add(importScreen);
        Activity activity = importScreen.get();
        idle(500);

        // the photo in the gallery: left half red, right half blue
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        // The PNG is saved in the cache; its file URI comes back later as the picker's result.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The provider is registered under the MediaStore authority, so the fragment's insert
        // returns ENTRY.
        Robolectric.buildContentProvider(MediaStand.class).create(MediaStore.AUTHORITY);
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertNotNull("the system picker is asked for an image", pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // the cropped copy goes to the new media entry the fragment made
        ContentResolver resolver = activity.getContentResolver();
        Uri entry = MediaStand.ENTRY;
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The output and input suppliers share one buffer, so whatever the fragment writes to
        // ENTRY can be read back from it.
        shadowOf(resolver).registerOutputStreamSupplier(entry, () -> written);
        shadowOf(resolver).registerInputStreamSupplier(entry, () -> new ByteArrayInputStream(written.toByteArray()));

        // Delivering the pick result starts the crop and pixelation. The preview is then awaited,
        // because it appears asynchronously.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ImageView preview = activity.findViewById(R.id.image);
        waitFor("the pixelated photo is shown", () -> preview.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // 40 blocks (the seek bar's middle) of 10 px: 400 px, red then blue, each block one color
        assertEquals(400, shown.getWidth());
        assertTrue(Color.red(shown.getPixel(5, 5)) > 200 && Color.blue(shown.getPixel(5, 5)) < 60);
        assertTrue(Color.blue(shown.getPixel(395, 5)) > 200 && Color.red(shown.getPixel(395, 5)) < 60);
        // Each 10 px block is one color: the corners of the first block match, and so do those of
        // the last.
        assertEquals(shown.getPixel(0, 0), shown.getPixel(9, 9));
        assertEquals(shown.getPixel(390, 390), shown.getPixel(399, 399));

        // Next: the preview becomes a picture to color with its palette, stored, and it opens
        shadow.clickMenuItem(R.id.next);
        // An array holds the intent because the lambda cannot assign a local variable.
        Intent[] started = {null};
        waitFor("the coloring screen opens", () -> (started[0] = nextStarted(FullActivity.class)) != null);
        Intent edit = started[0];
        assertEquals("edit_image", edit.getStringExtra("fragment_tag"));
        assertTrue(activity.isFinishing());
        // The picture travels as JSON in the intent's pixel_image extra.
        PixelImage picture = JsonUtils.fromJson(edit.getStringExtra("pixel_image"), PixelImage.class);
        assertTrue(picture.isImport());
        assertEquals(40, picture.getWidth());
        List<Integer> palette = new ArrayList<>();
        for (PixelColor color : picture.getEffectColors()) {
            palette.add(color.getLastColor());
        }
        // two colors: cell (0,0) is numbered red, cell (39,0) blue
        assertEquals(2, palette.size());
        // The image data is row-major with width 40, so index 0 is cell (0, 0) and index 39 is
        // cell (39, 0). Each value is an index into the palette.
        int left = palette.get(picture.getImageData().get(0));
        int right = palette.get(picture.getImageData().get(39));
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
        // The stored picture is read back by its id; 1600 cells are 40 by 40.
        PixelImage stored = PixelImage.createFromHttpDAOById(activity, picture.getId());
        assertNotNull("the picture is stored under its id", stored);
        assertEquals(1600, stored.getImageData().size());

        // The coloring screen is built from the same intent that Next started.
        ActivityController<FullActivity> coloringScreen = Robolectric.buildActivity(FullActivity.class, edit).setup();
        opened.add(coloringScreen);
        FullActivity coloring = coloringScreen.get();
        waitFor("the coloring screen shows the palette", () -> coloring.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) coloring.findViewById(R.id.recyclerView)).getAdapter() != null);
        RecyclerView colors = coloring.findViewById(R.id.recyclerView);
        assertEquals(2, colors.getAdapter().getItemCount());
        EditImageView canvas = coloring.findViewById(R.id.image);
        assertEquals(picture.getId(), canvas.getPixelImage().getId());
    }

    /** The device's media store, as far as the import uses it: one new entry per insert. */
    public static class MediaStand extends ContentProvider {
        static final Uri ENTRY = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ENTRY;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
