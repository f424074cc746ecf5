package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.ui.SecondLevelActivity;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.ui.welcome.SplashActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.PurchaseManager2;
import app.create.CreateFragment;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The subscription screen and the VIP check, with Play Billing answering unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {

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

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    private MainActivity startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle(1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        idle(500);
        return main;
    }

    @Test
    public void buyingAnswersUnpaidSoTheScreenStaysWithoutVipAndCloseLeaves() throws Exception {
        MainActivity main = startMain();
        // as the unlock dialog's premium button opens it
        FullActivity.startSubscription(main, "bomb_0", "pic-1");
        Intent next = shadowOf(main).getNextStartedActivity();
        FullActivity screen = Robolectric.buildActivity(FullActivity.class, next).setup().get();
        idle(500);
        assertEquals("bomb_0", SubscriptionFragment.getSource());
        View buy = screen.findViewById(R.id.buy);
        assertTrue(buy.isShown());

        buy.performClick();
        waitFor(() -> !server.purchaseEvents().isEmpty());
        assertFalse(server.purchaseEvents().isEmpty());
        assertFalse(screen.isFinishing());
        assertFalse(PurchaseManager2.getInstance().isVip());

        screen.findViewById(com.smaato.sdk.R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStoredPurchaseMakesTheUserVipAndTheImportNeedsNoVideo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceUtils.putInt("key_import_count", 0);
        // the record the app keeps once billing reported the purchase
        PreferenceUtils.putBoolean2("last_record_is_vip", true);
        assertTrue(PurchaseManager2.getInstance().isVip());

        MainActivity main = startMain();
        ViewGroup bar = main.findViewById(R.id.mainTabLayout);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(2).performClick();
        idle(500);
        CreateFragment create = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CreateFragment) {
                create = (CreateFragment) f;
            }
        }
        RecyclerView list = create.getView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        idle(500);

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondLevelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, PreferenceUtils.getInt("key_import_count", -1));
    }
}
