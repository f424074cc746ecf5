/*
 * Binds one achievement level into either of two page layouts. The constructor takes whatever
 * binding data binding finds on the inflated view and copies the shared views from the tablet card
 * binding or the phone item binding into its own fields. That way bind() works without knowing
 * which layout it got, and fills icon, title, tip, progress and reward button from the level bean.
 */
package achieve;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;
import com.minovex.sandbox.common.db.achieve.AchieveReward;

import app.ui.binding.ProgressCardBinding;
import app.ui.binding.ProgressItemBinding;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * One level page of a group card: item_achieve_page (ProgressItemBinding) or, on tablets,
 * item_achieve_page_tablet (ProgressCardBinding).
 */
public class AchievePageHolder extends RecyclerView.ViewHolder {
    /**
     * View fields present in both layouts, filled once from the binding.
     */
    private final FrameLayout frameBtn;
    /**
     * Typed as a plain View; bind only sets an image on it when it is an ImageView.
     */
    private final View btnIconView;
    private final ImageView ivIcon;
    private final ProgressBar progressBar;
    private final TextView tvBtnNumber;
    private final TextView tvProgress;
    private final TextView tvSubTitle;
    private final TextView tvTitle;

    public AchievePageHolder(@NonNull View itemView) {
        super(itemView);
        // Anything that is not a ProgressCardBinding is cast to ProgressItemBinding, so a view
        // from some third layout would throw a ClassCastException here.
        ViewDataBinding binding = DataBindingUtil.bind(itemView);
        if (binding instanceof ProgressCardBinding) {
            ProgressCardBinding b = (ProgressCardBinding) binding;
            frameBtn = b.frameBtn;
            btnIconView = b.btnIconView;
            ivIcon = b.ivIcon;
            progressBar = b.progressBar;
            tvBtnNumber = b.tvBtnNumber;
            tvProgress = b.tvProgress;
            tvSubTitle = b.tvSubTitle;
            tvTitle = b.tvTitle;
        } else {
            ProgressItemBinding b = (ProgressItemBinding) binding;
            frameBtn = b.frameBtn;
            btnIconView = b.btnIconView;
            ivIcon = b.ivIcon;
            progressBar = b.progressBar;
            tvBtnNumber = b.tvBtnNumber;
            tvProgress = b.tvProgress;
            tvSubTitle = b.tvSubTitle;
            tvTitle = b.tvTitle;
        }
    }

    /**
     * Locked levels (state 0) show a faded icon; the reward button is full only while the level can
     * be claimed (state 1). The page of highlightLevel is marked selected.
     */
    public void bind(int type, AchieveLevelBean level, int highlightLevel) {
        Resources res = itemView.getResources();
        ivIcon.setImageResource(level.info.iconRes);
        ivIcon.setAlpha(level.state == 0 ? 0.4f : 1f);
        // Levels are zero-based in the bean, so level 0 shows as Lv1.
        tvTitle.setText(res.getString(level.info.titleRes) + " Lv" + (level.level + 1));
        // The tip string is formatted with the target value as its single argument.
        tvSubTitle.setText(res.getString(level.info.nextTipRes, level.targetValue));

        // Progress past the target is capped for display: progress 12 with target 10 shows a full
        // bar and 10/10.
        int shown = Math.min(level.progress, level.targetValue);
        progressBar.setMax(level.targetValue);
        progressBar.setProgress(shown);
        tvProgress.setText(shown + "/" + level.targetValue);

        AchieveReward reward = level.reward;
        int icon;
        int number;
        // Only one reward kind is shown, chosen in the order tip, then bomb, then bucket. A reward
        // with tip 0 and bomb 0 shows the bucket count even when that count is 0.
        if (reward.tip > 0) {
            icon = R.drawable.ic_hint;
            number = reward.tip;
        } else if (reward.bomb > 0) {
            icon = R.drawable.ic_bomb_default;
            number = reward.bomb;
        } else {
            icon = R.drawable.ic_bucket_default;
            number = reward.bucket;
        }
        if (btnIconView instanceof ImageView) {
            ((ImageView) btnIconView).setImageResource(icon);
        }
        tvBtnNumber.setText("x" + number);
        // The button is only dimmed here, not disabled; states 0 and 2 both get half alpha.
        frameBtn.setAlpha(level.state == 1 ? 1f : 0.5f);
        // Compares the bean's level number with highlightLevel, not the adapter position.
        itemView.setSelected(level.level == highlightLevel);
    }
}
