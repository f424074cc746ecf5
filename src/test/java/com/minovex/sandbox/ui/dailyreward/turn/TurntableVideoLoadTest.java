package com.minovex.sandbox.ui.dailyreward.turn;

import static com.minovex.sandbox.Driver.waitFor;
import static com.minovex.sandbox.common.ads.AdManagerTest.uploaded;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.applovin.sdk.AppLovinSdk;
import com.drarania.learningsanalyze.LearningsAnalyze;
import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ads.AdManagerTest;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core2.EventLogger;
import gameserver.GameServerStub;

/**
 * The lucky wheel's video load with the ad SDK started, as in AdManagerTest. A class of its own:
 * the video that the reload leaves ready would be seen there by the tests that need none loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class TurntableVideoLoadTest {

    private final GameServerStub server = new GameServerStub();

    @After
    public void tearDown() {
        AppLovinSdk.failNextLoad = false;
        server.stop();
    }

    @Test
    public void aWheelClosedWhileItsVideoLoadsAsksNoMoreWhenTheLoadFails() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        AdManagerTest.startAds(app);
        PreferenceUtils.putBoolean2("key_show_privacy_policy", false); // the app's events are sent
        MainActivity main = Driver.startMain().get();
        PreferenceUtils.putInt2("ROTATE_COUNT", 1);
        DailyRewardManager.getInstance().prefs.edit().putBoolean("claimed_t", true).commit();
        AppLovinSdk.failNextLoad = true;
        TurntableDialog dialog = new TurntableDialog(main);
        dialog.show();
        dialog.dismiss();
        // the strategy's own reload after the failure fills; by then the failure was heard
        waitFor("the reload fills", () -> AdManager.isAdReady("rewardVideo", "lucky_wheel"));
        EventLogger.logSimpleEvent("test_marker"); // sent after any ask of the closed wheel
        waitFor("the events are uploaded", () -> {
            LearningsAnalyze.get(app).flush();
            return uploaded(server).contains("test_marker");
        });
        assertEquals("the wheel asked for a video once, when it opened", 1,
                uploaded(server).split("\"dlg_rv_lucky_wheel\"", -1).length - 1);
    }
}
