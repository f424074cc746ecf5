/*
 * Shows the app's settings screen: each row is a toggle or a link, and every tap arrives in one
 * click handler. Most toggles read their current value from the default shared preferences, flip
 * it, mirror it on the row's switch and write it back, then log the new value. The public static
 * getters read those same keys with the same defaults, so the rest of the app and this screen
 * agree on each value. Notification sound and the floating notification keep their state in their
 * own owners and are only mirrored here. A long press on the test row, followed by taps, unlocks a
 * debug entry.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.model.FullFillEvent;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.receiver.ColorNotificationReceiver;
import com.minovex.sandbox.common.ui.SecondLevelActivity;
import com.minovex.sandbox.common.ui.VisibleFragment;
import com.minovex.sandbox.model.effect.ColorEffect;
import com.minovex.sandbox.model.effect.ColorEffectsManager;
import com.minovex.sandbox.ui.edit.widget.EditGuideDialog;
import com.minovex.sandbox.ui.effect.ColorEffectsActivity;
import com.minovex.sandbox.ui.setting.TestActivity;
import com.minovex.sandbox.utils.anal.SettingsAnalytics;
import com.minovex.sandbox.utils.base.BitmapUtils;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.FeedbackUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.overlay.OverlayPermissionDialog;

import app.ixritor.FloatWindowManager;

import app.bonus.FacebookDialog;

import org.greenrobot.eventbus.EventBus;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * Serves as the click and long-click listener for every row it wires up, so each handler tells
 * rows apart by view id.
 */
public class SettingFragment extends VisibleFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Filled in onCreateView and synced from preferences there; onClick later calls setChecked on
     * them, so clicks only work once the view has been created.
     */
    private Switch fillAnimSwitch, notifySwitch, hideCompletedSwitch, showShadingSwitch, doubleClickSwitch, soundSwitch, notificationSoundSwitch,floatNotificationSwitch, vibrateSwitch;
    /**
     * Small indicator views that start visible only when the caller asked for them, and are hidden
     * for good once the matching row is tapped.
     */
    private View hideCompletedCircle, doubleClickPoint;
    /**
     * Copied from the fragment arguments in onCreate; they default to false when no arguments were
     * set.
     */
    private boolean showHideCompleteCircle, showDoubleClickPoint;
    private View rootView;
    private ImageView effectImage;

    /**
     * Counts taps on the test row, but only while debugUnlocked is on; onLongClick compares it
     * with exactly three.
     */
    private int testTapCount;
    /**
     * Flipped by each long press that doesn't meet the debug condition, so two long presses in a
     * row lock it again.
     */
    private boolean debugUnlocked = false;

    /**
     * Passes the two indicator flags through the argument bundle instead of fields, so they come
     * back when the fragment is recreated and onCreate reads them again.
     */
    public static SettingFragment newInstance(boolean showHideCompleteCircle, boolean showDoubleClickPoint) {
        SettingFragment fragment = new SettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showHideCompleteCircle", showHideCompleteCircle);
        bundle.putBoolean("showDoubleClickPoint", showDoubleClickPoint);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onClick(View v) {
        // Marks the edit guide as seen before showing it; any exception from showing the dialog is
        // printed and ignored, so the screen stays open.
        if (v.getId() == com.ironsource.sdk.mediation.R.id.text1) { //edit guide
            SettingsAnalytics.logClickGuide();
            PreferenceUtils.putBoolean2("key_new_user_edit_guide", true);
            try {
                EditGuideDialog.show(getActivity(), "setting");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == com.appsflyer.R.id.text2) {
            SecondLevelActivity.startRateUs(getActivity());
            SettingsAnalytics.logClickFeedback();
        } else if (v.getId() == com.ironsource.sdk.mediation.R.id.contact) {
            FeedbackUtils.sendFeedback(getContext());
            SettingsAnalytics.logClickContactUs();
        } else if (v.getId() == R.id.layout_test) {
            if (debugUnlocked) {
                // Taps only count while unlocked; the long-press handler does the rest of the
                // debug unlock.
                ++ testTapCount;
            }

        } else if (v.getId() == R.id.policy) {
            ContextUtils.openLink(v.getContext(), "https://www.studio.example/pp1.html");
            SettingsAnalytics.logClickPolicy();
        } else if (v.getId() == R.id.colorEffects) {
            ColorEffectsActivity.start(getActivity(), "setting_page");
        } else if (v.getId() == R.id.term) {
            ContextUtils.openLink(v.getContext(), "https://www.studio.example/tos1.html");
            SettingsAnalytics.logClickTermsOfUse();
        } else if (v.getId() == R.id.notificationSoundLayout) {
            // Flips the receiver's own stored flag rather than a preference here, then mirrors the
            // new value on the switch.
            boolean enable = !ColorNotificationReceiver.isSoundEnabled();
            ColorNotificationReceiver.setSoundEnabled(enable);
            notificationSoundSwitch.setChecked(enable);

        } else if (v.getId() == R.id.floatNotificationLayout) {
            // Without overlay permission, the flag is set to true and the permission dialog opens,
            // but the switch is left as it was; onStart re-reads the flag and updates the switch
            // when the screen returns.
            if (!FloatWindowManager.canDrawOverlay()) {
                FloatWindowManager.setOpenNotificationDialog(true);
                OverlayPermissionDialog dialog = new OverlayPermissionDialog(getContext(), "setting_page");
                dialog.show();
            } else {
                // With permission granted, this is a plain flip of the stored flag, followed by a
                // report of the new state.
                boolean enable = !FloatWindowManager.isOpenNotificationDialog();
                FloatWindowManager.setOpenNotificationDialog(enable);
                floatNotificationSwitch.setChecked(enable);
                FloatWindowManager.reportSwitchState();
            }
        } else if (v.getId() == R.id.facebook) {
            SettingsAnalytics.logClickFacebook();
            FacebookDialog.openFacebookPage(getActivity());
        } else if (v.getId() == R.id.debug) {
            TestActivity.start(getActivity());
        } else {
            // Any id not matched above lands here, including switchLayout1, which falls to the
            // last else and toggles the fill animation.
            String prefKey;
            boolean selected;
            boolean defaultValue;
            Switch targetView;
            if (v.getId() == R.id.switchLayout2) {
                prefKey = "pref_key_notify";
                targetView = notifySwitch;
                defaultValue = true;
            } else if (v.getId() == R.id.switchLayout3) {
                prefKey = "pref_key_hide_completed";
                targetView = hideCompletedSwitch;
                defaultValue = false;
            } else if (v.getId() == R.id.layout_show_shading) {
                prefKey = "pref_show_shading";
                targetView = showShadingSwitch;
                defaultValue = false;
            } else if (v.getId() == R.id.layout_double_click) {
                prefKey = "pref_dobule_click";
                targetView = doubleClickSwitch;
                defaultValue = true;
            } else if (v.getId() == R.id.soundLayout) {
                prefKey = "pref_play_sound";
                targetView = soundSwitch;
                defaultValue = true;
            }else if (v.getId() == R.id.vibrateLayout) {
                prefKey = "pref_key_vibrate";
                targetView = vibrateSwitch;
                defaultValue = true;
            }else {
                prefKey = "pref_key_fill_anim";
                targetView = fillAnimSwitch;
                defaultValue = false;
            }

            // The stored value is negated, not the switch state, so switch and preference can't
            // drift. Example: pref_key_notify not stored yet gives its default true, so selected
            // is false, the switch is unchecked and false is saved.
            selected = !PreferenceManager.getDefaultSharedPreferences(App.application)
                    .getBoolean(prefKey, defaultValue);
            // apply writes asynchronously, but the in-memory preferences update at once, so the
            // static getters below see the new value right away.
            targetView.setChecked(selected);
            PreferenceManager.getDefaultSharedPreferences(App.application)
                    .edit().putBoolean(prefKey, selected).apply();

            // Switches on the key rather than the view id, so each analytics call matches the
            // preference that was written.
            switch (prefKey) {
                case "pref_key_fill_anim":
                    SettingsAnalytics.logClickEffect(selected);
                    break;
                case "pref_key_notify":
                    SettingsAnalytics.logClickNotification(selected);
                    break;
                case "pref_key_hide_completed":
                    SettingsAnalytics.logClickCompleted(selected);
                    break;
                case "pref_show_shading":
                    SettingsAnalytics.logClickShading(selected);
                    break;
                case "pref_dobule_click":
                    SettingsAnalytics.logClickDouble(selected);
                    break;
                case "pref_play_sound":
                    SettingsAnalytics.logClickSounds(selected);
                    break;
                case "pref_key_vibrate":
                    SettingsAnalytics.logClickVibration(selected);
                    break;
            }

            // Hiding completed items also clears its indicator and posts an event on the default
            // bus, so subscribers elsewhere can refresh for the new setting.
            if (v.getId() == R.id.switchLayout3) {
                hideCompletedCircle.setVisibility(View.GONE);
                EventBus.getDefault().post(new FullFillEvent());
            }
            if (v.getId() == R.id.layout_double_click) {
                doubleClickPoint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, both indicator flags stay false and neither indicator is shown.
        if (getArguments() != null) {
            showHideCompleteCircle = getArguments().getBoolean("showHideCompleteCircle");
            showDoubleClickPoint = getArguments().getBoolean("showDoubleClickPoint");
        }

        SettingsAnalytics.logShow();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The indicator visibility is applied right after inflating, using the flags read in
        // onCreate.
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        hideCompletedCircle = rootView.findViewById(R.id.hideCompletedCircle);
        hideCompletedCircle.setVisibility(showHideCompleteCircle ? View.VISIBLE : View.GONE);

        doubleClickPoint = rootView.findViewById(R.id.view_double_click_point);
        doubleClickPoint.setVisibility(showDoubleClickPoint ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.switchLayout1).setOnClickListener(this);
        rootView.findViewById(R.id.colorEffects).setOnClickListener(this);
        rootView.findViewById(R.id.switchLayout2).setOnClickListener(this);
        rootView.findViewById(R.id.switchLayout3).setOnClickListener(this);
        rootView.findViewById(R.id.soundLayout).setOnClickListener(this);
        rootView.findViewById(R.id.vibrateLayout).setOnClickListener(this);
        rootView.findViewById(R.id.layout_show_shading).setOnClickListener(this);
        rootView.findViewById(R.id.layout_double_click).setOnClickListener(this);
        rootView.findViewById(com.ironsource.sdk.mediation.R.id.text1).setOnClickListener(this);
        rootView.findViewById(com.appsflyer.R.id.text2).setOnClickListener(this);
        rootView.findViewById(com.ironsource.sdk.mediation.R.id.contact).setOnClickListener(this);
        rootView.findViewById(R.id.term).setOnClickListener(this);
        rootView.findViewById(R.id.policy).setOnClickListener(this);
        rootView.findViewById(R.id.layout_test).setOnClickListener(this);
        // The test row gets both listeners: taps count in onClick and long presses toggle the
        // unlock in onLongClick.
        rootView.findViewById(R.id.layout_test).setOnLongClickListener(this);
        rootView.findViewById(R.id.notificationSoundLayout).setOnClickListener(this);
        rootView.findViewById(R.id.floatNotificationLayout).setOnClickListener(this);
        rootView.findViewById(R.id.facebook).setOnClickListener(this);
        effectImage = (ImageView) rootView.findViewById(R.id.imgv_effect);


        fillAnimSwitch = (Switch) rootView.findViewById(R.id.switch1);
        notifySwitch = (Switch) rootView.findViewById(R.id.switch2);
        hideCompletedSwitch = (Switch) rootView.findViewById(R.id.switch3);
        showShadingSwitch = rootView.findViewById(R.id.switch_show_shading);
        doubleClickSwitch = rootView.findViewById(R.id.switch_double_click);
        soundSwitch = rootView.findViewById(R.id.soundSwitch);
        floatNotificationSwitch = rootView.findViewById(R.id.floatNotificationSwitch);
        notificationSoundSwitch = rootView.findViewById(R.id.notificationSoundSwitch);
        vibrateSwitch = rootView.findViewById(R.id.vibrateSwitch);

        // Each switch is set from the same getter and default that onClick uses when flipping it.
        fillAnimSwitch.setChecked(isFillAnimEnabled());
        notifySwitch.setChecked(isNotifyEnabled());
        hideCompletedSwitch.setChecked(isHideCompletedEnabled());
        showShadingSwitch.setChecked(isShowShadingEnabled());
        doubleClickSwitch.setChecked(isDoubleClickEnabled());
        soundSwitch.setChecked(isSoundEnabled());
        vibrateSwitch.setChecked(isVibrateEnabled());
        notificationSoundSwitch.setChecked(ColorNotificationReceiver.isSoundEnabled());
        floatNotificationSwitch.setChecked(FloatWindowManager.isOpenNotificationDialog());

        // Rows tied to an A/B test or an unavailable feature are removed with GONE, so their click
        // listeners, though set, can't fire.
        if (!BitColorABTestManager.getInstance().isPlayPushSound()) {
            rootView.findViewById(R.id.notificationSoundLayout).setVisibility(View.GONE);
        }

        if (!FloatWindowManager.isFloatDragEnabled()) {
            rootView.findViewById(R.id.floatNotificationLayout).setVisibility(View.GONE);
        }

        // When the color effect test is on, the effects row takes the place of the fill animation
        // toggle.
        if (BitColorABTestManager.getInstance().isShowColorEffectTest()) {
            rootView.findViewById(R.id.colorEffects).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.switchLayout1).setVisibility(View.GONE);
        }

        // The debug row is shown right away if debug mode was enabled earlier; otherwise only
        // onLongClick can reveal it.
        if (TestActivity.isDebugOpen()) {
            rootView.findViewById(R.id.debug).setOnClickListener(this);
            rootView.findViewById(R.id.debug).setVisibility(View.VISIBLE);
        }

        ((TextView)rootView.findViewById(R.id.versionTV)).setText(App.getAppVersionName());
        return rootView;
    }

    // A long press toggles the unlock state; with it on, three taps and another long press enable the debug entry.
    @Override
    public boolean onLongClick(View v) {
        // Reveals the debug row and turns on debug mode only after exactly three counted taps.
        // Example: long press (unlocked), tap, tap, tap, long press gives count 3 and enables it.
        if (debugUnlocked && testTapCount == 3) {
            TestActivity.enableDebugMode();
            rootView.findViewById(R.id.debug).setOnClickListener(this);
            rootView.findViewById(R.id.debug).setVisibility(View.VISIBLE);
        } else {
            debugUnlocked = !debugUnlocked;
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resyncs the floating notification switch each time the screen starts, which picks up a
        // grant made from the permission dialog; the null check skips this when no view exists.
        if (floatNotificationSwitch != null) {
            floatNotificationSwitch.setChecked(FloatWindowManager.isOpenNotificationDialog());
        }
        // Any failure while getting the selected effect or loading its icon is printed and
        // ignored, so starting the screen keeps going with the previous image.
        try {
            ColorEffect effect = ColorEffectsManager.getInstance().getSelectedEffect();
            if (effect != null) {
                effectImage.setImageBitmap(BitmapUtils.loadAssetBitmap(effect.getEffectIcon()));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * The key is spelled as the preference key written in onClick, so both read and write the same
     * stored value.
     */
    public static boolean isDoubleClickEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.application)
                .getBoolean("pref_dobule_click", true);

    }

    public static boolean isHideCompletedEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.application)
                .getBoolean("pref_key_hide_completed", false);
    }

    public static boolean isVibrateEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.application)
                .getBoolean("pref_key_vibrate", true);
    }

    public static boolean isSoundEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.application)
                .getBoolean("pref_play_sound", true);
    }

    /**
     * Writes the same key as the hide-completed toggle but doesn't update a visible switch; the
     * screen picks up the value the next time its view is created.
     */
    public static void setHideCompleted(boolean hideCompleted) {
        PreferenceManager.getDefaultSharedPreferences(App.application)
                .edit().putBoolean("pref_key_hide_completed", hideCompleted).apply();
    }

    public static boolean isNotifyEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.application)
                .getBoolean("pref_key_notify", true);
    }

    public static boolean isFillAnimEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.application)
                .getBoolean("pref_key_fill_anim", false);
    }

    public static boolean isShowShadingEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.application)
                .getBoolean("pref_show_shading", false);
    }

    /**
     * Runs once: the first call forces the fill animation off and records a marker key, and every
     * later call returns early because the marker is set.
     */
    public static void migrateFillAnimPref() {
        boolean hasUpdate = PreferenceManager.getDefaultSharedPreferences(App.application)
                .getBoolean("pref_key_fill_anim_update", false);
        if (hasUpdate) {
            return;
        }
        // Both values go through one editor and one apply, so the marker and the reset are
        // committed together.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.application).edit();
        editor.putBoolean("pref_key_fill_anim_update", true);
        editor.putBoolean("pref_key_fill_anim", false).apply();
    }

}
