/*
 * Screen shown when an achievement level is claimed. It reads the type and level from its Intent
 * and shows the level icon and a coloured title. It plays a one-shot top animation and then loops
 * a bottom animation, at which point the content appears. Meanwhile AchieveDetailLoader fills in
 * the reach date and the next-level hint. Claiming returns RESULT_OK with the same type and level,
 * while back or close returns RESULT_CANCELED and logs a close event. The animations, the loader
 * and the GIF are stopped when the screen finishes and again in onDestroy.
 */
package com.minovex.sandbox.ui.achievement.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.databinding.DataBindingUtil;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.common.ui.BaseActivity;
import com.minovex.sandbox.utils.anal.AchievementAnalytics;

import achieve.claim.AchieveDetailLoader;

import app.ui.binding.LevelRewardBaseBinding;

import pl.droidsonroids.gif.GifDrawable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class AchieveClaimActivity extends BaseActivity {
    private LevelRewardBaseBinding binding;
    private AchieveLevelBean level;
    private AchieveDetailLoader claimer;
    private int type;

    /**
     * The caller's onActivityResult receives requestCode back, and on a claim it also receives the
     * same type and level extras.
     */
    public static void start(Activity context, int requestCode, int type, AchieveLevelBean level) {
        Intent intent = new Intent(context, AchieveClaimActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The listener is added before playback so the end event is not missed. It removes itself on
     * end so the bottom animation is chained only once.
     */
    private void playTopAnimation() {
        binding.animTop.setRepeatCount(0);
        binding.animTop.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                playBottomAnimation();
            }
        });
        binding.animTop.setAnimation("lot/claim_achieve_top/data.json");
        binding.animTop.playAnimation();
    }

    /**
     * The bottom animation repeats until stopAnimations cancels it. The content layout first
     * becomes visible here, after the top animation has ended.
     */
    private void playBottomAnimation() {
        binding.animTop.setVisibility(View.INVISIBLE);

        binding.animBottom.setAnimation("lot/claim_achieve_bottom/data.json");
        binding.animBottom.setImageAssetsFolder("lot/claim_achieve_bottom/images");
        binding.animBottom.setRepeatCount(ValueAnimator.INFINITE);
        binding.animBottom.playAnimation();

        binding.contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The callback can arrive after the screen is closing, so it returns early in that case.
     * claimer is kept so stopAnimations can dispose it.
     */
    private void startClaim() {
        claimer = new AchieveDetailLoader();
        claimer.load(type, level, new Consumer<AchieveDetailLoader.AchieveDetail>() {
            @Override
            public void accept(AchieveDetailLoader.AchieveDetail detail) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                binding.tvReachTime.setText(detail.date);

                if (detail.hasNext) {
                    binding.tvBottom.setVisibility(View.VISIBLE);
                    binding.tvNextLevel.setVisibility(View.VISIBLE);
                    // nextTipRes is a format string that takes detail.nextStar as its argument.
                    binding.tvBottom.setText(getString(level.info.nextTipRes, detail.nextStar));
                } else {
                    binding.tvBottom.setVisibility(View.GONE);
                    binding.tvNextLevel.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Runs from both finish paths and again from onDestroy. The cast requires gifClaim's drawable,
     * when present, to be a GifDrawable.
     */
    private void stopAnimations() {
        binding.animTop.cancelAnimation();
        binding.animBottom.cancelAnimation();
        if(claimer != null) {
            claimer.dispose();
        }
        GifDrawable drawable = (GifDrawable) binding.gifClaim.getDrawable();
        if(drawable != null) {
            drawable.stop();
        }
    }


    /**
     * Builds the title string and then colours only the level part. Example: title "Painter" and
     * level.level 2 give "Painter Lv3", with the span covering 8..11; the stored level is
     * zero-based, so 1 is added for display.
     */
    private CharSequence buildTitle() {
        String prefix = getResources().getString(level.info.titleRes) + " ";
        String s2 = "Lv" + (level.level + 1);
        SpannableStringBuilder str = new SpannableStringBuilder(prefix + s2);
        int s2Start = prefix.length();
        int s2End = s2Start + s2.length();
        str.setSpan(new ForegroundColorSpan(0xFFFFC865), s2Start, s2End, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * A type of -1 stands for a missing extra. Both the type and the level must be present,
     * otherwise onCreate finishes at once.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        if(intent == null) {
            return false;
        }
        type = intent.getIntExtra("type", -1);
        level = intent.getParcelableExtra("level");
        return type != -1 && level != null;
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("level", level);
        // The result is set before finish() so it is delivered to the caller.
        setResult(RESULT_OK, intent);
        finish();
        stopAnimations();
    }

    @Override
    public void onBackPressed() {
        // The close event is logged only when the Intent data was valid. The close button also
        // routes here.
        if(level != null && type != -1) {
            AchievementAnalytics.closeAchievement(type, level.level);
        }
        setResult(RESULT_CANCELED);
        finish();
        stopAnimations();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding is set before the Intent check so stopAnimations, reached through onDestroy,
        // still has views even when the screen finishes early.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_achieve_claim);

        if(!readIntent()) {
            finish();
            return;
        }

        binding.closeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        binding.ivAchieve.setImageResource(level.info.iconRes);
        binding.tvLevelTitle.setText(buildTitle());
        binding.tvClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
                AchievementAnalytics.clickClaim(type, level.level);
            }
        });

        // Detail loading runs alongside the top animation. Its text stays hidden until
        // playBottomAnimation shows the content.
        startClaim();
        playTopAnimation();

        AchievementAnalytics.showAchievement(type, level.level);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimations();
    }
}
