/*
 * Splash screen that prepares app state and then hands off to the main screen. onCreate records a
 * picture sent from a notification, starts offline data loading, runs data migrations and a
 * network config request. It then launches the main activity about 500 ms after that work began,
 * through an idle-time task that first preloads a web view. The launch carries type 3 when the
 * splash came from such a notification, and back presses are swallowed while the splash shows.
 */
package com.minovex.sandbox.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ads.AdWindowHelper;
import com.minovex.sandbox.common.ui.BaseActivity;
import com.minovex.sandbox.fix.IdleTaskRunner;
import com.minovex.sandbox.model.common.config.NetworkConfigManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.anal.PushAnalytics;
import com.minovex.sandbox.utils.anal.SplashAnalytics;
import com.minovex.sandbox.utils.base.AppUtils;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.NetworkUtils;

import app.core.OfflineContentCache;
import app.core.OfflineManager;
import app.core2.DataMigration;
import app.core2.EventLogger;
import app.core2.LaunchTimer;
import app.reminder.PixelReminderScheduler;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class SplashActivity extends BaseActivity {
    /**
     * Set only when a push payload parsed; decides whether the main activity gets type 3.
     */
    private boolean fromPush = false;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logStep("super.onCreate");
        // Fills the static application reference if it is still null, since later calls here read
        // App.application.
        if (App.application == null) {
            App.application = getApplication();
        }

        setContentView(R.layout.activity_splash_2);
        // Touch blocking is lifted here and set again just before leaving for the main screen,
        // both only when the flag is on.
        if (AdWindowHelper.isAnrOptEnabled()) {
            AdWindowHelper.setTouchBlocked(this, false);
        }

        Intent intent = getIntent();
        if (intent != null) {
            int pushType = intent.getIntExtra("type", -1);
            // Type 3 carries a picture as JSON in "image" and a progress step in "step", which is
            // -1 when absent.
            if (pushType == 3) {
                String pixelImage = intent.getStringExtra("image");
                int progress = intent.getIntExtra("step", -1);
                if (pixelImage != null) {
                    // A payload that fails to parse only prints the trace: fromPush stays false,
                    // but the click is still logged below.
                    try {
                        PixelImage image = JsonUtils.fromJson(pixelImage, PixelImage.class);
                        PixelReminderScheduler.setPendingPixel(image);
                        fromPush = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PushAnalytics.clickUnfinished(progress);
                }
            }
        }

        // Reminders are cancelled on every creation of this activity.
        PixelReminderScheduler.cancelReminders(getApplicationContext());

        logStep("OfflineManager init start");
        OfflineManager.getInstance().init(App.application, SplashActivity::onOfflineInitDone);
        logStep("OfflineManager init end");

        handler = new Handler();

        // Start time for the 500 ms minimum; the work between here and the delay computation
        // counts toward it.
        long nowTime = System.currentTimeMillis();
        OfflineContentCache.getInstance().loadOfflineData();
        LaunchTimer.startLaunchTracking();
        SplashAnalytics.logShow();

        logStep("call appsflyer");
        logStep("call appsflyer end");

        DataMigration.migrateV5ToV6();
        DataMigration.migrateV14ToV15();
        DataMigration.migrateV89ToV90();
        
        new NetworkConfigManager().getNetworkConfig();

        // 至少500毫秒后进入主页
        long delay = Math.max(0, 500 - (System.currentTimeMillis() - nowTime));
        // For example, setup taking 380 ms gives a delay of 120 and a posted launch; 490 ms or
        // more gives 10 or less and an immediate launch.
        if (delay <= 10) {
            preloadAndLaunch();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preloadAndLaunch();
                }
            }, delay);
        }
    }

    private static void onOfflineInitDone(boolean success) {
    }

    /**
     * 预加载资源后再启动页面
     */
    private void preloadAndLaunch() {
        // 预加载并启动
        IdleTaskRunner.runInOrder(() -> {
            logStep("pre alloc webview start");
            // The web view is preloaded inside the same task, so the main activity starts only
            // after that call returns.
            App.preloadWebView(SplashActivity.this, false);
            logStep("pre alloc webview end");

            launchMainActivity();
        });
    }

    private void launchMainActivity() {
        if (AdWindowHelper.isAnrOptEnabled()) {
            AdWindowHelper.setTouchBlocked(this, true);
        }

        Bundle b = new Bundle();
        b.putString("unread_notification", AppUtils.hasUnreadNotification() ? "true":"false");
        EventLogger.logEventAsync("bitcolor_app_start", "from", "icon", b);
        Intent intent = new Intent(this, MainActivity.class);
        // Passes on only the push marker; the picture itself was stored earlier through
        // PixelReminderScheduler.
        if (fromPush) {
            intent.putExtra("type", 3);
        }
        startActivity(intent);
        // finish removes the splash from the back stack, and the zero transitions make the switch
        // without animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed launch so it cannot start the main screen after the splash is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash cannot be left before the launch; the press is only
        // logged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventLogger.logSimpleEvent("splash_back_click");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logSimpleEvent("splash_pv");
        EventLogger.logEventWithParams("src_splash", "action", "show");
        EventLogger.logEventWithParams("splash_network_status", "status",
                NetworkUtils.isNetworkAvailable(App.application) ? "true" : "false");
    }

    private static void logStep(String step) {
    }
}
