/*
 * Tests the subscription screen against a game server stub that each test starts before it runs
 * and stops after it. The first test opens the screen the way the unlock dialog does and taps buy.
 * It then waits until the purchase event reaches the server, and checks that the user is still not
 * VIP and that close finishes the screen. The second test writes the stored VIP record first and
 * checks that the create tab's import cell then opens its screen with the import count left at
 * zero.
 */
package app.subscription;

import static com.minovex.sandbox.Driver.waitFor;
import static com.minovex.sandbox.Driver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.ui.SecondLevelActivity;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.core.PurchaseManager2;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The subscription screen and the VIP check, with Play Billing answering unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own stub, started in setUp
     * and stopped in tearDown.
     */
    private final GameServerStub server = new GameServerStub();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void buyingAnswersUnpaidSoTheScreenStaysWithoutVipAndCloseLeaves() throws Exception {
        MainActivity main = Driver.startMain().get();
        // as the unlock dialog's premium button opens it
        FullActivity.startSubscription(main, "bomb_0", "pic-1");
        // Robolectric only records the start; nextStarted takes the recorded FullActivity intent,
        // skipping any other starts, and the test builds the screen from it.
        Intent next = Driver.nextStarted(FullActivity.class);
        FullActivity screen = Robolectric.buildActivity(FullActivity.class, next).setup().get();
        // Runs the main-looper work due within 500 ms so the fragment has read its source from the
        // intent before the check.
        idle(500);
        assertEquals("bomb_0", SubscriptionFragment.getSource());
        View buy = screen.findViewById(R.id.buy);
        assertTrue(buy.isShown());

        buy.performClick();
        // The event goes to the server off the main thread, so waitFor polls for up to a minute
        // and idles the looper between polls.
        waitFor("the purchase event reaches the server", () -> !server.purchaseEvents().isEmpty());
        assertFalse(server.purchaseEvents().isEmpty());
        assertFalse(screen.isFinishing());
        assertFalse(PurchaseManager2.getInstance().isVip());

        // This id is read from another package's R class, not from the app's own R.
        screen.findViewById(com.smaato.sdk.R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStoredPurchaseMakesTheUserVipAndTheImportNeedsNoVideo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starting the count at 0 lets the last assertion show that the VIP path did not count
        // this import.
        PreferenceUtils.putInt("key_import_count", 0);
        // the record the app keeps once billing reported the purchase
        PreferenceUtils.putBoolean2("last_record_is_vip", true);
        // isVip is checked before the app starts, so it reads the stored record alone.
        assertTrue(PurchaseManager2.getInstance().isVip());

        MainActivity main = Driver.startMain().get();
        Driver.tapImportCell(main);
        idle(500);

        // The started screen is read from MainActivity's shadow, where the import cell's tap
        // records it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondLevelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, PreferenceUtils.getInt("key_import_count", -1));
    }
}
