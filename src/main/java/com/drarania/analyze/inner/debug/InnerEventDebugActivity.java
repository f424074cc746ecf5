/*
 * A debug screen for the analytics tracker, with four actions: send an event named by the text
 * field, switch a stored flag under "key_analyze_debug_time" between "1" and "0", show a status
 * line for that flag, and crash on purpose. onCreate binds every view field first and then calls
 * initListeners, which reads those fields.
 */
package com.drarania.analyze.inner.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarania.analyze.R;

import prefs.SpUtils;
import tracker.EventTracker;

public class InnerEventDebugActivity extends AppCompatActivity {
    private Button crashButton;
    private Button triggerButton;
    private TextView timeStatusText;
    private Switch debugSwitch;
    private EditText inputEditText;

    /**
     * Must run only after onCreate has bound the view fields. The switch starts checked only when
     * the stored value is exactly "1", so a missing value or "0" leaves it unchecked.
     */
    private void initListeners() {
        ((View) this.findViewById(R.id.close_button)).setOnClickListener(this::onCloseClick);
        String value = SpUtils.getString(this, "key_analyze_debug_time", "");
        this.debugSwitch.setChecked(!TextUtils.isEmpty(value) && TextUtils.equals("1", value));
        this.triggerButton.setOnClickListener(this::onTriggerClick);
        this.crashButton.setOnClickListener(InnerEventDebugActivity::onCrashClick);
        this.updateTimeStatus();
        // A click listener rather than a checked-change listener, so only user taps write the
        // flag; by the time it fires, isChecked already holds the toggled state.
        this.debugSwitch.setOnClickListener(this::onDebugSwitchChanged);
    }

    private void onTriggerClick(View view) {
        // The text is sent as typed, with no check for an empty or blank name.
        String eventName = this.inputEditText.getText().toString();
        EventTracker.AnalyzeTask task = new EventTracker.AnalyzeTask(eventName);
        task.build().send();
    }

    private void onDebugSwitchChanged(View view) {
        // Writes the flag first, so updateTimeStatus reads the new value back.
        SpUtils.putString(this, "key_analyze_debug_time", this.debugSwitch.isChecked() ? "1" : "0");
        this.updateTimeStatus();
    }

    private void updateTimeStatus() {
        // Reads the stored flag rather than the switch, so the text always matches what was saved.
        String value = SpUtils.getString(this, "key_analyze_debug_time", "");
        if (TextUtils.equals(value, "1")) {
            this.timeStatusText.setText("时间已重置为1min");
        } else {
            this.timeStatusText.setText("当前未设置，默认时间为30min");
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the findViewById calls below, or they find nothing.
        this.setContentView(R.layout.activity_inner_event_debug);
        this.crashButton = this.findViewById(R.id.crash_button);
        this.triggerButton = this.findViewById(R.id.trigger_button);
        this.timeStatusText = this.findViewById(R.id.time_status_text);
        this.debugSwitch = this.findViewById(R.id.debug_time_switch);
        this.inputEditText = this.findViewById(R.id.event_name_input);
        this.initListeners();
    }

    private void onCloseClick(View view) {
        this.finish();
    }

    // Throws an ArithmeticException on purpose.
    private static void onCrashClick(View view) {
        int result = 1 / 0;
    }
}
