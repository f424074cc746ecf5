/*
 * Robolectric tests that drive the coloring screen through taps, much as a user would, and a set
 * of static helpers that other test classes reuse. Each test starts a GameServerStub and then the
 * main screen. openPicture or openFromLibrary opens a library picture, and tapCell, pickColor and
 * the tool buttons then act on it. Results are read back from EditImageView, PixelImage and the
 * stored preferences. Saved work and preferences carry over between tests in one run, so each test
 * opens its own picture index and reads prop counts before changing them. tearDown undoes the
 * static state that a test can leave set: the ad load flag and the A/B values.
 */
package app.reward;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.ui.edit.widget.EditImageView;
import com.minovex.sandbox.ui.edit.widget.GifProgressImageView;
import com.minovex.sandbox.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Collections;

import com.minovex.sandbox.utils.base.PreferenceUtils;
import app.gallery.PixelColoringRenderer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import android.app.Dialog;
import app.create.CreateFragmentTest;
import app.support.AppUtils;
import com.applovin.sdk.AppLovinSdk;
import com.minovex.sandbox.Screens;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import app.model.FillAreaHolder;
import gameserver.GameServerStub;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import sandbox.pixel.number.coloring.book.page.art.free.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageFragmentTest {
    /**
     * One instance per test. It is started before the app in setUp and stopped last in tearDown.
     */
    private final GameServerStub server = new GameServerStub();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server must be up before startApp, because the main screen is launched straight
        // away.
        server.start();
        main = startApp();
    }

    @After
    public void tearDown() {
        // The flag is static, so a test that sets it and never reaches the failing load would make
        // a load in a later test fail.
        AppLovinSdk.failNextLoad = false;
        // Removes A/B values put in by energyBallTest, the new_progress test or openCatWith-style
        // setups, so later tests do not see them.
        BitColorABTestManager.getInstance().update(null, Collections.emptyMap());
        server.stop();
    }

    /** The launcher, then the main screen it starts. Also used by the finish screen's test. */
    public static MainActivity startApp() throws Exception {
        // each test's app has its own data directory, and PixelImage keeps the first one it saw
        Field pictureDir = PixelImage.class.getDeclaredField("cacheDir");
        // getDeclaredField also returns non-public fields, which cannot be written until access is
        // granted.
        pictureDir.setAccessible(true);
        // The null instance argument works only because cacheDir is static. Writing null lets
        // PixelImage take up this test's directory.
        pictureDir.set(null, null);
        return com.minovex.sandbox.Driver.startMain().get();
    }

    public static void idle(long ms) { com.minovex.sandbox.Driver.idle(ms); }

    /**
     * Taps the given picture of the library's "Animals" page and returns the coloring screen it opens,
     * closing the coloring guide a new user sees over it first.
     * Tests in one run share the app's stored work, so each test colors its own picture.
     */
    public static FullActivity openFromLibrary(MainActivity main, int index) throws Exception {
        // Opening leaves the guide up for a new user only. Any later opening returns here with no
        // guide to close.
        FullActivity full = openPicture(main, index);
        Dialog guide = shownGuide();
        if (guide != null) {
            guide.findViewById(R.id.close).performClick();
        }
        return full;
    }

    /** The coloring guide, if it shows. */
    private static Dialog shownGuide() {
        // The latest dialog can be an older, dismissed one or a different dialog such as the video
        // offer. The two checks below tell the guide apart.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean guide = dialog != null && dialog.isShowing() && dialog.findViewById(R.id.image) instanceof GifProgressImageView;
        return guide ? dialog : null;
    }

    /** As openFromLibrary, leaving a new user's coloring guide open. */
    static FullActivity openPicture(MainActivity main, int index) throws Exception {
        // Tab 0 and then page 1 of the pager lead to the library list that the javadoc calls the
        // "Animals" page.
        com.minovex.sandbox.Driver.tapTab(main, 0);
        ViewPager pages = main.findViewById(R.id.view_page_common_activity);
        pages.setCurrentItem(1);
        // A one-slot array lets the lambda hand back the cell it found, since a lambda may only
        // capture effectively final locals.
        View[] cells = {null};
        com.minovex.sandbox.Driver.waitFor("the library shows picture " + index, () -> {
            RecyclerView list = pages.getChildAt(1).findViewById(R.id.recyclerView);
            // index counts children that are laid out, not adapter positions. The wait lasts until
            // the list has laid out more than index cells.
            return (cells[0] = list.getChildCount() > index ? list.getChildAt(index) : null) != null;
        });
        View cell = cells[0];
        // The adapter puts each cell's PixelImage under this tag, and the renderer below needs it.
        PixelImage item = (PixelImage) cell.getTag(R.id.pixel_image);
        // a cell opens once the library's renderer has stored its grey start picture
        if (!item.getInitImageLocalStorageFile().exists()) {
            // Glide's load of the cell does not finish here: its renderer is run on the shipped picture
            Bitmap raw = BitmapFactory.decodeStream(main.getAssets().open(item.getRaw()));
            // transform takes a bitmap resource and the target size, so the decoded bitmap is
            // wrapped with Glide's pool and its own width and height are passed.
            new PixelColoringRenderer(main, item, 0).transform(main,
                    BitmapResource.obtain(raw, Glide.get(main).getBitmapPool()), raw.getWidth(), raw.getHeight());
        }
        com.minovex.sandbox.Driver.awaitStartDebounce();
        cell.performClick();
        // The click only records the intent. Robolectric does not start the next activity by
        // itself.
        Intent next = com.minovex.sandbox.Driver.nextStarted(FullActivity.class);
        assertNotNull("the tapped picture starts the coloring screen", next);
        // setup() takes the activity through create, start and resume, so its views exist when the
        // method returns.
        FullActivity full = Robolectric.buildActivity(FullActivity.class, next).setup().get();
        EditImageView image = full.findViewById(R.id.image);
        // The picture loads asynchronously. Until then getPixelImage returns null, and every
        // caller below depends on it being non-null.
        com.minovex.sandbox.Driver.waitFor("the coloring screen shows its picture", () -> image.getPixelImage() != null);
        return full;
    }

    private static void tap(View view, float x, float y) {
        // Both events share one down time, and the up comes 50 ms later, short enough for a tap.
        // The 1 s idle lets the resulting zoom or fill run.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    public static void tapCell(EditImageView view, int cx, int cy) {
        // Cell (8, 8) with a side length of 10 has its centre at (85, 85) in picture units.
        // mapToView turns this into view coordinates under the current zoom and pan.
        int side = view.getPixelImage().getBackgroundSideLength();
        PointF p = new PointF();
        view.mapToView((cx + 0.5f) * side, (cy + 0.5f) * side, p);
        tap(view, p.x, p.y);
    }

    private static RecyclerView palette(FullActivity full) {
        // The library list also has the id recyclerView, so the search starts from bottomLayout to
        // get the palette.
        return full.findViewById(R.id.bottomLayout).findViewById(R.id.recyclerView);
    }

    public static void pickColor(FullActivity full, int number) {
        RecyclerView palette = palette(full);
        for (int i = 0; i < palette.getChildCount(); i++) {
            // Only entries that are laid out are checked. A number whose entry was removed after
            // completion, or one scrolled out, ends in fail.
            if (((PixelColor) palette.getChildAt(i).getTag()).getTipNumber() == number) {
                palette.getChildAt(i).performClick();
                idle(500);
                return;
            }
        }
        fail("no color " + number + " on the palette");
    }

    /** The cell's fill, once the prop's fill, which runs off the main thread, has reached it. */
    public static FillArea filledAt(EditImageView view, int x, int y) throws InterruptedException {
        // The tapped cell can show its fill before a bucket or bomb fill has finished. The extra 2
        // s idle lets the rest land before callers count areas.
        com.minovex.sandbox.Driver.waitFor("the fill reaches " + x + ", " + y, () -> areaAt(view, x, y) != null);
        idle(2000);
        return areaAt(view, x, y);
    }

    public static FillArea areaAt(EditImageView view, int x, int y) {
        // Linear scan over all fill areas, wrong-colored ones included. Returns null if the cell
        // has no area.
        for (FillArea area : view.getAreaSet()) {
            if (area.x == x && area.y == y) {
                return area;
            }
        }
        return null;
    }

    /** A new user's first picture opens under the coloring guide, whose GIF plays its tips; it shows once. */
    @Test
    public void aNewUsersFirstPictureOpensUnderTheColoringGuideOnce() throws Exception {
        // openPicture rather than openFromLibrary, so the guide stays up to be checked.
        FullActivity full = openPicture(main, 0);
        Dialog guide = shownGuide();
        assertNotNull(guide);
        TextView title = guide.findViewById(R.id.title);
        assertEquals(full.getString(R.string.edit_guide_tip1), title.getText().toString());
        // the title follows the GIF's frames as they are drawn: the second tip from the 24th frame on
        // (the test draws the guide as the display does, which Robolectric leaves undone)
        View image = guide.findViewById(R.id.image);
        // The bitmap takes the view's laid-out size. createBitmap throws if either side is zero.
        Canvas screen = new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
        com.minovex.sandbox.Driver.waitFor("the guide's second tip", () -> {
            // Each draw moves the GIF on, and the title changes with the frames that are drawn.
            image.draw(screen);
            return full.getString(R.string.edit_guide_tip2).equals(title.getText().toString());
        });
        guide.findViewById(R.id.close).performClick();
        assertFalse(guide.isShowing());
        close(full);
        // The same picture opened again shows no guide, which shows that the guide is shown only
        // once and not once per picture.
        openPicture(main, 0);
        assertNull(shownGuide());
    }

    /** The first picture of "Animals", the cat: number 1 around, 3 at (7, 8) alone, 4 at (4..5, 6) and (4, 7). */
    @Test
    public void tappingCellsFillsThemCompletesTheColorAndIsRestoredOnReopening() throws Exception {
        FullActivity full = openFromLibrary(main, 0);
        EditImageView image = full.findViewById(R.id.image);
        PixelImage picture = image.getPixelImage();
        // One palette entry per number, 1 to 4, as the javadoc above lists for the cat.
        assertEquals(4, palette(full).getAdapter().getItemCount());
        // 122 cells to fill before any tap. Each right fill below takes one off.
        assertEquals(122, picture.getRemainingCount());
        assertEquals(View.GONE, full.findViewById(R.id.color_progress).getVisibility());
        assertEquals(1, image.getCurNumber());

        tapCell(image, 8, 8); // the first tap only asks for the zoom
        assertTrue(image.getAreaSet().isEmpty());
        tapCell(image, 8, 8);
        assertTrue(areaAt(image, 8, 8).isRightColor());
        assertEquals(121, picture.getRemainingCount());
        assertEquals(View.VISIBLE, full.findViewById(R.id.color_progress).getVisibility());
        // 1 of 122 cells is about 0.82 %. The text shows 0.81 %, as if the digits past the second
        // decimal were dropped.
        assertTrue(com.minovex.sandbox.Screens.texts(full.findViewById(R.id.color_progress)).contains("0.81%"));

        pickColor(full, 3);
        assertEquals(3, image.getCurNumber());
        // Wrong fills stay on the board but leave the remaining count at 121.
        tapCell(image, 8, 9); // a cell of number 1: kept with the wrong color and counted
        assertFalse(areaAt(image, 8, 9).isRightColor());
        assertEquals(1, image.getSessionWrongClickCount());
        assertEquals(121, picture.getRemainingCount());
        // (7, 8) is the only cell of number 3, so this single tap completes that color.
        tapCell(image, 7, 8);
        assertTrue(areaAt(image, 7, 8).isRightColor());
        idle(2000);
        // number 3 is done: its palette entry goes and the next color is picked
        assertEquals(3, palette(full).getAdapter().getItemCount());
        assertEquals(4, image.getCurNumber());

        close(full);
        assertTrue(full.isFinishing());
        image = openFromLibrary(main, 0).findViewById(R.id.image);
        // 122 less the two right fills gives 120. The wrong fill at (8, 9) never counted, so it
        // does not show up here.
        assertEquals(120, image.getPixelImage().getRemainingCount());
        assertTrue(areaAt(image, 8, 8).isRightColor());
        assertTrue(areaAt(image, 7, 8).isRightColor());
    }

    @Test
    public void hintBucketAndBombEachDoTheirWorkAndSpendOneOfTheirCount() throws Exception {
        // Picture 1, so the fills of the other tests do not change this board.
        FullActivity full = openFromLibrary(main, 1);
        EditImageView image = full.findViewById(R.id.image);
        PixelImage picture = image.getPixelImage();
        // Counts are read at the start, with 2 as the default when a key is unset, so the checks
        // hold whatever earlier tests stored.
        int tips = PreferenceUtils.getInt2("key_tip_count", 2);
        int buckets = PreferenceUtils.getInt2("key_bucket_count", 2);
        int bombs = PreferenceUtils.getInt2("key_bomb_count", 2);

        // the hint zooms in fully on an unfilled cell of the selected number
        full.findViewById(R.id.tipViewNew).performClick();
        idle(1000);
        assertEquals(image.getMaxScale(), image.getScale(), 0.01f);
        assertEquals(tips - 1, PreferenceUtils.getInt2("key_tip_count", 2));

        // the bucket fills the tapped cell's number around it, and nothing of other numbers
        int[] first = null;
        int[] last = null;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (!picture.isEmpty(x, y)) {
                    last = new int[]{x, y};
                    first = first == null ? last : first;
                }
            }
        }
        // Read before the bucket acts, so each fill area can be compared against it.
        int number = picture.getNumberByPosition(first[0], first[1]);
        full.findViewById(R.id.bucketViewNew).performClick();
        idle(300);
        assertTrue(image.isBucketMode());
        tapCell(image, first[0], first[1]);
        assertTrue(filledAt(image, first[0], first[1]).isRightColor());
        // This holds only while the bucket's fill is the only one on the picture, as it is here:
        // the hint zooms and fills nothing.
        for (FillArea area : image.getAreaSet()) {
            assertEquals(number, picture.getNumberByPosition(area.x, area.y));
        }
        assertEquals(buckets - 1, PreferenceUtils.getInt2("key_bucket_count", 2));

        // the bomb fills the cells around the tapped one, whatever their number
        int before = image.getAreaSet().size();
        full.findViewById(R.id.bombViewNew).performClick();
        idle(300);
        assertTrue(image.isBombMode());
        tapCell(image, last[0], last[1]);
        assertTrue(filledAt(image, last[0], last[1]).isRightColor());
        // More than five new areas shows that the bomb covered neighbors as well as the tapped
        // cell.
        assertTrue(image.getAreaSet().size() > before + 5);
        assertEquals(bombs - 1, PreferenceUtils.getInt2("key_bomb_count", 2));
    }

    /** Colors every cell of the opened picture, number by number, and returns what the screen starts next. */
    public static Intent colorWholePicture(FullActivity full) throws Exception {
        // Must be given a screen whose picture has loaded. Its final tap finishes the picture.
        EditImageView image = full.findViewById(R.id.image);
        PixelImage picture = image.getPixelImage();
        tapCell(image, 8, 8); // the first tap only asks for the zoom
        // Numbers run from 1 to the count of effect colors. This assumes every number in that
        // range appears on the palette until it is done.
        for (int number = 1; number <= picture.getEffectColors().size(); number++) {
            boolean picked = false;
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    if (!picture.isEmpty(x, y) && picture.getNumberByPosition(x, y) == number) {
                        // A color is picked once per number, and only if some cell of it exists,
                        // so pickColor never fails on a number without cells.
                        if (!picked) {
                            pickColor(full, number);
                            picked = true;
                        }
                        tapCell(image, x, y);
                    }
                }
            }
        }
        // Completing the last number closes the screen. The wait fails if any cell was missed.
        com.minovex.sandbox.Driver.waitFor("the finished picture closes the coloring screen", full::isFinishing);
        // The Intent for whatever the screen started next, or null if it started nothing.
        return shadowOf(full).getNextStartedActivity();
    }

    /** The ad SDK started again now that the game server's stand-in is up to answer its config fetch. */
    private static void startRewardedAds() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // initAd runs only after the ad config has stopped loading.
        com.minovex.sandbox.Driver.waitFor("the ad config is loaded", () -> !config.AdConfigManager.getInstance().isLoading());
        com.minovex.sandbox.common.ads.AdManager.initAd(app);
        // started: the loads that the main screen asked for have run, the entry interstitial's among them
        com.minovex.sandbox.Driver.waitFor("the ad SDK started", () ->
                com.minovex.sandbox.common.ads.AdManager.isAdReady("enterEdit", "enter_coloring_page"));
    }

    /**
     * At zero props the hint, bucket and bomb each offer a rewarded video (the MAX stand-in): with none
     * loaded yet through the unlock dialog, whose button waits for one, with one loaded at once.
     */
    @Test
    public void atZeroPropsTheirVideoOfferOpensAndTheRewardIsStoredAndShown() throws Exception {
        // With every prop at zero, each tool button opens the video offer instead of acting.
        PreferenceUtils.putInt2("key_tip_count", 0);
        PreferenceUtils.putInt2("key_bucket_count", 0);
        PreferenceUtils.putInt2("key_bomb_count", 0);
        startRewardedAds();
        // the screen's first load of the video fails; the SDK tries again 2 s later
        AppLovinSdk.failNextLoad = true;
        FullActivity full = openFromLibrary(main, 2);
        // The reward granted per video equals the A/B group number. The asserts below expect
        // exactly this count and an "x" toast with it.
        int group = AppUtils.getBitColorAbGroup();

        full.findViewById(R.id.tipViewNew).performClick();
        idle(100);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        CreateFragmentTest.assertShowsPicture(offer, R.drawable.ic_alert_image_hint);
        View watch = offer.findViewById(R.id.watch);
        assertFalse(watch.isEnabled());
        // Waits for the SDK's retry to load a video and the offer to enable its button.
        com.minovex.sandbox.Driver.waitFor("the offer's button takes the video loaded again", watch::isEnabled);
        watch.performClick();
        idle(1000);
        assertFalse(offer.isShowing());
        assertEquals(group, PreferenceUtils.getInt2("key_tip_count", 0));
        assertEquals(Collections.singletonList("x" + group), Screens.texts(ShadowToast.getLatestToast().getView()));

        // Bucket and bomb find a video already loaded, and they reuse the one offer dialog.
        for (int tool : new int[] {R.id.bucketViewNew, R.id.bombViewNew}) {
            // the SDK shows no two videos of a placement within a second
            com.minovex.sandbox.Driver.awaitAdShowInterval("rewardVideo");
            full.findViewById(tool).performClick();
            idle(1000);
            // assertSame shows that the offer dialog is the same instance as before and not a new
            // one.
            assertSame(offer, ShadowDialog.getLatestDialog());
        }
        assertEquals(group, PreferenceUtils.getInt2("key_bucket_count", 0));
        assertEquals(group, PreferenceUtils.getInt2("key_bomb_count", 0));
    }

    /** Puts the app in the energy ball's A/B groups: its energy variant ("b" or "c"; another shows no ball) and its way ("a" or "b"). */
    static void energyBallTest(String energy, String way) {
        // A HashMap rather than Map.of, because energy may be null, as in
        // EnergyBallControllerTest, and Map.of rejects null values.
        java.util.Map<String, Object> ab = new java.util.HashMap<>();
        ab.put("colorball_energy", energy);
        ab.put("colorball_way", way);
        BitColorABTestManager.getInstance().update(null, ab);
    }

    /** The fill the energy ball's bar shows, 0 to 1. */
    static float energy(View energyView) {
        // The bar's value is a private field, read by reflection. getDeclaredField looks only at
        // the bar's own class.
        View bar = energyView.findViewById(R.id.progress);
        try {
            Field progress = bar.getClass().getDeclaredField("progress");
            progress.setAccessible(true);
            return progress.getFloat(bar);
        } catch (ReflectiveOperationException e) {
            // Rethrown as an AssertionError, so that a missing or renamed field fails the test.
            throw new AssertionError(e);
        }
    }

    /** The bomb cell a drained bar has put on the board, if any. */
    private static int[] bombCell(EditImageView image) {
        // Row-major scan that returns the first cell isAreaFilled reports, or null when there is
        // none.
        PixelImage picture = image.getPixelImage();
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (image.isAreaFilled(x, y)) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    /** An unfilled cell of the selected number. */
    private static int[] cellOfCurrentNumber(EditImageView image) {
        // Row-major scan. Cells with any fill area are skipped, wrong-colored ones included. It
        // returns null once the current number has no cells left, and callers index the result
        // without checking for that.
        PixelImage picture = image.getPixelImage();
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (!picture.isEmpty(x, y) && picture.getNumberByPosition(x, y) == image.getCurNumber()
                        && areaAt(image, x, y) == null) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    private static void close(FullActivity full) throws InterruptedException {
        // The back button closes the screen. Waiting until it finishes keeps the next open from
        // starting while it is still open.
        full.findViewById(R.id.back).performClick();
        com.minovex.sandbox.Driver.waitFor("the coloring screen closes", full::isFinishing);
    }

    /** Way "a" of the energy ball: a full bar charges the ball (its GIF plays) and the next right fill into a bomb fill. */
    @Test
    public void theEnergyBallShowsFromTheThirdFinishedPictureAndAFullBarMakesTheNextFillABomb() throws Exception {
        // Energy group "b" turns the ball on, and way "a" makes a full bar charge the next fill.
        energyBallTest("b", "a");
        // With 2 finished pictures the ball stays hidden. The same picture is then opened with 3.
        PreferenceUtils.putInt2("utag_finish", 2);
        FullActivity full = openFromLibrary(main, 3);
        assertEquals(View.GONE, full.findViewById(R.id.energy_view).getVisibility());
        close(full);

        PreferenceUtils.putInt2("utag_finish", 3);
        full = openFromLibrary(main, 3);
        View ball = full.findViewById(R.id.energy_view);
        assertEquals(View.VISIBLE, ball.getVisibility());
        EditImageView image = full.findViewById(R.id.image);
        PixelImage picture = image.getPixelImage();
        int[] cell = cellOfCurrentNumber(image);
        tapCell(image, cell[0], cell[1]); // the first tap only asks for the zoom
        tapCell(image, cell[0], cell[1]);
        // A single right fill adds 0.01, so 100 fills, this one plus the 99 below, bring the bar
        // to 1.
        assertEquals(0.01f, energy(ball), 0.001f);

        // 99 more right fills, as the fill layer reports them, fill the bar
        for (int i = 0; i < 99; i++) {
            // Posts the current counts without filling anything, so the picture's remaining count
            // stays as it is.
            EventBus.getDefault().post(new FillAreaHolder(picture.getRemainingCount(), picture.getTotalCount(), null));
        }
        assertEquals(1f, energy(ball), 0f);
        int filled = image.getAreaSet().size();
        cell = cellOfCurrentNumber(image);
        tapCell(image, cell[0], cell[1]);
        assertTrue(filledAt(image, cell[0], cell[1]).isRightColor());
        // The charged fill covers more than five cells beyond the tapped one.
        assertTrue(image.getAreaSet().size() > filled + 5);
        // the bomb's fill done, the bar starts again
        assertEquals(0f, energy(ball), 0f);
    }

    /** Way "b": a full bar drains into a bomb cell near the view's center (the ball's GIF plays), which a tap sets off. */
    @Test
    public void wayBDrainsAFullBarIntoABombCellThatATapSetsOff() throws Exception {
        // Way "b": the full bar drains into a bomb cell on the board instead of charging the next
        // fill.
        energyBallTest("b", "b");
        PreferenceUtils.putInt2("utag_finish", 3);
        FullActivity full = openFromLibrary(main, 3);
        View ball = full.findViewById(R.id.energy_view);
        EditImageView image = full.findViewById(R.id.image);
        PixelImage picture = image.getPixelImage();
        int[] cell = cellOfCurrentNumber(image);
        tapCell(image, cell[0], cell[1]); // the first tap only asks for the zoom
        tapCell(image, cell[0], cell[1]);
        for (int i = 0; i < 99; i++) {
            EventBus.getDefault().post(new FillAreaHolder(picture.getRemainingCount(), picture.getTotalCount(), null));
        }
        assertEquals(1f, energy(ball), 0f);
        assertNull(bombCell(image));
        // The drain takes time. The wait lasts until the bar is empty and the bomb cell has been
        // placed.
        com.minovex.sandbox.Driver.waitFor("the full bar drained into a bomb cell",
                () -> energy(ball) == 0f && bombCell(image) != null);

        int[] bomb = bombCell(image);
        int filled = image.getAreaSet().size();
        tapCell(image, bomb[0], bomb[1]);
        // Tapping the bomb cell sets it off, filling more than five cells. After that no bomb cell
        // is left.
        assertTrue(filledAt(image, bomb[0], bomb[1]).isRightColor());
        assertTrue(image.getAreaSet().size() > filled + 5);
        assertNull(bombCell(image));
    }

    /** With the second progress view, a praise banner shows as the picture passes 10 %. */
    @Test
    public void theNewProgressViewShowsAndTheWonderfulBannerPraisesTenPercent() throws Exception {
        // Turns on the second progress view, which hides the first one.
        BitColorABTestManager.getInstance().update(null, Collections.singletonMap("new_progress", true));
        // the picture of the video offers' test, which colors none of it
        FullActivity full = openFromLibrary(main, 2);
        EditImageView image = full.findViewById(R.id.image);
        PixelImage picture = image.getPixelImage();
        View banner = full.findViewById(R.id.parent_wonderful);
        // the clock runs through the banner's whole show within a tap: what it shows is seen as it is laid out
        java.util.List<String> shown = new java.util.ArrayList<>();
        // The banner shows and hides within one tap's idle, so its text is recorded on every
        // layout while it is visible.
        banner.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (banner.getVisibility() == View.VISIBLE) {
                shown.add(((TextView) banner.findViewById(R.id.tv_wonderful_desc)).getText().toString());
            }
        });
        assertEquals(View.GONE, full.findViewById(R.id.color_progress_2).getVisibility());
        int[] cell = cellOfCurrentNumber(image);
        tapCell(image, cell[0], cell[1]); // the first tap only asks for the zoom
        // Taps until the remaining count is at most 90 % of the total. With a total of 100, the
        // loop ends after the tenth right fill, and the banner must not show before then.
        while (picture.getRemainingCount() > picture.getTotalCount() * 0.9f) {
            assertEquals(Collections.emptyList(), shown);
            cell = cellOfCurrentNumber(image);
            tapCell(image, cell[0], cell[1]);
            assertEquals(View.VISIBLE, full.findViewById(R.id.color_progress_2).getVisibility());
        }
        assertTrue(shown.contains("10% completed"));
        // After its show the banner is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }
}
