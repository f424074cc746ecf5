/*
 * Exercises the library tab end to end against GameServerStub: each test starts splash, follows it
 * into MainActivity and selects tab 0, then inspects SquareFragment's category pager and grids.
 * Helpers find the CategoryListFragment for a category name among the pager's child fragments,
 * wait for its RecyclerView to bind cells, and read each cell's PixelImage from the
 * R.id.pixel_image view tag. Tests then tap cells and check the started intent, the queue
 * PixelRecommendManager builds, how the grid handles finished pictures, deferred link group keys,
 * and the bonus dialog and bonus page fed by the stub's bonuses.
 */
package app.library;

import static com.minovex.sandbox.Driver.idle;
import static com.minovex.sandbox.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.minovex.sandbox.Driver;
import com.facebook.applinks.AppLinkData;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.local.LocalBoundsDataManager;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bonus2.BonusListFragment;
import app.bonus2.CategoryListFragment;
import app.gallery.PixelListAdapter;
import app.settings.SettingFragment;
import app.pixel.recommend.PixelRecommendManager;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The library tab from the program's start: categories, grids, thumbnails, taps and links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareFragmentTest {

    /**
     * A new stub per test instance; it runs for the whole test so every request the app makes
     * during start and taps gets an answer.
     */
    private final GameServerStub server = new GameServerStub();
    /**
     * Set by start(); tests call newIntent on it to deliver later links to the same running
     * MainActivity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The activity the controller drives; fragments, dialogs and started intents are read from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Splash, then the MainActivity it starts (with the given intent's data), then the library tab. */
    private void start(Uri data) {
        // The splash controller is not kept; only the MainActivity that followSplash returns is
        // used, with a null Uri for a plain start.
        Driver.startSplash();
        controller = Driver.followSplash(data);
        main = controller.get();
        // Tab index 0 is the library, while MyWorkFragmentTest uses index 3 for My Works.
        Driver.tapTab(main, 0);
    }

    private SquareFragment square() {
        return Driver.fragment(main, SquareFragment.class);
    }

    /** The grid of the category page named, once it shows its pictures. */
    private RecyclerView grid(String category) throws InterruptedException {
        // The pager creates its pages lazily, so this first waits for the category's fragment to
        // exist with a view and then for its grid to bind children; returning earlier would give
        // an empty list.
        waitFor("the page of " + category, () -> page(category) != null);
        RecyclerView list = page(category).getView().findViewById(R.id.recyclerView);
        waitFor("the grid of " + category, () -> list.getChildCount() > 0);
        return list;
    }

    private CategoryListFragment page(String category) {
        // Only pages whose view exists count, so null means the page is not created yet, which
        // grid() keeps polling on.
        for (Fragment f : square().getChildFragmentManager().getFragments()) {
            CategoryListFragment page = (CategoryListFragment) f;
            if (page.getCategory().getName().equals(category) && page.getView() != null) {
                return page;
            }
        }
        return null;
    }

    /** The pictures the grid shows, leaving out its other cells (a pack, the bonus page's card). */
    private static List<PixelImage> pictures(RecyclerView list) {
        List<PixelImage> pictures = new ArrayList<>();
        // Only children that are currently laid out are walked, so adapter items outside the
        // visible area are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Pack cells and the bonus card carry no PixelImage tag, so the instanceof check both
            // filters them out and avoids a failing cast.
            Object tag = list.getChildAt(i).getTag(R.id.pixel_image);
            if (tag instanceof PixelImage) {
                pictures.add((PixelImage) tag);
            }
        }
        return pictures;
    }

    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (PixelImage image : pictures(list)) {
            // The ids keep the children's order, which the tests compare against expected lists.
            ids.add(image.getId());
        }
        return ids;
    }

    /** Taps the first picture of the grid once its start picture is rendered; returns it. */
    private PixelImage tapFirst(RecyclerView list) throws InterruptedException {
        // Child 0 must be a picture cell, because its tag is cast and used without any check.
        View cell = list.getChildAt(0);
        PixelImage image = (PixelImage) cell.getTag(R.id.pixel_image);
        // Waits on the file rather than the view, since a cell can be bound before its thumbnail
        // has been written to disk.
        waitFor("the thumbnail of " + image.getId() + " is rendered",
                () -> image.getInitImageLocalStorageFile().exists());
        cell.performClick();
        // Lets the main looper run the work the click posted before the caller reads the next
        // started activity.
        idle(100);
        return image;
    }

    @Test
    public void theLibraryShowsCategoryTabsAndGridsOfRenderedPictures() throws Exception {
        start(null);
        ViewGroup tabs = square().getView().findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        // containsAll leaves room for extra tabs and does not check their order.
        collectTexts(tabs, titles);
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("New", "Animals", "Food", "Nature", "Themes")));

        // tapping the Animals tab shows its grid, built from the category's pictures
        tabs.findViewById(3000 + 1).performClick();
        // The tab clicked just above is picked by the id 3000 + 1 the tab layout gives it; half a
        // second lets the pager settle on the new page before the grid is looked up.
        idle(500);
        RecyclerView list = grid("Animals");
        // The stub's Animals category holds four pictures, so this waits until all four are bound.
        waitFor("all four pictures", () -> list.getChildCount() == 4);
        PixelImage first = (PixelImage) list.getChildAt(0).getTag(R.id.pixel_image);
        waitFor("the start picture is rendered from the picture data",
                () -> first.getInitImageLocalStorageFile().exists());
        ImageView cell = list.getChildAt(0).findViewById(R.id.image);
        // Passes only once the drawable is a bitmap exactly as wide as the ImageView.
        waitFor("the cell shows the rendered thumbnail", () -> cell.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == cell.getWidth());
        // the renderer saved the palette it found in the picture
        PixelImage saved = PixelImage.createFromHttpDAOById(main, first.getId());
        // Reads the picture back by id, so the assertion sees what the render stored rather than
        // the in-memory object from the tag.
        assertTrue(saved.getColors() != null && !saved.getColors().isEmpty());
    }

    /**
     * Walks the view tree depth-first in child order; only TextView leaves add text, and other
     * leaf views add nothing.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void tappingAPictureOpensItForColoringAndQueuesTheNextOnesAsRecommendations() throws Exception {
        start(null);
        RecyclerView list = grid("New");
        // Captured before the tap, so the expected queue is the grid's order as it was shown.
        List<String> shown = ids(list);
        PixelImage tapped = tapFirst(list);

        // getNextStartedActivity takes the intent the tap started; null means the tap started
        // nothing.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull("the tap opens a screen", opened);
        assertEquals(FullActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("edit_image", opened.getStringExtra("fragment_tag"));
        // The picture travels as JSON in this extra, and matching only the id pair avoids
        // depending on the order of its fields.
        assertTrue(opened.getStringExtra("pixel_image").contains("\"id\":\"" + tapped.getId() + "\""));
        // The default is true, so the check fails when the extra is missing and not only when it
        // is true.
        assertEquals(false, opened.getBooleanExtra("isRestart", true));

        // the two pictures after it in the New category are queued as what to color next
        PixelRecommendManager recommend = PixelRecommendManager.getInstance();
        // Recommendations load in the background, so the queue is drained only after loading
        // stops.
        waitFor("recommendations loaded", () -> !recommend.isLoading());
        List<String> next = new ArrayList<>();
        for (PixelImage image : recommend.drainPending()) {
            next.add(image.getId());
        }
        // subList(1, 3) is the second and third shown ids; for example, shown [a, b, c, d] with a
        // tapped expects [b, c].
        assertEquals(shown.subList(1, 3), next);
    }

    @Test
    public void aPictureIsNotQueuedAsWhatToColorAfterItself() throws Exception {
        start(null);
        RecyclerView list = grid("New");
        List<PixelImage> pictures = new ArrayList<>();
        // Reads the adapter's whole display list, which also holds items that are not laid out;
        // pictures therefore covers every picture of New, while shown holds only the bound ones.
        for (Object item : ((PixelListAdapter) list.getAdapter()).getDisplayList()) {
            if (item instanceof PixelImage) {
                pictures.add((PixelImage) item);
            }
        }
        List<PixelImage> shown = pictures(list);
        // Tapping the last bound picture means the tapped one is never the first picture, which
        // stays unstarted.
        PixelImage tapped = shown.get(shown.size() - 1);
        // every other picture of New but the first is started already
        for (PixelImage picture : pictures.subList(1, pictures.size())) {
            // Every picture except the first and the tapped one is saved as started through
            // PixelImage.copyFrom; the tapped picture is kept unstarted so only its own identity
            // can keep it out of the queue.
            if (!picture.equals(tapped)) {
                LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(PixelImage.copyFrom(picture), null);
            }
        }
        View cell = null;
        // Finds the cell by equality with the tapped picture; the last match wins, and cell stays
        // null if no child matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (tapped.equals(list.getChildAt(i).getTag(R.id.pixel_image))) {
                cell = list.getChildAt(i);
            }
        }
        waitFor("the thumbnail of " + tapped.getId() + " is rendered",
                () -> tapped.getInitImageLocalStorageFile().exists());
        cell.performClick();
        idle(100);
        assertNotNull("the tap opens a screen", shadowOf(main).getNextStartedActivity());

        // the first picture, the only one not started, is queued, and the tapped one is not
        PixelRecommendManager recommend = PixelRecommendManager.getInstance();
        waitFor("recommendations loaded", () -> !recommend.isLoading());
        List<String> next = new ArrayList<>();
        for (PixelImage image : recommend.drainPending()) {
            next.add(image.getId());
        }
        // With [p0, p1, ..., tapped] and every picture from p1 on started except the tapped one,
        // only p0 may be queued, even though the tapped picture is unstarted too.
        assertEquals(Arrays.asList(pictures.get(0).getId()), next);
    }

    @Test
    public void aFinishedPictureOpensItsShareScreen() throws Exception {
        start(null);
        RecyclerView list = grid("New");
        // The shown object is not marked itself; the saved copy has to reach the grid through
        // LocalPixelDataManager, which the assertion after idle(100) checks.
        PixelImage image = PixelImage.copyFrom((PixelImage) list.getChildAt(0).getTag(R.id.pixel_image));
        image.setFullFill(true);
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(image, null);
        idle(100);
        assertTrue("the grid takes the finished state", ((PixelImage) list.getChildAt(0).getTag(R.id.pixel_image)).isFullFill());
        tapFirst(list);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull("the tap opens a screen", opened);
        // A finished picture opens the share_2 screen instead of edit_image.
        assertEquals("share_2", opened.getStringExtra("fragment_tag"));
        // Removes the finished picture this test saved.
        LocalPixelDataManager.getInstance().removePixelImageFromMeList(image);
    }

    @Test
    public void theFifthFinishedPictureTurnsOnHideCompletedAndTheGridDropsFinishedOnes() throws Exception {
        start(null);
        RecyclerView list = grid("New");
        List<PixelImage> pictures = pictures(list);
        List<PixelImage> finished = new ArrayList<>();
        // The condition reads the saved finished-id list rather than i, so pictures already
        // finished before the test also count, and the loop stops at exactly four.
        for (int i = 0; LocalPixelDataManager.getInstance().getData().getFullFillIdList().size() < 4; i++) {
            finished.add(finish(pictures.get(i)));
        }
        assertFalse("four finished pictures leave the setting alone", SettingFragment.isHideCompletedEnabled());
        assertTrue(shownFinished(list) > 0);

        // finished.size() is the next index to finish, which is 4 after four finishes, so this
        // makes the fifth.
        finished.add(finish(pictures.get(finished.size())));
        assertTrue("the fifth turns hide-completed on", SettingFragment.isHideCompletedEnabled());
        assertEquals("the grid no longer shows finished pictures", 0, shownFinished(list));
        // Removes every picture this test finished.
        for (PixelImage image : finished) {
            LocalPixelDataManager.getInstance().removePixelImageFromMeList(image);
        }
    }

    /**
     * Saves a finished copy and idles so observers running on the main looper update the grid
     * before the caller asserts.
     */
    private static PixelImage finish(PixelImage shown) {
        PixelImage image = PixelImage.copyFrom(shown);
        image.setFullFill(true);
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(image, null);
        idle(100);
        return image;
    }

    private static int shownFinished(RecyclerView list) {
        int count = 0;
        // Counts over the adapter's whole display list rather than the bound children, so finished
        // pictures outside the visible area are included.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Object item = ((PixelListAdapter) list.getAdapter()).getDisplayList().get(i);
            if (item instanceof PixelImage && ((PixelImage) item).isFullFill()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void linksKeepTheLastGroupKeyAndABonusAnswersItsState() throws Exception {
        // Set before start, so the first launch reads groupKey=spring.
        AppLinkData.setDeferredTargetUri(Uri.parse("https://example.invalid/open?groupKey=spring"));
        // The stub knows bonus b2, while "gone" used below is unknown to it.
        server.putBonus("b2", 1, 0, 0, 1);
        start(null);
        // a later link without a group key keeps the stored one; one with a key replaces it
        AppLinkData.setDeferredTargetUri(Uri.parse("https://example.invalid/open?other=1"));
        // Each newIntent makes MainActivity handle the deferred link set just before it; the
        // stored key changes only when that link carries one.
        controller.newIntent(new Intent(main, MainActivity.class));
        assertEquals("spring", PreferenceUtils.getString2("key_fb_ad_group_key"));
        AppLinkData.setDeferredTargetUri(Uri.parse("https://example.invalid/open?groupKey=summer"));
        controller.newIntent(new Intent(main, MainActivity.class));
        assertEquals("summer", PreferenceUtils.getString2("key_fb_ad_group_key"));

        // a bonus the server no longer knows shows as expired
        assertEquals(main.getString(R.string.activities_bonus_state_5), openBonus("gone"));
        // a claimed bonus shows as claimed when opened again, and grants nothing twice
        assertEquals(main.getString(R.string.activities_bonus_state_4), openBonus("b2"));
        // Counts the granted bonus pictures after the first claim, so the second open can be
        // checked to add none.
        int granted = LocalBoundsDataManager.getInstance().getBonusList().size();
        assertEquals(main.getString(R.string.activities_bonus_state_1), openBonus("b2"));
        assertEquals(granted, LocalBoundsDataManager.getInstance().getBonusList().size());
    }

    @Test
    public void aReferrerWithoutABonusIdOpensNoBonus() throws Exception {
        start(null);
        // Takes the latest dialog before the intent; assertSame then shows that no new dialog
        // appeared, since a new one would become the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        // an install referrer that names the bonus key but gives it no id
        controller.newIntent(new Intent(main, MainActivity.class)
                .putExtra("market_referrer", "utm_source=share&bcBonusId="));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** Opens the bonus link as MainActivity gets it, waits for its answer, closes it; returns the text shown. */
    private String openBonus(String id) throws InterruptedException {
        // An ACTION_VIEW intent with the bonus scheme and id, delivered to the running activity
        // the way an outside link reaches it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bitcolorapp://bonus?bonusId=" + id)));
        // Expects the bonus dialog to be the latest one as soon as newIntent returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tip = dialog.findViewById(R.id.tip);
        String loading = main.getString(R.string.activities_bonus_state_3);
        // While the fetch runs the tip shows the state_3 text, so any other text is the bonus's
        // answer.
        waitFor("the bonus answers", () -> !loading.contentEquals(tip.getText()));
        String shown = tip.getText().toString();
        // Pressing the button closes the dialog; for a claimable bonus it is also the step that
        // grants the pictures, as the last test shows.
        dialog.findViewById(R.id.btn).performClick();
        idle(100);
        return shown;
    }

    @Test
    public void aDeferredLinkStoresItsGroupKeyAndABonusLinkGrantsPicturesTheBonusPageLists() throws Exception {
        AppLinkData.setDeferredTargetUri(Uri.parse("https://example.invalid/open?groupKey=spring"));
        server.putBonus("b1", 1, 0, 0, 2);
        // The bonus link rides as intent data on the first launch, so the bonus dialog opens
        // during start.
        start(Uri.parse("bitcolorapp://bonus?bonusId=b1"));
        assertEquals("spring", PreferenceUtils.getString2("key_fb_ad_group_key"));

        // the bonus link opens the reward dialog, which fetches the bonus and grants its pictures
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the bonus dialog shows", dialog);
        TextView tip = dialog.findViewById(R.id.tip);
        String claim = main.getString(R.string.activities_bonus_state_4);
        // state_4 is the claimable text, so the button is pressed only once the fetch has produced
        // it.
        waitFor("the bonus is fetched", () -> claim.contentEquals(tip.getText()));
        dialog.findViewById(R.id.btn).performClick();
        idle(100);
        List<String> granted = new ArrayList<>();
        for (PixelImage image : LocalBoundsDataManager.getInstance().getBonusList()) {
            granted.add(image.getId());
        }
        // The granted list is expected with the higher-numbered picture first.
        assertEquals(Arrays.asList("bonus_b1_2", "bonus_b1_1"), granted);
        // The grant also sets the preference that shows the bonus category.
        assertTrue(PreferenceUtils.getBoolean2("key_show_bonus_category", false));

        // the library turns to its bonus page, which lists them under its Facebook card
        ViewPager pager = square().getView().findViewById(R.id.view_page_common_activity);
        // After the grant, the pager's current page must be the bonus category.
        assertTrue(((CategoryPagerAdapter) pager.getAdapter()).getCategories().get(pager.getCurrentItem()).isBonus());
        // A one-element array lets the lambda hand back the fragment it finds, because a lambda
        // may only read effectively final locals.
        BonusListFragment[] bonusPage = new BonusListFragment[1];
        waitFor("the bonus page shows", () -> {
            for (Fragment f : square().getChildFragmentManager().getFragments()) {
                if (f instanceof BonusListFragment && f.getView() != null) {
                    bonusPage[0] = (BonusListFragment) f;
                }
            }
            return bonusPage[0] != null;
        });
        RecyclerView list = bonusPage[0].getView().findViewById(R.id.recyclerView);
        // ids() skips the card cell, so equality with granted means exactly the granted pictures,
        // in the same order.
        waitFor("the bonus page lists the granted pictures", () -> ids(list).equals(granted));
        // Child 0 is the card cell, and its card opens a VIEW intent to a web page.
        list.getChildAt(0).findViewById(R.id.card).performClick();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().contains("facebook.com"));

        // a granted picture opens for coloring
        View cell = list.getChildAt(1);
        // Child 1 is the first picture after the card, which is granted.get(0).
        PixelImage image = (PixelImage) cell.getTag(R.id.pixel_image);
        waitFor("the picture is rendered", () -> image.getInitImageLocalStorageFile().exists());
        cell.performClick();
        idle(100);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("edit_image", opened.getStringExtra("fragment_tag"));
        assertTrue(opened.getStringExtra("pixel_image").contains("\"id\":\"" + granted.get(0) + "\""));
    }
}
