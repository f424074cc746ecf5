/*
 * Shows a full-screen guide that loops a hint animation, with a hand image sliding sideways while
 * a switch image fades in and out. onCreate wires the views, adjusts the hand's margin and starts
 * both animations in one shared AnimatorSet, which onDestroy cancels. Tapping the background or
 * the close button finishes the activity.
 */
package com.minovex.sandbox.ui.notification.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class OverDrawGuideActivity extends AppCompatActivity {
    private ImageView handImage;
    private ImageView switchImage;


    private void startAnimations() {
        try {
            // This is the dp-to-pixel scale factor, so the hand slides 20dp; for example, a
            // density of 3.0 gives Math.round(60.0) = 60 px.
            float densityDpi = getResources().getDisplayMetrics().density;
            ObjectAnimator handAnimator = ObjectAnimator.ofFloat(handImage, View.TRANSLATION_X,
                    0, Math.round(densityDpi * 20));
            handAnimator.setRepeatMode(ValueAnimator.RESTART);
            // With INFINITE and RESTART, each cycle jumps back to the start rather than reversing,
            // and it keeps looping until onDestroy cancels the set.
            handAnimator.setRepeatCount(ValueAnimator.INFINITE);

            ObjectAnimator switchAnimator = ObjectAnimator.ofFloat(switchImage, View.ALPHA, 0.1f, 1.0f);
            switchAnimator.setRepeatMode(ValueAnimator.RESTART);
            switchAnimator.setRepeatCount(ValueAnimator.INFINITE);

            animatorSet = new AnimatorSet();
            // The duration set on the AnimatorSet applies to every child, so both animations run
            // 1200 ms cycles in step.
            animatorSet.setDuration(1200);
            animatorSet.playTogether(handAnimator, switchAnimator);
            animatorSet.start();
        } catch (Exception e) {
        }
    }

    /**
     * Kept so onDestroy can stop the endless animations; it stays null if startAnimations threw
     * before assigning it.
     */
    private AnimatorSet animatorSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_draw_guide);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // A tap anywhere on the background dismisses the guide, the same as the close button.
        findViewById(R.id.rl).setOnClickListener(this::onRootClick);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        handImage = findViewById(R.id.iv_hand);
        RelativeLayout.LayoutParams handParams = (RelativeLayout.LayoutParams) handImage.getLayoutParams();
        // Flips the sign of the top margin from the layout, so a margin of 30 px becomes -30 px
        // and moves the hand up by that amount.
        handParams.topMargin = -handParams.topMargin;
        handImage.setLayoutParams(handParams);

        switchImage = findViewById(R.id.iv_switch);
        startAnimations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    private void onRootClick(View view) {
        finish();
    }
}
