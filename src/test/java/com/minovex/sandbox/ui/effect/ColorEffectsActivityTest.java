/*
 * Robolectric tests for the color-effect picker screen, the one-time unlock announcement and the
 * finish-page hint. Each test runs with a started GameServerStub and an app started from its
 * splash screen. setUp sets the show_color_effect A/B flag to true and drops the
 * ColorEffectsManager singleton, so the field manager holds a fresh instance; tearDown clears the
 * flags and drops the singleton again. The picker test drives the activity's RecyclerView and
 * select label, the unlock test feeds onImageComplete calls to the manager and watches
 * ShadowDialog, and the hint test fakes the package's first-install time through the shadow
 * package manager.
 */
package com.minovex.sandbox.ui.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.model.effect.ColorEffectsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import app.coloreffect.UnlockEffectDialog;
import app.effect.EffectHintGuide;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The effect picker lists, previews and commits effects; unlocked effects are announced once. */
@RunWith(RobolectricTestRunner.class)
public class ColorEffectsActivityTest {

    /**
     * The stub server starts before every test and stops after it, so a running server never
     * carries into the next test.
     */
    private final GameServerStub server = new GameServerStub();
    private ColorEffectsManager manager;

    @Before
    public void setUp() throws Exception {
        server.start();
        // the app opens other screens only after its splash screen
        Driver.startSplash();
        // the A/B results the app publishes at its start come first; the test's value then stays
        Driver.awaitAbStart();
        // The single-entry map sets show_color_effect to true for the code under test; tearDown
        // later passes an empty map in its place so the flag does not outlive the test.
        BitColorABTestManager.getInstance().update(null, Collections.singletonMap("show_color_effect", true));
        // resetManager has to run before getInstance: manager must be the instance built after the
        // reset and after the flag is set, not the one a previous test left behind.
        resetManager();
        manager = ColorEffectsManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BitColorABTestManager.getInstance().update(null, Collections.emptyMap());
        resetManager();
    }

    /** The manager keeps its list in memory: each test starts from the shipped asset and leaves no unlocks behind. */
    private static void resetManager() throws Exception {
        // Setting the private static field to null by reflection makes the next getInstance call
        // build a new manager.
        Field instance = ColorEffectsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The main looper is idled first so the adapter has bound its rows;
     * findViewHolderForAdapterPosition returns null for a position with no bound holder, and
     * reading itemView would then throw a NullPointerException.
     */
    private static View item(Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_RecycleList);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tappingPreviewsAndSelectCommitsOnlyUnlockedEffects() {
        ColorEffectsActivity activity = Robolectric.buildActivity(ColorEffectsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_RecycleList);
        // four shipped effects and the trailing "more to come" item
        assertEquals(5, list.getAdapter().getItemCount());
        TextView select = activity.findViewById(R.id.tv_select);
        // Before any tap, "default" is the selected effect and the label already reads as
        // selected.
        assertEquals("default", manager.getSelectedEffect().effectId);
        assertEquals(activity.getString(R.string.color_effect_selected), select.getText().toString());

        item(activity, 1).performClick(); // glow: previewed, not yet committed
        assertEquals("default", manager.getSelectedEffect().effectId);
        assertEquals(activity.getString(R.string.color_effect_select), select.getText().toString());
        // Only the select label commits the previewed effect, so the manager's selection changes
        // here and not on the item tap.
        select.performClick();
        assertEquals("glow", manager.getSelectedEffect().effectId);
        assertEquals(activity.getString(R.string.color_effect_selected), select.getText().toString());

        item(activity, 2).performClick(); // sparkle: locked until three finished pictures
        // For a locked item the label shows the unlock requirement formatted with 3 and is made
        // not clickable, so select cannot commit the locked effect.
        assertEquals(activity.getString(R.string.color_effect_unlock_finish, 3), select.getText().toString());
        assertFalse(select.isClickable());
        assertEquals(View.VISIBLE, item(activity, 2).findViewById(R.id.img_lock).getVisibility());
    }

    @Test
    public void anUnlockedEffectIsAnnouncedOnceAndItsGoOpensThePicker() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        manager.showColorEffectsDialog(host);
        // With no finished pictures, showColorEffectsDialog shows no dialog at all.
        assertNull("nothing unlocked yet", ShadowDialog.getLatestDialog());

        // Three finished pictures match the sparkle effect's requirement from the picker test,
        // which is enough to unlock it and raise the guide flag.
        for (int i = 0; i < 3; i++) {
            manager.onImageComplete(); // as the coloring screen does for each finished picture
        }
        assertTrue(manager.isShowGuide());
        manager.showColorEffectsDialog(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnlockEffectDialog);
        assertTrue(dialog.isShowing());
        // The dialog's go button both dismisses the dialog and starts ColorEffectsActivity with
        // page_from set to dlg_unlock.
        dialog.findViewById(R.id.tv_go).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ColorEffectsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dlg_unlock", next.getStringExtra("page_from"));

        // ShadowDialog.reset clears the latest-dialog record, so a null result afterwards means no
        // new dialog was shown.
        ShadowDialog.reset();
        manager.onImageComplete();
        manager.showColorEffectsDialog(host);
        assertNull("the same effect is not announced twice", ShadowDialog.getLatestDialog());

        // the coloring screen's guide shows once: after it is shown, a later unlock does not bring it back
        manager.setShowGuide();
        assertFalse(manager.isShowGuide());
        // Once setShowGuide has cleared the guide flag, onAppStart does not bring it back.
        manager.onAppStart();
        assertFalse(manager.isShowGuide());
    }

    @Test
    public void theFinishPageHintShowsOnceAndNotOnTheInstallDay() throws Exception {
        App app = (App) App.application;
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // A first-install time of now makes today the install day, so showEffectHint returns false
        // and leaves the view GONE.
        info.firstInstallTime = System.currentTimeMillis();
        shadowOf(app.getPackageManager()).installPackage(info);
        TextView hint = new TextView(app);
        hint.setVisibility(View.GONE);
        assertFalse(EffectHintGuide.showEffectHint(hint));
        assertEquals(View.GONE, hint.getVisibility());

        // Going back 3 * 24 * 3600 * 1000 = 259200000 ms puts the install three days in the past,
        // so the hint shows with its text.
        info.firstInstallTime = System.currentTimeMillis() - 3L * 24 * 3600 * 1000;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(EffectHintGuide.showEffectHint(hint));
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app.getString(R.string.effect_view_hint), hint.getText().toString());
        // A second call, even on a fresh view, returns false because the hint has already been
        // shown once.
        assertFalse(EffectHintGuide.showEffectHint(new TextView(app)));
        // Showing the hint also gives the view a background.
        assertNotNull(hint.getBackground());
    }
}
