/*
 * Static helpers that drive the app under Robolectric as the launcher, a finger and time would.
 * Tests call startSplash or startMain first; later helpers read the starts that Robolectric
 * recorded, tap views and run the main looper with idle. waitFor joins the test thread to
 * background work by polling a condition while it advances the looper. Several helpers read the
 * app's private static fields by reflection to wait out debounce and ad intervals or to reset
 * counters. The tap helpers expect the screen that the previous step left open.
 */
package com.minovex.sandbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.abtest.util.AbThreadUtil;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.ui.square.widget.LibraryTabLayout;
import com.minovex.sandbox.ui.welcome.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.bonus2.CategoryListFragment;
import app.create.CreateFragment;
import app.library.SquareFragment;
import app.mixer.AdMixer;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import threads.ThreadPools;

/** Drives the program as a user and Android do: its start, the screens it opens, the bottom-bar tabs. */
public final class Driver {

    /**
     * Only static helpers; no instances are made.
     */
    private Driver() {
    }

    /** Runs the main looper's work due within the given time. */
    public static void idle(long millis) {
        // The shadow looper advances its clock by the given time and runs every task that falls
        // due within it, so idle(1000) fires a task posted with a one-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits for work on other threads (Glide, data loads, the server) that answers on the main looper.
     * Returns as soon as the condition holds; fails if it does not within a minute of the wall clock.
     * The condition is asked once a round, so it may take what it finds (a started screen).
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Deadline one minute ahead on the monotonic clock, in nanoseconds.
        long end = System.nanoTime() + 60_000_000_000L;
        boolean held;
        // The condition's result is kept in held, so the final assertion uses the last answer and
        // does not ask again; a condition that consumes what it finds is called only once a round.
        while (!(held = done.getAsBoolean()) && System.nanoTime() < end) {
            // The sleep gives other threads time to run, and idle then runs what they posted; each
            // round also moves the looper clock on by 50 ms.
            Thread.sleep(25);
            idle(50);
        }
        assertTrue(what, held);
    }

    /** Waits until FullActivity's start methods take a start again: they drop one within 500 ms of the last. */
    public static void awaitStartDebounce() throws Exception {
        Field last = FullActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The last start time is read once, and only the wall clock moves after that, so the wait
        // ends at most about 500 ms later.
        long since = last.getLong(null);
        waitFor("500 ms since the last screen start", () -> System.currentTimeMillis() - since > 500);
    }

    /** Waits until the ad SDK shows the placement again: it shows none within a second of its last show. */
    @SuppressWarnings("unchecked")
    public static void awaitAdShowInterval(String placement) throws Exception {
        Field shows = AdMixer.class.getDeclaredField("lastShowTimes");
        shows.setAccessible(true);
        // The time of the placement's last show is read once; null means it was never shown, and
        // the wait returns at once.
        Long last = ((Map<String, Long>) shows.get(AdMixer.getInstance())).get(placement);
        waitFor("a second since the last " + placement, () -> last == null || System.currentTimeMillis() - last > 1000);
    }

    /** Waits for the work queued on the background executor so far. */
    public static void drain() throws Exception {
        // Blocks until an empty task has run on the executor, after the tasks queued before it.
        ThreadPools.executor.submit(() -> { }).get();
    }

    /** Waits for the A/B results the app publishes at its start, so that a test's own values stay. */
    public static void awaitAbStart() throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        // The latch task joins the A/B single thread's queue behind the start's work; after await,
        // the idle runs what that work posted to the main looper.
        AbThreadUtil.runOnSingleThread(started::countDown);
        started.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app counts its started activities in a static, and a test's activities never stop. */
    public static void leaveApp() throws Exception {
        Field count = App.class.getDeclaredField("foregroundCount");
        count.setAccessible(true);
        // Setting the count to 0 makes the app take itself to be in the background, which never
        // happens while a test's activities stay started.
        count.setInt(null, 0);
    }

    /** The intent the launcher starts the program with. */
    public static Intent launcher() {
        // Null when the package has no launcher activity; AppStartTest asserts that it is not.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The launcher activity, started as the launcher starts it. */
    public static ActivityController<SplashActivity> startSplash() {
        return Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
    }

    /** The program from its launcher to the MainActivity the splash starts. */
    public static ActivityController<MainActivity> startMain() {
        // The splash controller is not needed; only the start the splash records matters.
        startSplash();
        return followSplash(null);
    }

    /** After startSplash: the MainActivity the splash starts a second later (given the data if any), and its first second. */
    public static ActivityController<MainActivity> followSplash(Uri data) {
        // The splash starts MainActivity after a delay; a second of looper time gets the start
        // recorded.
        idle(1000);
        Intent next = nextStarted(MainActivity.class);
        if (data != null) {
            next.setData(data);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(1000);
        return main;
    }

    /** The next activity the program started of the given type, skipping others; null if none. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
        // Each call removes the intent it returns, so intents skipped here cannot be read again.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Taps a tab of the bottom bar (0 library, 1 daily, 2 create, 3 my works) as a finger would. */
    public static void tapTab(Activity main, int index) {
        ViewGroup bar = main.findViewById(R.id.mainTabLayout);
        // The bar's first child is the row that holds the tab views, in order.
        ViewGroup row = (ViewGroup) bar.getChildAt(0);
        assertTrue("the bottom bar shows its four tabs", row.getChildCount() >= 4);
        row.getChildAt(index).performClick();
        idle(500);
    }

    /** The fragment of the given type the activity holds, such as a tapped tab's. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** On the library tab: taps the category tab of that name; returns its page's grid once it lists something. */
    public static RecyclerView tapCategory(MainActivity main, String name) throws InterruptedException {
        SquareFragment square = fragment(main, SquareFragment.class);
        LibraryTabLayout tabs = square.getView().findViewById(R.id.tabLayout);
        waitFor("the library's tabs", () -> tabs.getCategoryList() != null);
        int index = 0;
        // Finds the position of the named category in the tab layout's list.
        while (!tabs.getCategoryList().get(index).getName().equals(name)) {
            index++;
        }
        // The tab views' ids are 3000 plus their position in the category list.
        tabs.findViewById(3000 + index).performClick();
        idle(500);
        RecyclerView[] grid = new RecyclerView[1];
        // The grid is looked up again each round, because the category's page and its view may be
        // created after the tap.
        waitFor("the page of " + name + " lists something", () -> {
            for (Fragment page : square.getChildFragmentManager().getFragments()) {
                if (page instanceof CategoryListFragment && page.getView() != null
                        && ((CategoryListFragment) page).getCategory().getName().equals(name)) {
                    grid[0] = page.getView().findViewById(R.id.recyclerView);
                }
            }
            return grid[0] != null && grid[0].getChildCount() > 0;
        });
        return grid[0];
    }

    /** The create tab's list: the import cell, the draw cell, then the user's own pictures. */
    public static RecyclerView createList(MainActivity main) {
        return fragment(main, CreateFragment.class).getView().findViewById(R.id.recyclerView);
    }

    /** Taps the create tab, then its import cell, the list laid out at a phone's size. */
    public static void tapImportCell(MainActivity main) {
        tapTab(main, 2);
        RecyclerView list = createList(main);
        // Measuring and laying out at a fixed 1080 × 1920 makes the list create its child views,
        // so the first child exists to be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Child 0 is the import cell, as the order in createList's description gives.
        list.getChildAt(0).performClick();
    }
}
