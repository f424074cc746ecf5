/*
 * Debug screen for the A/B test group: it shows the current group id from BitColorABTestManager
 * and, on save, writes the typed id through AbTestManager.
 */
package com.minovex.sandbox.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.minovex.abtest.AbTestManager;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.ui.BaseActivity;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class TestUpdateActivity extends BaseActivity {
    private EditText groupIdInput;
    private TextView saveButton;

    /**
     * Stores the raw text, empty included, with the application context; the toast asks the user
     * to quit and reopen the app to use the new group.
     */
    private void onSaveClick(View view) {
        AbTestManager.getInstance().setGroupId(App.application, groupIdInput.getText().toString());
        Toast.makeText(this, "GroupId更改为" + groupIdInput.getText().toString() + ",请退出app重试", Toast.LENGTH_LONG).show();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TestUpdateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_update);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        setToolbarTitle("Debug");

        groupIdInput = findViewById(R.id.edit_GroupId);
        groupIdInput.setText(BitColorABTestManager.getInstance().getGroupId());

        saveButton = findViewById(R.id.txtv_save);
        saveButton.setOnClickListener(this::onSaveClick);
    }
}
