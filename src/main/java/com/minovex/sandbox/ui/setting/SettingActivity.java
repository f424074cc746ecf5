/*
 * Settings screen that hosts SettingFragment under a toolbar, passing along two boolean options
 * given by the caller.
 */
package com.minovex.sandbox.ui.setting;

import app.settings.SettingFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.minovex.sandbox.common.ui.BaseActivity;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class SettingActivity extends BaseActivity {
    /**
     * Callers choose the two options here; they travel as intent extras and reach the fragment
     * through onCreate.
     */
    public static void start(Context context, boolean showHideCompleteCircle, boolean showDoubleClickPoint) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("showHideCompleteCircle", showHideCompleteCircle);
        intent.putExtra("showDoubleClickPoint", showDoubleClickPoint);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.setting));

        // Extras missing from the intent default to false; the fragment replaces whatever is in
        // root_framelayout and is tagged with its class name.
        SettingFragment settingFragment = SettingFragment.newInstance(getIntent().getBooleanExtra("showHideCompleteCircle", false),
                getIntent().getBooleanExtra("showDoubleClickPoint", false));
        getSupportFragmentManager().beginTransaction().replace(R.id.root_framelayout,
                settingFragment, settingFragment.getClass().getName()).commit();
    }
}
