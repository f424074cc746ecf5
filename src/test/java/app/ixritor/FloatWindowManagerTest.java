/*
 * Drives the app through splash and main screen, sends both to the background, then asks
 * FloatWindowManager to show its overlay twice on the same day while a local GameServerStub
 * answers network calls. Windows are counted through Robolectric's shadow window manager, so every
 * check is relative to the count taken before the first show. The first show must add exactly one
 * window whose start button launches MainActivity with the detail push type and the manager's
 * current picture id, and the tap must remove that window again. The second show on the same day
 * must add nothing.
 */
package app.ixritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.ui.welcome.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The float window shows a picture once a day while the app is in the background and opens it when tapped. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {

    /**
     * A new stub per test instance, since JUnit builds a fresh instance for each test; it is
     * started before and stopped after every test.
     */
    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
        Driver.leaveApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<View> windows(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Robolectric records every view added through the window manager, so the list grows by
        // one when the overlay is added and shrinks when it is removed, which is all the test
        // relies on.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(manager)).getViews();
    }

    @Test
    public void itShowsOnceADayInTheBackgroundAndOpensThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the overlay permission in the settings shadow before any screen starts, because
        // the overlay is drawn over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        // installed today: the offline content names the picture of install day 1
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        ActivityController<SplashActivity> splash = Driver.startSplash();
        ActivityController<MainActivity> main = Driver.followSplash(null);
        // Pausing and stopping both activities puts the app in the background, the state the next
        // assertion confirms the manager sees before it is asked to show.
        splash.pause().stop();
        main.pause().stop();
        assertTrue(FloatWindowManager.isOpenNotificationDialog());

        // Other windows may already be attached, so later checks compare against this baseline
        // instead of an absolute number.
        int before = windows(app).size();
        FloatWindowManager.getInstance().showIfNotShownToday(app, "push-1", false);
        // The show may finish after the call returns, so this polls until the count grows instead
        // of asserting at once.
        Driver.waitFor("the floating window shows", () -> windows(app).size() > before);
        List<View> shown = windows(app);
        assertEquals(before + 1, shown.size());
        // The most recently added view is the float window.
        View window = shown.get(shown.size() - 1);

        window.findViewById(R.id.startBtn).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bitcolor://detail", open.getStringExtra("pushType"));
        // The id sent must be the one the manager holds in pixelImage after showing.
        assertEquals(FloatWindowManager.getInstance().pixelImage.getId(), open.getStringExtra("imageId"));
        // Tapping the start button also removes the window, bringing the count back to the
        // baseline.
        assertEquals(before, windows(app).size());

        // not again today
        FloatWindowManager.getInstance().showIfNotShownToday(app, "push-2", false);
        // Gives any delayed show a chance to run, first with a short sleep for background work and
        // then by draining the main looper, before asserting that no window was added.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, windows(app).size());
    }
}
