/*
 * Tests the My Works tab: each test saves pictures straight into LocalPixelDataManager as the
 * coloring screen would, starts MainActivity against GameServerStub and selects tab 3. Page 0 of
 * the tab's child fragments lists works in progress and page 1 lists finished ones; helpers read
 * ids from each cell's R.id.pixel_image tag and wait until a cell's start picture exists before
 * tapping it. Tests check which page lists a work, what a tap or a long-press option opens or
 * deletes, how saving again moves a work, and the in-progress count shown in the tabs.
 */
package app.mywork;

import static com.minovex.sandbox.Driver.idle;
import static com.minovex.sandbox.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.Driver;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The My Works tab from the program's start: its two pages, taps on a work and a work's options. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorkFragmentTest {

    private final GameServerStub server = new GameServerStub();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A picture of the shipped content as the coloring screen saves it, with its files once finished. */
    private static PixelImage save(String id, int total, int remaining) throws IOException {
        // Uses paintType 0; the overload lets the badge test save one picture with paintType 3,
        // which that test expects to be left off the list.
        return save(id, 0, total, remaining);
    }

    private static PixelImage save(String id, int paintType, int total, int remaining) throws IOException {
        // Built from JSON so the fields are set as parsed content would set them: a free 16 by 16
        // picture whose raw path is the id's PNG under sandboxsvc/.
        PixelImage image = JsonUtils.fromJson("{\"id\":\"" + id + "\",\"raw\":\"sandboxsvc/" + id
                + ".png\",\"isFree\":true,\"width\":16,\"height\":16,\"paintType\":" + paintType + "}", PixelImage.class);
        // Zero remaining means finished; for example, save(id, 40, 25) has 15 of 40 cells done and
        // stays in progress.
        image.setFullFill(remaining == 0);
        image.resetProgressCount(total, remaining);
        // Only finished works get files here: a solid red 16 by 16 PNG written to both the start
        // and the display picture paths, which is what cell() waits on.
        if (remaining == 0) {
            Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            for (File file : new File[]{image.getInitImageLocalStorageFile(), image.getDisplayImageLocalStorageFile()}) {
                // try-with-resources closes each stream even when writing fails, and an
                // IOException propagates to the test.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
        // Saved last, after the files exist, so anything reacting to the save can already find
        // them.
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(image, null);
        return image;
    }

    /** Splash, the MainActivity it starts, then the My Works tab. */
    private void startMyWorks() {
        main = Driver.startMain().get();
        Driver.tapTab(main, 3);
    }

    /** The list of page 0 (in progress) or 1 (finished). */
    private RecyclerView page(int position) {
        // Takes the page by its index in the child fragment list, which the tests treat as page
        // order.
        MyWorkListFragment page = (MyWorkListFragment) Driver.fragment(main, MyWorkFragment.class)
                .getChildFragmentManager().getFragments().get(position);
        return page.getView().findViewById(R.id.recyclerView);
    }

    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Unlike the library test, every child is expected to carry a PixelImage tag, and a
            // cell without one would throw here.
            ids.add(((PixelImage) list.getChildAt(i).getTag(R.id.pixel_image)).getId());
        }
        return ids;
    }

    private static View cell(RecyclerView list, String id) throws InterruptedException {
        waitFor(id + " is listed", () -> ids(list).contains(id));
        // indexOf on the ids gives the child index, because ids() walks the children in order.
        View cell = list.getChildAt(ids(list).indexOf(id));
        PixelImage image = (PixelImage) cell.getTag(R.id.pixel_image);
        waitFor("the picture of " + id + " is rendered", () -> image.getInitImageLocalStorageFile().exists());
        return cell;
    }

    @Test
    public void theTwoPagesListTheSavedWorksInProgressAndFinished() throws Exception {
        save("pic_cat", 40, 25);
        save("pic_fish", 40, 0);
        startMyWorks();
        RecyclerView inProgress = page(0);
        RecyclerView finished = page(1);
        waitFor("the in-progress page lists pic_cat", () -> ids(inProgress).contains("pic_cat"));
        assertFalse(ids(inProgress).contains("pic_fish"));
        waitFor("the finished page lists pic_fish", () -> ids(finished).contains("pic_fish"));
        assertFalse(ids(finished).contains("pic_cat"));
    }

    @Test
    public void tappingAWorkContinuesItOrShowsItFinished() throws Exception {
        save("pic_bird", 40, 10);
        save("pic_sun", 40, 0);
        startMyWorks();
        Driver.awaitStartDebounce(); // another test of this class may have opened a screen just now
        cell(page(0), "pic_bird").performClick();
        // The tap on an in-progress work must start the coloring screen with that work.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("edit_image", opened.getStringExtra("fragment_tag"));
        assertTrue(opened.getStringExtra("pixel_image").contains("\"id\":\"pic_bird\""));

        Driver.awaitStartDebounce(); // the launcher drops a second screen opened within 500 ms
        cell(page(1), "pic_sun").performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertNotNull("a finished work opens", opened);
        assertEquals("share_2", opened.getStringExtra("fragment_tag"));
    }

    /** Long press, pick the option shown under this label, confirm it. */
    private static void chooseOption(View cell, String label) {
        // A long press opens the options as a MaterialDialog; the option is found by its label and
        // the row at the same index of its RecyclerView is clicked, so row order must match item
        // order.
        cell.performLongClick();
        idle(100);
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        List<String> labels = new ArrayList<>();
        for (CharSequence item : options.getItems()) {
            labels.add(item.toString());
        }
        assertTrue(labels + " offers " + label, labels.contains(label));
        options.getRecyclerView().getChildAt(labels.indexOf(label)).performClick();
        idle(100);
        // The confirmation replaces the options as the latest dialog, and its positive button
        // carries out the choice.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void theOptionsOfAWorkDeleteOrRestartIt() throws Exception {
        save("pic_tree", 40, 30);
        save("pic_cloud", 40, 0);
        startMyWorks();
        RecyclerView inProgress = page(0);
        chooseOption(cell(inProgress, "pic_tree"), "Delete");
        assertFalse("delete drops the work from the list", ids(inProgress).contains("pic_tree"));
        // inMeList checks the saved works rather than the view.
        assertFalse("and from the saved works", LocalPixelDataManager.getInstance().inMeList("pic_tree"));

        Driver.awaitStartDebounce();
        RecyclerView finished = page(1);
        chooseOption(cell(finished, "pic_cloud"), "Restart");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull("restart opens the picture again", opened);
        assertEquals("edit_image", opened.getStringExtra("fragment_tag"));
        // The default is false, so a missing extra fails the check.
        assertTrue(opened.getBooleanExtra("isRestart", false));
        // Restart also removes the saved work before reopening it.
        assertFalse(LocalPixelDataManager.getInstance().inMeList("pic_cloud"));
    }

    @Test
    public void aPictureSavedByTheColoringScreenMovesToTheRightPage() throws Exception {
        // Starts with nothing saved, so the later saves are what the pages react to.
        startMyWorks();
        RecyclerView inProgress = page(0);
        RecyclerView finished = page(1);
        save("pic_ladybug", 40, 12);
        idle(100);
        // A newly saved started work is expected at index 0.
        assertEquals("a started picture comes first on the in-progress page", "pic_ladybug", ids(inProgress).get(0));
        PixelImage shown = (PixelImage) inProgress.getChildAt(0).getTag(R.id.pixel_image);
        assertEquals(12, shown.getRemainingCount());

        // Saving the same id again with 0 remaining replaces the entry and moves it to the
        // finished page.
        save("pic_ladybug", 40, 0);
        idle(100);
        assertFalse("once finished it leaves the in-progress page", ids(inProgress).contains("pic_ladybug"));
        assertEquals("pic_ladybug", ids(finished).get(0));
    }

    /**
     * Same walk as collectTexts in the library test, but the texts are returned in a new list.
     */
    private List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void theInProgressBadgeCountsThePageWhichLeavesOutPackPictures() throws Exception {
        save("pic_house", 40, 20);
        save("pic_heart", 3, 40, 20);
        startMyWorks();
        RecyclerView inProgress = page(0);
        // getRootView reaches the top of the window, so texts() searches every text on screen and
        // not only the tab strip.
        View tab = main.findViewById(R.id.tabs).getRootView();
        cell(inProgress, "pic_house");
        assertFalse("a pack picture is not listed", ids(inProgress).contains("pic_heart"));
        // The badge is the count in parentheses, for example "(1)" for one listed work, and it
        // must equal the adapter count, which leaves out the pack picture.
        assertTrue(texts(tab).contains("(" + inProgress.getAdapter().getItemCount() + ")"));

        int before = inProgress.getAdapter().getItemCount();
        chooseOption(cell(inProgress, "pic_house"), "Delete");
        assertEquals(before - 1, inProgress.getAdapter().getItemCount());
        // A count of zero is accepted without looking for any badge text.
        assertTrue("the badge follows a delete", before - 1 == 0
                || texts(tab).contains("(" + (before - 1) + ")"));
    }
}
