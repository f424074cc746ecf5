package com.minovex.sandbox.common.ads;

import static com.minovex.sandbox.Driver.waitFor;
import static com.minovex.sandbox.Driver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinSdk;
import com.drarania.learningsanalyze.LearningsAnalyze;
import app.model.TextHolder;
import com.minovex.sandbox.Driver;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.ui.dailyreward.turn.TurntableDialog;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ad.stats.DataRepository;
import ads.AdListener;
import config.AdConfigManager;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The ad manager as the screens call it, with the ad config fetched from the game server's stand-in
 * and the AppLovin MAX stand-in behind the adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final GameServerStub server = new GameServerStub();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        startAds(app);
        assertNotNull(DataRepository.getInstance().getPlacement("rewardVideo"));
    }

    /** Starts the ad SDK again once the game server's stand-in is up. */
    public static void startAds(Application app) throws Exception {
        // App.onCreate started the SDK before the game server's stand-in was up: that fetch fails.
        waitFor("the start's config load ends", () -> !AdConfigManager.getInstance().isLoading());
        AdManager.initAd(app);
        waitFor("the rewarded video's placement", () -> DataRepository.getInstance().getPlacement("rewardVideo") != null);
    }

    @After
    public void tearDown() {
        AppLovinSdk.failNextLoad = false;
        server.stop();
    }

    @Test
    public void aRewardedVideoForAnImportGrantsTwoImports() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceUtils.putInt("key_import_count", 0);
        MainActivity main = Driver.startMain().get();
        AdManager.preload("rewardVideo");
        waitFor("the video is ready", () -> AdManager.isAdReady("rewardVideo", "import"));
        assertTrue(AdManager.isAdReady("rewardVideo", "import"));

        Driver.awaitAdShowInterval("rewardVideo"); // another test of this class may have shown one just now
        Driver.tapImportCell(main);
        idle(3000);

        assertEquals(2, PreferenceUtils.getInt("key_import_count", -1));
    }

    @Test
    public void theExitInterstitialAndTheBannerShowAndTheirEventsAreUploaded() throws Exception {
        MainActivity main = Driver.startMain().get();
        // MainActivity preloads "enterEdit" and "editBanner" as it starts
        waitFor("the interstitial is ready", () -> AdManager.isAdReady("enterEdit", "exit_coloring_page"));
        EventBus.getDefault().post(new TextHolder("pic-1"));
        idle(3000);

        FrameLayout container = new FrameLayout(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(container);
        AdManager.showBanner("editBanner", container);
        idle(1000);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        AdManager.hideBanner("editBanner");
        assertEquals(View.GONE, container.getVisibility());

        // the ad events go through the app's analytics pipeline to the game server's stand-in
        String shown = "\"name\":\"adsdk_ad_show\"";
        String closed = "\"name\":\"adsdk_ad_close\"";
        String exit = "\"position\":\"exit_coloring_page\"";
        waitFor("the ad events are uploaded", () -> {
            LearningsAnalyze.get(app).flush();
            String body = uploaded(server);
            return body.contains(shown) && body.contains(closed) && body.contains(exit);
        });
        String body = uploaded(server);
        assertTrue(body.contains(shown) && body.contains(closed) && body.contains(exit));
    }

    @Test
    public void theLuckyWheelAsksAgainAfterAFailedLoadAndItsRewardedSpinIsCounted() throws Exception {
        MainActivity main = Driver.startMain().get();
        // the wheel was spun before and today's free spin is claimed: the next spin needs a video
        PreferenceUtils.putInt2("ROTATE_COUNT", 1);
        DailyRewardManager.getInstance().prefs.edit().putBoolean("claimed_t", true).commit();
        AppLovinSdk.failNextLoad = true;
        TurntableDialog dialog = new TurntableDialog(main);
        dialog.show();
        idle(100);
        assertFalse("the stand-in's failure was used", AppLovinSdk.failNextLoad);
        View spin = dialog.findViewById(R.id.frame_btn);
        assertFalse(AdManager.isAdReady("rewardVideo", "lucky_wheel"));
        assertFalse("the button waits for a video", spin.isEnabled());
        // the strategy loads again 2 s after a first failure, and the dialog hears the fill
        idle(1800);
        assertFalse(spin.isEnabled());
        idle(400);
        assertTrue(AdManager.isAdReady("rewardVideo", "lucky_wheel"));
        assertTrue(spin.isEnabled());

        spin.performClick();
        idle(8000);
        assertEquals(2, PreferenceUtils.getInt2("ROTATE_COUNT", 0));
    }

    @Test
    public void aRewardedVideoAskedForWithNoneLoadedStillHearsItsClose() throws Exception {
        // the bonus offer's watch button goes on to the picture only when the video closes
        assertFalse(AdManager.isAdReady("rewardVideo", "openbonus"));
        List<String> closed = new ArrayList<>();
        boolean shown = AdManager.showRewardedAd("rewardVideo", "openbonus", new AdListener() {
            @Override
            public void onAdClose(String placementId) {
                closed.add(placementId);
            }
        }, AdManager.getAdSessionId());
        idle(1000);

        assertFalse(shown);
        assertEquals(Collections.singletonList("rewardVideo"), closed);
    }

    /** The bodies of the analytics uploads that the game server's stand-in took. */
    public static String uploaded(GameServerStub server) {
        StringBuilder out = new StringBuilder();
        for (GameServerStub.RecordedRequest request : server.requests("/learnings/v1/events")) {
            out.append(request.bodyText());
        }
        return out.toString();
    }
}
