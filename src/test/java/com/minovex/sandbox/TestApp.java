/*
 * Before handing over to App.onCreate, resets static state by reflection, registers the manifest's
 * content providers, sets the reported GL version and picks the host for requests. After
 * App.onCreate returns, waits for the calls that start put on the long-timeout OkHttp client.
 * Everything before super.onCreate shapes what App.onCreate finds, and the wait after it keeps
 * those calls from reaching a server a test starts later.
 */
package com.minovex.sandbox;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.bumptech.glide.Glide;
import com.minovex.adsdk.common.AppHolder;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.Map;

import net.OkHttpManager;
import okhttp3.Dispatcher;

import app.config.UrlConfig;
import app.mixer.AdMixer;
import core.TaskScheduler;

/**
 * The app as every Robolectric test boots it (src/test/resources/robolectric.properties names it):
 * App itself, started on a clean slate. Robolectric gives each test a new Application but keeps one
 * class loader for the run, so static state outlives a test: the screens of earlier tests would
 * still be subscribed to EventBus's default bus, Glide would keep the first test's Application, App
 * would still count the earlier tests' activities as started, and the ad SDK's AppHolder,
 * TaskScheduler and AdMixer would follow the first test's Application, find it in front and keep
 * its loads. The requests of the start go to the game server's stand-in when the test class started
 * it before (in @BeforeClass), else to NO_SERVER, a closed port of this machine, and are answered
 * before the test goes on.
 * Android creates the content providers the manifest declares before the application's onCreate;
 * Robolectric does not, so this does. The device reports OpenGL ES 3.0, which the 3D screen needs to
 * stay open; the host's default answers 0.
 */
public class TestApp extends App {

    public static final String NO_SERVER = "http://127.0.0.1:1/";

    @Override
    public void onCreate() {
        try {
            // With EventBus's cached default instance cleared, the next getDefault builds a fresh
            // bus, so no subscriber from an earlier test is left on it.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // Both static counters of App go back to 0, as in a new process.
            for (String name : new String[] {"startCount", "foregroundCount"}) {
                Field count = App.class.getDeclaredField(name);
                count.setAccessible(true);
                count.setInt(null, 0);
            }
            // Each declared provider is built with its no-argument constructor. attachInfo binds
            // it to this Application and also runs the provider's onCreate.
            for (ProviderInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
                // An authority string may list several authorities separated by semicolons, and
                // each one is registered to the same provider instance.
                for (String authority : info.authority.split(";")) {
                    ShadowContentResolver.registerProviderInternal(authority, provider);
                }
            }
            // The names must match fields declared on each singleton's own class. A renamed field
            // throws NoSuchFieldException, which is wrapped below.
            reset(AppHolder.getInstance(), "application", "currentActivity", "startedCount", "everStarted");
            reset(TaskScheduler.getInstance(), "inFront", "pending");
            reset(AdMixer.getInstance(), "adCache", "lastShowTimes", "pendingTasks", "initialized");
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // Any reflective or package lookup failure aborts onCreate instead of leaving the
            // process half reset.
            throw new IllegalStateException(e);
        }
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x30000;
        Shadows.shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Drops Glide's singleton, so the next Glide use builds one on this test's Application.
        Glide.tearDown();
        // Only an unset override is replaced, so a host set earlier is kept.
        if (UrlConfig.getHostOverride() == null) {
            UrlConfig.setHostOverride(NO_SERVER);
        }
        super.onCreate();
        // The start's ad config fetch: a stand-in that the test starts later must not take it.
        Dispatcher calls = OkHttpManager.INSTANCE.getLongTimeClient().dispatcher();
        try {
            // Polls every 5 ms, at most 400 times (about 2 s), until the dispatcher has no running
            // or queued call. After that the test goes on even if calls remain.
            for (int i = 0; i < 400 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and stops waiting.
            Thread.currentThread().interrupt();
        }
    }

    /** Sets the named fields as a new process has them: null, 0, false or an empty map. */
    private static void reset(Object target, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            Class<?> type = field.getType();
            // A Map field is cleared in place, which requires it to hold a non-null map. Every
            // other field gets the default for its type.
            if (Map.class.isAssignableFrom(type)) {
                ((Map<?, ?>) field.get(target)).clear();
            } else {
                // Only int, boolean and reference types are handled: any other primitive would
                // receive null, and Field.set would throw IllegalArgumentException.
                field.set(target, type == int.class ? 0 : type == boolean.class ? false : null);
            }
        }
    }
}
