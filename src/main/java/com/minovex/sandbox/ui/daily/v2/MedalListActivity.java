package com.minovex.sandbox.ui.daily.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.minovex.sandbox.common.ui.BaseActivity;
import com.minovex.sandbox.utils.base.WindowUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * Screen that shows the medal list layout with a back button and immersive window mode. The static
 * start method adds FLAG_ACTIVITY_NEW_TASK so the screen can also be started from a context that
 * is not an activity.
 */
public class MedalListActivity extends BaseActivity {
    public static void start(Context from) {
        Intent intent = new Intent(from, MedalListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_list);
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is set again on every resume, because returning to the screen can bring
        // the system bars back.
        WindowUtils.setImmersiveMode(getWindow());
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

}
