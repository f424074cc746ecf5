package com.minovex.sandbox;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;

/**
 * The app as every Robolectric test boots it (src/test/resources/robolectric.properties names it):
 * App itself, started on a clean slate. Robolectric gives each test a new Application but keeps one
 * class loader for the run, so static state outlives a test: the screens of earlier tests would
 * still be subscribed to EventBus's default bus, Glide would keep the first test's Application, and
 * App would still count the earlier tests' activities as started. Android creates the content
 * providers the manifest declares before the application's onCreate; Robolectric does not, so this
 * does.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            for (String name : new String[] {"startCount", "foregroundCount"}) {
                Field count = App.class.getDeclaredField(name);
                count.setAccessible(true);
                count.setInt(null, 0);
            }
            for (ProviderInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
                for (String authority : info.authority.split(";")) {
                    ShadowContentResolver.registerProviderInternal(authority, provider);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Glide.tearDown();
        super.onCreate();
    }
}
