/*
 * Tests the ad config the way a new user gets it, and what AdConfigManager does when a fetch
 * fails. The first test follows the config from the fetch at app start through loading the entry
 * interstitial and the banner. It then plays a rewarded video that grants buckets. The second test
 * points UrlConfig at a host that cannot be reached: the listener first gets the config kept in
 * the app's files dir, and, once that file is deleted, the error instead.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.sandbox.Driver;
import com.minovex.sandbox.TestApp;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.UrlConfig;
import app.reward.EditImageFragmentTest;
import app.support.AppUtils;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The ad config as a new user gets it: each test's app starts with no config file, and the game
 * server's stand-in is up before App.onCreate, whose ad SDK start fetches the config.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdConfigManagerTest {

    private static final GameServerStub server = new GameServerStub();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        // Cleared after every test so a failure flag that no load used cannot carry into the next
        // test.
        AppLovinSdk.failNextLoad = false;
    }

    private static File configFile() {
        // The file where the fetched config is kept; the tests use it to check it was written and
        // to delete it.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "adconfig_5000/minovex_ad_config_max_v6.json");
    }

    @Test
    public void aNewUserGetsTheAdConfigFetchedSoTheEntryInterstitialTheBannerAndTheBucketsVideoLoad() throws Exception {
        // No buckets in stock, so tapping the bucket opens the video offer.
        PreferenceUtils.putInt2("key_bucket_count", 0);
        MainActivity main = EditImageFragmentTest.startApp();
        // MainActivity asked for the entry interstitial and the banner; they load once the config is there
        Driver.waitFor("the entry interstitial loaded", () -> AdManager.isAdReady("enterEdit", "enter_coloring_page"));
        assertFalse(server.requests("/adConfig/getConfig").isEmpty());
        assertTrue(configFile().isFile());

        // the picture's first video load finds no fill, so the bucket's offer opens while the SDK loads again
        AppLovinSdk.failNextLoad = true;
        FullActivity full = EditImageFragmentTest.openFromLibrary(main, 2);
        ViewGroup banner = full.findViewById(R.id.adBanner);
        Driver.waitFor("the banner shows", () -> banner.getChildCount() == 1);

        full.findViewById(R.id.bucketViewNew).performClick();
        Driver.idle(100);
        // The flag is back to false, so the failing load has already happened by the time of the
        // tap.
        assertFalse(AppLovinSdk.failNextLoad);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        View watch = offer.findViewById(R.id.watch);
        assertFalse(watch.isEnabled());
        Driver.waitFor("Watch video is enabled", watch::isEnabled);
        watch.performClick();
        // The video grants as many buckets as the user's AB group number, so the expected count is
        // read from AppUtils.
        int group = AppUtils.getBitColorAbGroup();
        Driver.waitFor("the video played and granted the bucket", () -> PreferenceUtils.getInt2("key_bucket_count", 0) == group);
        assertFalse(offer.isShowing());
    }

    @Test
    public void aFailedFetchHandsOnTheKeptConfigAndWithNoneKeptTheListenerHearsTheError() throws Exception {
        // Waits for the start-up fetch to end, so the two requests below neither race it nor find
        // the file missing.
        Driver.waitFor("the start's fetch kept its answer",
                () -> configFile().isFile() && !AdConfigManager.getInstance().isLoading());
        List<Object> heard = new CopyOnWriteArrayList<>();
        AdConfigManager.ConfigListener listener = new AdConfigManager.ConfigListener() {
            @Override
            public void onSuccess(AdConfigResult result) {
                heard.add(result);
            }

            @Override
            public void onError(Throwable throwable) {
                heard.add(throwable);
            }
        };
        // NO_SERVER makes every fetch fail, so each answer must come from the kept file or be an
        // error.
        UrlConfig.setHostOverride(TestApp.NO_SERVER);
        try {
            AdConfigManager.getInstance().requestConfig(listener);
            Driver.waitFor("the kept config", () -> heard.size() == 1);
            // Four strategy results come from the config the start-up fetch wrote.
            assertEquals(4, ((AdConfigResult) heard.get(0)).getStrategyResultList().size());

            assertTrue(configFile().delete());
            AdConfigManager.getInstance().requestConfig(listener);
            Driver.waitFor("the error", () -> heard.size() == 2);
            // With no kept file the listener's onError gets the FileNotFoundException from reading
            // it.
            assertTrue(heard.get(1) instanceof FileNotFoundException);
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests without the
            // server.
            UrlConfig.setHostOverride(server.baseUrl());
        }
    }
}
