/*
 * Drives the main screen under Robolectric to the create tab and checks its list and its import
 * gate, with a local game server started before and stopped after each test. startCreateTab keeps
 * the running controller in a static field, so closeApp must run in tearDown before another test
 * starts a new main screen. Other test classes call these static helpers too, including
 * grantCameraAndPhotos and assertShowsPicture. The import test works through the shared
 * "key_import_count" preference: it sets one import, spends it through an import-done event, and
 * then expects the unlock dialog instead of the import screen.
 */
package app.create;

import static com.minovex.sandbox.Driver.idle;
import static com.minovex.sandbox.Driver.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.event.ImportDoneEvent;
import com.minovex.sandbox.common.ui.SecondLevelActivity;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.graphics.Bitmap;

import java.util.Arrays;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The create tab: the user's own pictures, and the import cell with its count. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateFragmentTest {

    /**
     * JUnit builds a new test object for each test, so each test gets its own server instance.
     */
    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Granted again in every test, since Robolectric gives each test a fresh application.
        grantCameraAndPhotos();
    }

    /** The user has allowed the camera and photos, which importing asks for first. */
    public static void grantCameraAndPhotos() {
        // Grants both the newer media permission and the older storage pair, so the grant holds on
        // whichever API level Robolectric emulates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Runs before the server stops and after every test, because a main screen left alive
        // stays on the shared bus and would take imports in later tests.
        closeApp();
        server.stop();
    }

    /**
     * Static so the static helpers, which other test classes use, can hand the controller to
     * closeApp; it is null while no main screen is open.
     */
    private static ActivityController<MainActivity> running;

    /** Destroys the main screen, so its fragments leave the process-wide event bus. */
    public static void closeApp() {
        if (running != null) {
            // Takes the activity through pause, stop and destroy in that order; clearing the field
            // makes a second call do nothing.
            running.pause().stop().destroy();
            running = null;
        }
    }

    /** The program from its launcher to the create tab, tapped on the bottom bar. */
    public static MainActivity startCreateTab() {
        running = Driver.startMain();
        MainActivity activity = running.get();
        // Tab indices count from zero, so 2 is the third tab on the bottom bar.
        Driver.tapTab(activity, 2);
        return activity;
    }

    @Test
    public void theImportAndDrawCellsComeFirstThenTheUsersOwnPictures() {
        MainActivity activity = startCreateTab();
        RecyclerView list = Driver.createList(activity);
        CreateListAdapter adapter = (CreateListAdapter) list.getAdapter();
        // Counted before any drawing is saved: the two fixed cells plus any pictures already
        // stored.
        int before = adapter.getItemCount();
        assertTrue("the import and draw cells", before >= 2);
        // the import cell shows the imports left to a user without VIP
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.goodsCountTV).getVisibility());

        // a drawing is saved, as the draw screen saves it
        Bitmap white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Builds the picture from the 4 by 4 bitmap and a two-color palette, the way the draw
        // screen builds one.
        PixelImage drawn = PixelImage.createFromDraw(white, Arrays.asList(0xFF000000, 0xFFE53935));
        // The test saves only through the shared data manager and never touches the adapter, so
        // the new row proves the tab reacts to the save.
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(drawn, null);
        // Gives the tab time to pick up the saved picture before the count is read.
        idle(100);
        assertEquals(before + 1, adapter.getItemCount());
        // Position 2 comes right after the import cell at 0 and the draw cell at 1, so the new
        // drawing is the first of the user's pictures.
        assertEquals(drawn.getId(), ((PixelImage) adapter.getDisplayList().get(2)).getId());
    }

    @Test
    public void importingIsOpenWhileImportsAreLeftAndEachFinishedImportTakesOne() {
        MainActivity activity = startCreateTab();
        RecyclerView list = Driver.createList(activity);
        // One import left, set after the tab is open and before the tap, so the first tap gets
        // past the gate.
        PreferenceUtils.putInt("key_import_count", 1);
        // Child 0 is the import cell.
        list.getChildAt(0).performClick();
        idle(100);
        // nextStarted returns the next recorded start of that activity class; the "fragment_tag"
        // extra picks the screen the second-level activity shows.
        Intent intent = nextStarted(SecondLevelActivity.class);
        assertNotNull("the import screen opens", intent);
        assertEquals("import", intent.getStringExtra("fragment_tag"));

        // the finished import's event, as the bus hands it to the tab (main screens other tests
        // leave behind would take one each from the shared count)
        Driver.fragment(activity, CreateFragment.class).onImportDoneEvent(new ImportDoneEvent());
        idle(100);
        // The default 2 would come back if the key were missing, so reading 0 shows the count went
        // from 1 to 0.
        assertEquals(0, PreferenceUtils.getInt("key_import_count", 2));

        // none left and no VIP: the import screen stays shut, and with no video ready the unlock
        // dialog offers one for an import
        list.getChildAt(0).performClick();
        idle(100);
        // No start is recorded for this second tap.
        assertNull(nextStarted(SecondLevelActivity.class));
        // The latest dialog is the one the second tap just showed.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertShowsPicture(offer, R.drawable.ic_alert_image_import);
        offer.findViewById(R.id.close).performClick();
        idle(100);
        assertFalse(offer.isShowing());
        // The default of 2 again tells a stored 0 apart from a missing key.
        assertEquals("closing it adds no import", 0, PreferenceUtils.getInt("key_import_count", 2));
    }

    /** The unlock dialog's picture is the given drawable, the one that names what it unlocks. */
    public static void assertShowsPicture(Dialog dialog, int drawable) {
        ImageView picture = dialog.findViewById(R.id.img);
        assertNotNull("the dialog shows a picture", picture.getDrawable());
        // Two getDrawable calls for one resource give separate objects that share one constant
        // state, so comparing states checks that both come from the same resource.
        assertSame(dialog.getContext().getDrawable(drawable).getConstantState(),
                picture.getDrawable().getConstantState());
    }
}
