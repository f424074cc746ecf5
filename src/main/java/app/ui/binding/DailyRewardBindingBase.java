/*
 * Holds sixteen views of a daily reward layout as final public fields, including a calendar
 * widget, a Lottie animation view and two kinds of reward entry view. The constructor first passes
 * component, root and local field count to ViewDataBinding and then stores each view, so a
 * subclass must have looked up every view before calling it. rootLayout and layoutContent share
 * the ConstraintLayout type, and vDivider and vFooter share View. A subclass must therefore keep
 * their argument order, because a swap still compiles.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.kizitonwose.calendarview.CalendarView;
import com.minovex.sandbox.ui.dailyreward.DailyRewardEntryView;
import com.minovex.sandbox.ui.dailyreward.v2.NewDailyRewardEntryView;

public abstract class DailyRewardBindingBase extends ViewDataBinding {
    @NonNull
    public final View vDivider;
    @NonNull
    public final com.kizitonwose.calendarview.CalendarView calendar;
    @NonNull
    public final DailyRewardEntryView rewardEntry;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final ImageView ivGiftIcon;
    @NonNull
    public final ImageView ivCoin;
    @NonNull
    public final ImageView ivBadge;
    @NonNull
    public final ImageView ivCheck;
    @NonNull
    public final com.airbnb.lottie.LottieAnimationView lottieView;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutContent;
    @NonNull
    public final View vFooter;
    @NonNull
    public final NewDailyRewardEntryView newRewardEntry;
    @NonNull
    public final TextView tvDay;
    @NonNull
    public final TextView tvReward;
    @NonNull
    public final TextView tvDate;
    @NonNull
    public final TextView tvStatus;
    /**
     * Four ImageView and four TextView parameters sit side by side, so arguments in the wrong
     * order still compile and simply store one image or text view in another's field.
     */
    protected DailyRewardBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        @NonNull View vDivider, @NonNull CalendarView calendar,
        @NonNull DailyRewardEntryView rewardEntry, @NonNull ConstraintLayout rootLayout,
        @NonNull ImageView ivGiftIcon, @NonNull ImageView ivCoin, @NonNull ImageView ivBadge,
        @NonNull ImageView ivCheck, @NonNull LottieAnimationView lottieView,
        @NonNull ConstraintLayout layoutContent, @NonNull View vFooter,
        @NonNull NewDailyRewardEntryView newRewardEntry, @NonNull TextView tvDay,
        @NonNull TextView tvReward, @NonNull TextView tvDate, @NonNull TextView tvStatus) {
        super(_bindingComponent, _root, _localFieldCount);
        this.vDivider = vDivider;
        this.calendar = calendar;
        this.rewardEntry = rewardEntry;
        this.rootLayout = rootLayout;
        this.ivGiftIcon = ivGiftIcon;
        this.ivCoin = ivCoin;
        this.ivBadge = ivBadge;
        this.ivCheck = ivCheck;
        this.lottieView = lottieView;
        this.layoutContent = layoutContent;
        this.vFooter = vFooter;
        this.newRewardEntry = newRewardEntry;
        this.tvDay = tvDay;
        this.tvReward = tvReward;
        this.tvDate = tvDate;
        this.tvStatus = tvStatus;
    }
}
