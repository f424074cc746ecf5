/*
 * Robolectric tests for SettingActivity. Each toggle row flips its switch and the stored value
 * that VibrationHelper and SettingFragment's static getters read, and the hide-completed toggle
 * also posts a FullFillEvent. setUp drops the VibrationHelper singleton, grants VIBRATE and gives
 * the shadow vibrator a motor, then starts the splash activity from which open() launches the
 * settings screen. Opening the screen a second time shows the stored values. The link test checks
 * the policy and terms intents, the rate page, and the hidden tap and long-press gesture that
 * opens the debug menu.
 */
package com.minovex.sandbox.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Switch;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.SecondLevelActivity;
import com.minovex.sandbox.ui.welcome.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.core.VibrationHelper;
import app.model.FullFillEvent;
import app.settings.SettingFragment;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The settings screen stores each toggle for the code that reads it, and opens its pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final GameServerStub server = new GameServerStub();
    private SplashActivity splash;

    public static class FillEvents {
        final List<FullFillEvent> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(FullFillEvent event) {
            seen.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        // Dropping the helper's singleton lets the next getInstance build it after the permission
        // and the vibrator below are in place.
        Field instance = VibrationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the manifest's VIBRATE is granted at install on a device
        shadowOf(App.application).grantPermissions("android.permission.VIBRATE");
        shadowOf((Vibrator) App.application.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(true);
        splash = Driver.startSplash().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SettingActivity open() {
        // start(splash, true, false) only records an intent; the activity is built from that
        // intent, and the looper is idled so work posted during setup has run.
        SettingActivity.start(splash, true, false);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean vibrates() {
        Vibrator vibrator = (Vibrator) App.application.getSystemService(Context.VIBRATOR_SERVICE);
        // Cancelling first makes isVibrating reflect only the vibrate(40) call that follows.
        vibrator.cancel();
        VibrationHelper.getInstance().vibrate(40);
        return shadowOf(vibrator).isVibrating();
    }

    @Test
    public void eachToggleIsStoredAndReadBackByItsUsers() {
        SettingActivity activity = open();
        Switch vibrate = activity.findViewById(R.id.vibrateSwitch);
        // Vibration starts switched on, and the helper vibrates with the default value.
        assertTrue(vibrate.isChecked());
        assertTrue(vibrates());
        activity.findViewById(R.id.vibrateLayout).performClick();
        assertFalse(vibrate.isChecked());
        assertFalse("the vibration helper reads the switched-off setting", vibrates());

        activity.findViewById(R.id.soundLayout).performClick();
        // One click each shows the defaults: sound and notifications start on, while the fill
        // animation starts off.
        assertFalse(SettingFragment.isSoundEnabled());
        activity.findViewById(R.id.switchLayout2).performClick();
        assertFalse(SettingFragment.isNotifyEnabled());
        activity.findViewById(R.id.switchLayout1).performClick();
        assertTrue(SettingFragment.isFillAnimEnabled());

        FillEvents events = new FillEvents();
        // Registering and unregistering in try/finally keeps the subscriber from staying on the
        // default bus for later tests.
        EventBus.getDefault().register(events);
        try {
            assertEquals(View.VISIBLE, activity.findViewById(R.id.hideCompletedCircle).getVisibility());
            activity.findViewById(R.id.switchLayout3).performClick();
            assertTrue(SettingFragment.isHideCompletedEnabled());
            // A single toggle posts exactly one event.
            assertEquals("the lists are told to hide finished pictures", 1, events.seen.size());
            // The hideCompletedCircle view hides once hide-completed is on.
            assertEquals(View.GONE, activity.findViewById(R.id.hideCompletedCircle).getVisibility());
        } finally {
            EventBus.getDefault().unregister(events);
        }

        // the screen opened again shows the stored values
        SettingActivity again = open();
        assertFalse(((Switch) again.findViewById(R.id.vibrateSwitch)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.soundSwitch)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch2)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch3)).isChecked());
        // Switching vibration back on in the new screen makes the same helper instance vibrate
        // again, so the setting is read on every vibrate call.
        again.findViewById(R.id.vibrateLayout).performClick();
        assertTrue(vibrates());
    }

    @Test
    public void linksOpenTheirPagesAndTheHiddenGestureOpensTheDebugMenu() {
        SettingActivity activity = open();
        // The policy and terms rows start ACTION_VIEW intents that carry their page addresses as
        // data.
        activity.findViewById(R.id.policy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://www.studio.example/pp1.html", policy.getDataString());
        activity.findViewById(R.id.term).performClick();
        assertEquals("https://www.studio.example/tos1.html", shadowOf(activity).getNextStartedActivity().getDataString());

        // The text2 row opens SecondLevelActivity with the rate_us fragment tag.
        activity.findViewById(R.id.text2).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondLevelActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("rate_us", rate.getStringExtra("fragment_tag"));

        View test = activity.findViewById(R.id.layout_test);
        View debug = activity.findViewById(R.id.debug);
        // A long press followed by two clicks leaves the debug menu closed; one more click and a
        // long press open it and show the debug row.
        test.performLongClick();
        test.performClick();
        test.performClick();
        assertFalse(TestActivity.isDebugOpen());
        test.performClick();
        test.performLongClick();
        assertTrue(TestActivity.isDebugOpen());
        assertEquals(View.VISIBLE, debug.getVisibility());
        debug.performClick();
        assertEquals(TestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
