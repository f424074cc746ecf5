/*
 * Builds a settings screen of six on/off options, each stored as a boolean in the default
 * SharedPreferences under a fixed key. The static getters read the same keys with the same
 * defaults that the click handler assumes, so the switches and the stored values agree. onClick
 * maps the tapped row to a key, a switch and an analytics name. It then flips the stored value,
 * updates the switch, writes the value and logs it. Two arguments from newInstance decide whether
 * indicator views show next to the hide-completed and double-click rows. Each indicator is hidden
 * once its row is toggled. The other rows open a help dialog, the rate dialog, or a test screen
 * after repeated taps.
 */
package com.minovex.sandbox.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.util.common.PrefsUtil;
import com.minovex.sandbox.core.analytics.Analytics;
import com.minovex.sandbox.common.event.CompletedMarkEvent;
import com.minovex.sandbox.common.ui.BaseFragment;
import com.minovex.sandbox.ui.edit.widget.EditGuideDialog;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Preference keys shared by the toggle logic in onClick and the static getters and setter
     * below.
     */
    private static String fillAnimKey = "pref_key_fill_anim";
    private static String notifyKey = "pref_key_notify";
    private static String hideCompletedKey = "pref_key_hide_completed";
    private static String showShadingKey = "pref_show_shading";
    private static String doubleClickKey = "pref_dobule_click";
    private static String playSoundKey = "pref_play_sound";

    private View rootView;
    private Switch fillAnimSwitch;
    private Switch notifySwitch;
    private Switch hideCompletedSwitch;
    private Switch showShadingSwitch;
    private Switch doubleClickSwitch;
    private Switch soundSwitch;

    private View hideCompletedCircleView;
    private View doubleClickPointView;

    /**
     * Read from the arguments; when there are no arguments or a key is missing, each one stays
     * false and its indicator is hidden.
     */
    private boolean showHideCompleteCircle;
    private boolean showDoubleClickPoint;

    /**
     * Counts taps on the test row for this view's lifetime; it is never reset.
     */
    private int testClickCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            showHideCompleteCircle = getArguments().getBoolean("showHideCompleteCircle");
            showDoubleClickPoint = getArguments().getBoolean("showDoubleClickPoint");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        hideCompletedCircleView = rootView.findViewById(R.id.hideCompletedCircle);
        hideCompletedCircleView.setVisibility(showHideCompleteCircle ? View.VISIBLE  : View.GONE);

        doubleClickPointView = rootView.findViewById(R.id.view_double_click_point);
        doubleClickPointView.setVisibility(showDoubleClickPoint ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.switchLayout1).setOnClickListener(this);
        rootView.findViewById(R.id.switchLayout2).setOnClickListener(this);
        rootView.findViewById(R.id.switchLayout3).setOnClickListener(this);
        rootView.findViewById(R.id.soundLayout).setOnClickListener(this);
        rootView.findViewById(R.id.layout_show_shading).setOnClickListener(this);
        rootView.findViewById(R.id.layout_double_click).setOnClickListener(this);

        rootView.findViewById(R.id.text1).setOnClickListener(this);
        rootView.findViewById(R.id.text2).setOnClickListener(this);
        rootView.findViewById(R.id.layout_test).setOnClickListener(this);

        fillAnimSwitch = (Switch) rootView.findViewById(R.id.switch1);
        notifySwitch = (Switch) rootView.findViewById(R.id.switch2);
        hideCompletedSwitch = (Switch) rootView.findViewById(R.id.switch3);
        showShadingSwitch = (Switch) rootView.findViewById(R.id.switch_show_shading);
        doubleClickSwitch = (Switch) rootView.findViewById(R.id.switch_double_click);
        soundSwitch = (Switch) rootView.findViewById(R.id.soundSwitch);

        // Each switch starts from its stored value through the same getters other code uses, so an
        // unset key shows its default.
        fillAnimSwitch.setChecked(isFillAnimEnabled());
        notifySwitch.setChecked(isNotifyEnabled());
        hideCompletedSwitch.setChecked(isHideCompletedEnabled());
        showShadingSwitch.setChecked(isShowShadingEnabled());
        doubleClickSwitch.setChecked(isDoubleClickEnabled());
        soundSwitch.setChecked(isSoundEnabled());

        ((TextView) rootView.findViewById(R.id.versionTV)).setText("" + App.getAppVersionName());

        return rootView;
    }

    /**
     * Packs the two indicator flags under the keys that onCreate reads back.
     */
    public static SettingFragment newInstance(boolean showCircle, boolean showPoint) {
        SettingFragment ins = new SettingFragment();
        Bundle bd = new Bundle();
        bd.putBoolean("showHideCompleteCircle", showCircle);
        bd.putBoolean("showDoubleClickPoint", showPoint);
        ins.setArguments(bd);
        return ins;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.text1) {
            try {
                // If show throws, the exception is printed and the guide flag and the analytics
                // event are skipped.
                EditGuideDialog.show(getActivity(), "setting");
                PrefsUtil.putBoolean("key_new_user_edit_guide", true);
                Analytics.logEvent("fill_help_dialog_show");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (v.getId() == R.id.text2) {
            RateHelper.show(getActivity());
            return;
        }

        // Hidden entry: the fifth tap on the test item opens the test screen
        if (v.getId() == R.id.layout_test) {
            ++ testClickCount;
            // Uses == so only the fifth tap opens the screen; the sixth and later taps do nothing.
            if (testClickCount == 5) {
                Intent intent = new Intent(getActivity(), TestActivity.class);
                getActivity().startActivity(intent);
            }
            return;
        }

        // Starts with the fill-animation row; switchLayout1, or any other view not matched below,
        // toggles this preference.
        String needChangeKey = fillAnimKey;
        String needChangeLogKey = "fill_anim_switch";
        Switch needChangeSwitch = fillAnimSwitch;

        if (v.getId() == R.id.switchLayout2) {
            needChangeKey = notifyKey;
            needChangeLogKey = "notification_switch";
            needChangeSwitch = notifySwitch;
        } else if (v.getId() == R.id.switchLayout3) {
            needChangeKey = hideCompletedKey;
            needChangeLogKey = "hide_completed_switch";
            needChangeSwitch = hideCompletedSwitch;
        } else if (v.getId() == R.id.layout_show_shading) {
            needChangeKey = showShadingKey;
            needChangeLogKey = "show_shading_switch";
            needChangeSwitch = showShadingSwitch;
        } else if (v.getId() == R.id.layout_double_click) {
            needChangeKey = doubleClickKey;
            needChangeLogKey = "double_click_switch";
            needChangeSwitch = doubleClickSwitch;
        } else if (v.getId() == R.id.soundLayout) {
            needChangeKey = playSoundKey;
            needChangeLogKey = "sound";
            needChangeSwitch = soundSwitch;
        }

        // The default must match the static getters: hide-completed and shading default to false,
        // all others to true. For example, an unset hide-completed key reads as false, so the
        // first tap stores true.
        boolean needChangeDef = v.getId() != R.id.switchLayout3 && v.getId() != R.id.layout_show_shading;
        boolean value = !PreferenceManager.getDefaultSharedPreferences(App.context).getBoolean(needChangeKey, needChangeDef);

        needChangeSwitch.setChecked(value);
        // commit writes synchronously, so the getters return the new value as soon as onClick
        // finishes.
        PreferenceManager.getDefaultSharedPreferences(App.context).edit().putBoolean(needChangeKey, value).commit();

        // Logs the switch state, which equals the value just stored, as "on" or "off".
        Analytics.logEvent("src_settings",
                needChangeLogKey,
                needChangeSwitch.isChecked() ? "on" : "off");

        // Toggling hide-completed removes its indicator and posts CompletedMarkEvent so
        // subscribers can react to the new setting.
        if (v.getId() == R.id.switchLayout3) {
            hideCompletedCircleView.setVisibility(View.GONE);
            EventBus.getDefault().post(new CompletedMarkEvent());
        }

        if (v.getId() == R.id.layout_double_click) {
            // The double-click indicator likewise disappears after its first toggle.
            doubleClickPointView.setVisibility(View.GONE);
        }
    }


    /**
     * The static getters read the preferences directly from the application context, so they can
     * be called without a fragment instance.
     */
    public static boolean isFillAnimEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.context).getBoolean(fillAnimKey, true);
    }

    public static boolean isNotifyEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.context).getBoolean(notifyKey, true);
    }

    public static boolean isHideCompletedEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.context).getBoolean(hideCompletedKey, false);
    }

    public static boolean isShowShadingEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.context).getBoolean(showShadingKey, false);
    }

    public static boolean isSoundEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.context).getBoolean(playSoundKey, true);
    }

    public static boolean isDoubleClickEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.context).getBoolean(doubleClickKey, true);
    }

    /**
     * Writes the value with apply (asynchronously) and does not touch any switch already on
     * screen.
     */
    public static void setHideCompletedEnabled(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(App.context).edit().putBoolean(hideCompletedKey, value).apply();
    }
}
