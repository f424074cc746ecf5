/*
 * Starts the program the way the launcher does and walks its first screens against a game server
 * stub, rendering with native graphics so that Screens can save pictures. The splash is started
 * from the manifest's launch intent. After one second of looper time, the MainActivity intent it
 * recorded is built, and each bottom-bar tab is tapped in turn. Each tap must show that tab's
 * fragment; the library tab must also list the Animals category. The system property "tab" limits
 * the loop to a single tab.
 */
package com.minovex.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.ui.welcome.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import app.create.CreateFragment;
import app.library.SquareFragment;
import app.mywork.MyWorkFragment;
import app.selridor.DailyFragment;
import gameserver.GameServerStub;

/**
 * The program's start as Android runs it: App from the manifest, the launcher activity, then the
 * activity it starts itself, then the bottom-bar tabs tapped one by one. It is also the README's start
 * command (mvn test -Dtest=AppStartTest [-Dtab=library|daily|create|mywork]), which prints the texts of
 * each screen and saves a picture of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * The two lists line up by index with each other and with the tab index passed to
     * Driver.tapTab: 0 is library/SquareFragment and 3 is mywork/MyWorkFragment.
     */
    private static final List<String> TABS = Arrays.asList("library", "daily", "create", "mywork");
    private static final List<Class<? extends Fragment>> TAB_FRAGMENTS = Arrays.asList(
            SquareFragment.class, DailyFragment.class, CreateFragment.class, MyWorkFragment.class);

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLauncherLeadsToMainActivityWhoseTabsEachOpenTheirFragment() throws Exception {
        assertNotNull("the manifest names a launcher activity", Driver.launcher());
        // Robolectric builds the application class that the manifest names, so the test ends here
        // if it is not App.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);

        SplashActivity splash = Driver.startSplash().get();
        Screens.show(splash, "1-splash");
        // The splash starts the next screen after a delay; a second of looper time lets that start
        // be recorded.
        Driver.idle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash starts the next screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Driver.idle(1000);
        Screens.show(main, "2-main");

        String picked = System.getProperty("tab");
        for (int i = 0; i < TABS.size(); i++) {
            // With no "tab" property, or an empty one, every tab runs; with -Dtab=daily, only
            // index 1 runs.
            if (picked != null && !picked.isEmpty() && !picked.equals(TABS.get(i))) {
                continue;
            }
            Driver.tapTab(main, i);
            Screens.show(main, "3-tab-" + TABS.get(i));
            assertTrue(TABS.get(i) + " shows " + TAB_FRAGMENTS.get(i).getSimpleName(),
                    isShown(main, TAB_FRAGMENTS.get(i)));
            if (i == 0) {
                // the library lists the categories of the shipped offline content
                assertTrue(Screens.texts(main.getWindow().getDecorView()).contains("Animals"));
            }
        }
    }

    private static boolean isShown(FragmentActivity activity, Class<? extends Fragment> type) {
        // A tab's fragment may already be added while another tab shows, so it counts only when it
        // is added, has a view and has the user-visible hint set.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null
                    && fragment.getUserVisibleHint()) {
                return true;
            }
        }
        return false;
    }
}
