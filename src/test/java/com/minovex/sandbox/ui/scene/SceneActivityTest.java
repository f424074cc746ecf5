/*
 * Robolectric tests, run with native graphics, for the shipped Garden theme: loading it from the
 * offline content, showing it in SceneActivity, and handling taps and finished elements.
 * shippedTheme asks OfflineManager for the category list, loads the Themes category, takes its
 * first page, and deletes any stored element images so that loading falls back to the assets.
 * ThemeLoadTask turns that JSON into a LoadedTheme. openScene goes through the splash screen and
 * SceneActivity.launch, then waits until the view holds the scene. Progress is checked both in the
 * on-screen label and in ThemeProgressPrefs, which a posted PixelSnapshot updates.
 */
package com.minovex.sandbox.ui.scene;

import static com.minovex.sandbox.Driver.idle;
import static com.minovex.sandbox.Driver.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.square.SquareData;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.scene.data.SceneJsonElement;
import com.minovex.sandbox.ui.scene.data.ThemeJsonData;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import app.core.OfflineManager;
import app.model.PixelSnapshot;
import app.theme.ThemeLoadTask;
import app.theme.ThemeProgressPrefs;
import gameserver.GameServerStub;
import model.LoadedElement;
import model.LoadedTheme;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The shipped Garden theme: loaded from the offline content, shown, tapped, colored and kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneActivityTest {

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The theme as the library's Themes category hands it out. */
    static ThemeJsonData shippedTheme() throws InterruptedException {
        // An AtomicReference carries the theme out of the nested callbacks, and Driver.waitFor
        // polls it until it is set.
        AtomicReference<ThemeJsonData> found = new AtomicReference<>();
        // OfflineManager is initialised with the test application before any load call is made on
        // it.
        OfflineManager.getInstance().init(RuntimeEnvironment.getApplication(), null);
        OfflineManager.getInstance().loadCategoryList(new OfflineManager.ResultCallback() {
            @Override
            public void onResult(Object data) {
                for (PixelCategory category : ((SquareData) data).getCategoryList()) {
                    // Only categories flagged as themes are loaded, and the first page of each is
                    // stored; if several were themes, the last one to answer would be the value
                    // kept.
                    if (category.isTheme()) {
                        OfflineManager.getInstance().loadCategory(category, false, new OfflineManager.ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                found.set((ThemeJsonData) ((PixelCategory) result).getPixelPages().get(0));
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }
                }
            }

            @Override
            public void onError() {
            }
        }, true);
        // Both error callbacks are empty, so a failed load sets nothing and leaves this wait
        // unsatisfied.
        Driver.waitFor("the Themes category lists the shipped theme", () -> found.get() != null);
        // as shipped: no element colored or downloaded yet, so the images come from the assets
        for (SceneJsonElement element : found.get().scene.elements) {
            // Deleting both the display file and the init file of each element leaves no saved
            // coloring, so the theme loads as shipped.
            PixelImage image = PixelImage.createOrGetFromScene(found.get().id, element);
            image.getDisplayImageLocalStorageFile().delete();
            image.getInitImageLocalStorageFile().delete();
        }
        return found.get();
    }

    @Test
    public void theShippedThemeLoadsItsElementsFromTheAssets() throws Exception {
        ThemeJsonData json = shippedTheme();
        assertEquals("theme_garden", json.id);
        // 64 + 100 + 72 = 236 is the theme's summed total; the later tests show the house
        // contributing 100 of it.
        assertEquals(64 + 100 + 72, json.totalProgress);

        LoadedTheme theme = new ThemeLoadTask(json).call();
        assertNotNull(theme);
        assertEquals("Garden", theme.name);
        // The background bitmap comes out 40 pixels wide, decoded from the shipped asset.
        assertEquals(40, theme.background.bitmap.getWidth());
        assertEquals(3, theme.elements.size());
        for (LoadedElement element : theme.elements) {
            assertNotNull(element.id, element.bitmap);
            // the tree waits for the house to be colored
            assertEquals(element.id, "tree".equals(element.id), element.locked);
        }
        // The element at index 2 links to the house as its related element.
        assertEquals("house", theme.elements.get(2).relatedElement.id);
    }

    @Test
    public void aThemeWithEveryElementFinishedKeepsItsFullProgress() throws Exception {
        ThemeJsonData json = shippedTheme();
        // every element was finished and saved by the coloring screen, while the stored progress
        // still counts the house alone
        for (SceneJsonElement element : json.scene.elements) {
            PixelImage image = PixelImage.createOrGetFromScene(json.id, element);
            // Marking each image full-filled and storing it through updateToHttpDAOById records
            // every element as finished, so the load can find them.
            image.setFullFill(true);
            PixelImage.updateToHttpDAOById(RuntimeEnvironment.getApplication(), image);
        }
        // The prefs and the JSON are both set to the stale value of 100 so that they agree before
        // the load runs.
        ThemeProgressPrefs.getInstance().saveProgress(json.id, 100);
        json.progress = 100;

        LoadedTheme theme = new ThemeLoadTask(json).call();
        assertNotNull(theme);
        // The load recomputes progress from the finished elements: theme.progress becomes 236, and
        // the same value is written back to ThemeProgressPrefs.
        assertEquals(json.totalProgress, theme.progress);
        assertEquals(json.totalProgress, ThemeProgressPrefs.getInstance().getProgress(json.id));
    }

    /**
     * The 60-second timeout bounds the polling loops below if the dialog, the coloring screen or
     * the progress never arrive.
     */
    @Test(timeout = 60000)
    public void tappingAnElementOpensItForColoringAndFinishingItIsKept() throws Exception {
        ThemeJsonData json = shippedTheme();
        SceneActivity activity = openScene(json);
        LoadedTheme scene = activity.binding.sceneView.sceneObj;
        // "0/3" counts finished elements out of the three, and the loading view is already hidden
        // once the scene is shown.
        assertEquals("0/3", activity.binding.textSecondary.getText().toString());
        assertEquals(View.GONE, activity.binding.editLoadingView.getVisibility());

        // a finger taps the middle of the house (15,12 to 25,22 in the scene)
        SceneView view = activity.binding.sceneView;
        PointF at = new PointF();
        // mapToView writes the view-pixel position of scene point (20,17) into at, so the tap
        // lands on the house whatever size the view was laid out to.
        view.mapToView(20, 17, at);
        tap(view, at.x, at.y);
        ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
        assertNotNull("the prepare dialog shows", dialog);
        // "color now" works once the dialog's preview has loaded
        Intent[] started = {null};
        // The click is repeated on every poll because it starts FullActivity only once the preview
        // has loaded; until then nextStarted finds nothing.
        Driver.waitFor("coloring opens", () -> {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_color_now).performClick();
            return (started[0] = nextStarted(FullActivity.class)) != null;
        });
        Intent edit = started[0];
        // Coloring opens as FullActivity hosting the fragment tagged edit_image.
        assertEquals("edit_image", edit.getStringExtra("fragment_tag"));

        // the coloring screen reports the house finished, as EditImageFragment does
        LoadedElement house = findElement(scene, "house");
        house.pixelImage.setFullFill(true);
        // The house gets a count of 100, the value the stored-progress check below expects after
        // this one element is finished.
        house.pixelImage.resetProgressCount(100, 0);
        PixelSnapshot snapshot = new PixelSnapshot();
        snapshot.title = house.pixelImage.getId();
        snapshot.image = house.pixelImage;
        snapshot.preview = house.bitmap;
        snapshot.order = 100;
        // Posting the snapshot on the default EventBus is the only signal the scene receives; the
        // test calls nothing on the activity.
        EventBus.getDefault().post(snapshot);
        // the scene takes it on the bus's background thread, stores count and progress, then
        // shows the new progress on the main thread
        Driver.waitFor("the new progress shows", () -> "1/3".equals(activity.binding.textSecondary.getText().toString()));
        // A further idle lets the remaining main-thread work settle before the stored count, the
        // progress and the tree's lock state are read.
        idle(100);
        assertEquals(1, ThemeProgressPrefs.getInstance().getFinishedCount("theme_garden"));
        assertEquals(100, ThemeProgressPrefs.getInstance().getProgress("theme_garden"));
        assertFalse("finishing the house unlocks the tree", findElement(scene, "tree").locked);
        assertEquals("1/3", activity.binding.textSecondary.getText().toString());
    }

    @Test(timeout = 60000)
    public void aTwoFingerTapOpensNothing() throws Exception {
        ThemeJsonData json = shippedTheme();
        SceneActivity activity = openScene(json);

        // two fingers touch the house and lift again, with no move between
        SceneView view = activity.binding.sceneView;
        PointF at = new PointF();
        view.mapToView(20, 17, at);
        // All four events share one down time: the pointer events fall at now+20 and the last up
        // at now+50, at the same points, so nothing moves between them.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_DOWN, at));
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_UP, at));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Because a second pointer took part, the sequence is not treated as a tap and no prepare
        // dialog appears.
        assertNull("no prepare dialog", ShadowDialog.getLatestDialog());
    }

    /** The second finger, 40 px right of the first, goes down or up. */
    private static MotionEvent twoFingers(long downTime, int action, PointF at) {
        // Pointer ids 0 and 1 are both fingers at the same y, so only the x offset of 40 pixels
        // separates them.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at.x + 40 * i;
            coords[i].y = at.y;
        }
        // Shifting index 1 by ACTION_POINTER_INDEX_SHIFT makes the down or up refer to the second
        // pointer; pointerCount is 2, x and y precision are 1, and every other field is 0.
        return MotionEvent.obtain(downTime, downTime + 20, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** The program starts at its splash screen, then the library opens the theme; returns it once shown. */
    private static SceneActivity openScene(ThemeJsonData json) throws Exception {
        Activity splash = Driver.startSplash().get();
        // launch only records an intent on the splash activity; the activity is built from that
        // intent so it receives the extras launch set.
        SceneActivity.launch(splash, json, "lib", false);
        Intent intent = nextStarted(SceneActivity.class);
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class, intent).setup().get();
        // sceneObj is filled only after setup returns, so the test waits for it instead of reading
        // it straight away.
        Driver.waitFor("the scene is shown", () -> activity.binding.sceneView.sceneObj != null);
        return activity;
    }

    private static LoadedElement findElement(LoadedTheme theme, String id) {
        for (LoadedElement element : theme.elements) {
            if (element.id.equals(id)) {
                return element;
            }
        }
        // Throwing AssertionError with the id fails the test and names the element that was not
        // found.
        throw new AssertionError(id);
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at one point, 50 ms apart, followed by idling the main looper so the
        // click handling runs before the caller checks for a dialog.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
