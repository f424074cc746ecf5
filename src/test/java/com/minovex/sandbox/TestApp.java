package com.minovex.sandbox;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app as every Robolectric test boots it (src/test/resources/robolectric.properties names it):
 * App itself, started on a clean slate. Robolectric gives each test a new Application but keeps one
 * class loader for the run, so static state outlives a test: the screens of earlier tests would
 * still be subscribed to EventBus's default bus, Glide would keep the first test's Application, and
 * App would still count the earlier tests' activities as started.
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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Glide.tearDown();
        super.onCreate();
    }
}
