/*
 * Shows the daily reward panel: a progress bar toward gifts at 3 and 6 finished pictures, a hint
 * of how many pictures are needed, and a turntable shortcut. Content comes from a ClaimStateHolder
 * and is redrawn by refreshContent, both at creation and whenever a new holder is posted on the
 * default EventBus. The subscription starts in show and ends in dismiss. Tapping a claimable gift
 * opens DailyRewardClaimDialog, and tapping the turntable icon closes this dialog and opens
 * TurntableDialog.
 */
package com.minovex.sandbox.ui.dailyreward;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ClaimStateHolder;

import com.minovex.sandbox.ui.dailyreward.turn.TurntableDialog;
import com.minovex.sandbox.utils.anal.DailyQuestAnalytics;
import com.minovex.sandbox.utils.anal.LuckyWheelAnalytics;


import app.claim.ClaimState;

import org.greenrobot.eventbus.ThreadMode;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;


public class DailyRewardDetailDialog extends Dialog {

    private DailyRewardProgressView progressView;
    private TextView descText;
    /**
     * Replaced by every EventBus update, so refreshContent always draws the latest holder.
     */
    private ClaimStateHolder progressState;
    private ImageView turnStateIcon;
    private View turnStateCircle;

    public DailyRewardDetailDialog(Context context, ClaimStateHolder progressState) {
        super(context, R.style.Dialog_Fullscreen);
        this.progressState = progressState;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DailyQuestAnalytics.closeDaily();
            }
        });
    }

    /**
     * Colors only the first occurrence of target. For "finish 6 pictures" and "6", index 7 gets an
     * opaque color span over [7, 8). If target is absent, an empty text is returned and the label
     * shows nothing.
     */
    private CharSequence highlightText(String whole, String target) {
        int index = whole.indexOf(target);
        if (index == -1) {
            return "";
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(whole);
        sb.setSpan(new ForegroundColorSpan(0xff44d085), index, index + target.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_reward_detail);
        progressView = findViewById(R.id.daily_reward_progress);
        descText = findViewById(R.id.tv_desc);
        turnStateIcon = findViewById(R.id.iv_turn_state);
        turnStateCircle = findViewById(R.id.iv_turn_state_circle);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        refreshContent();
        // Logs the progress value the panel opened with.
        DailyQuestAnalytics.showDaily(progressState.progress);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This unregister call mirrors the register call in show(), so keep the two in step.
        EventBus.getDefault().unregister(this);
    }

    private void refreshContent() {
        ClaimState state3 = progressState.getFirstState();
        ClaimState state6 = progressState.getSecondState();
        // The goal is fixed at 6 pictures, matching the second gift.
        progressView.setProgressState(progressState.progress, 6, state3, state6);
        progressView.setOnGiftClickListener(new DailyRewardProgressView.OnGiftClickListener() {

            @Override
            public boolean onGiftClick(int giftIndex) {

                DailyRewardClaimDialog dialog = new DailyRewardClaimDialog(getContext(), giftIndex);
                dialog.show();
                DailyQuestAnalytics.dailyRewards(giftIndex, dialog.getReward());
                // Returning false lets the progress view switch the tapped gift to its claimed
                // look. The reward is read after show() because the claim dialog only generates it
                // during onCreate.
                return false;
            }
        });
        // Trace of the three cases: nothing unlocked gives 3, only the first gift unlocked gives
        // 6, and both unlocked gives 0. unlockedSecond is consulted only when unlockedFirst is
        // true.
        int remainCount = 3;
        if (progressState.unlockedFirst) {
            remainCount = progressState.unlockedSecond ? 0 : 6;
        }
        if (remainCount == 0) {
            descText.setText(R.string.get_daily_reward_done);
        } else {
            // The count is formatted as text so the same string can then be found and highlighted
            // inside the message.
            String text = getContext().getString(R.string.get_daily_reward_by_complete_n_pics, String.valueOf(remainCount));
            descText.setText(highlightText(text, String.valueOf(remainCount)));
        }
        // When finished, the turntable icon is hidden and unclickable, while its circle stays
        // visible in both branches.
        if (progressState.finished) {
            turnStateIcon.setVisibility(View.GONE);
            turnStateIcon.setOnClickListener(null);
            turnStateCircle.setVisibility(View.VISIBLE);
        } else {
            turnStateCircle.setVisibility(View.VISIBLE);
            turnStateIcon.setVisibility(View.VISIBLE);
            // IMMEDIATE priority asks Glide to load this GIF ahead of other pending requests.
            Glide.with(getContext()).asGif().load(R.drawable.gif_turntable).priority(Priority.IMMEDIATE).into(turnStateIcon);
            turnStateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first ends this dialog's EventBus subscription before the
                    // turntable opens.
                    dismiss();
                    LuckyWheelAnalytics.logShow(false);
                    DailyQuestAnalytics.clickLuckyWheel();
                    new TurntableDialog(getContext()).show();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyRewardProgressChanged(ClaimStateHolder event) {
        this.progressState = event;
        refreshContent();
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0x64000000));
        }
        EventBus.getDefault().register(this);
    }
}
