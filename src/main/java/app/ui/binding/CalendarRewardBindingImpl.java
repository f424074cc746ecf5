/*
 * Binds the daily reward calendar layout to DailyRewardBindingBase. The public constructor gathers
 * the root and fifteen id-tagged views into a sixteen-slot array. The private constructor casts
 * every slot to the type the base constructor takes, in that constructor's argument order. It then
 * clears the root tag, tags the root with this binding and flags the binding dirty. No expressions
 * are bound, so the only state held here is the lock-guarded dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class CalendarRewardBindingImpl extends DailyRewardBindingBase {

     /**
      * Holds the slot for each view id; slot 0 belongs to the root, which mapBindings fills
      * without an entry here.
      */
     private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
     /**
      * All bits are set at first; the constructor's invalidateAll call narrows the value to 1.
      */
     private long dirtyFlags = -1L;

    static {
        VIEW_INDEXES.put(R.id.network_indicator, 1);
        VIEW_INDEXES.put(R.id.iv_top, 2);
        VIEW_INDEXES.put(R.id.see_all, 3);
        VIEW_INDEXES.put(R.id.medal, 4);
        VIEW_INDEXES.put(R.id.iv_flower, 5);
        VIEW_INDEXES.put(R.id.iv_flower_colored, 6);
        VIEW_INDEXES.put(R.id.frame, 7);
        VIEW_INDEXES.put(R.id.tv_yearmonth, 8);
        VIEW_INDEXES.put(R.id.tv_yearmonth_name, 9);
        VIEW_INDEXES.put(R.id.bg_calendar, 10);
        VIEW_INDEXES.put(R.id.calendar, 11);
        VIEW_INDEXES.put(R.id.lottie, 12);
        VIEW_INDEXES.put(R.id.tv_color, 13);
        VIEW_INDEXES.put(R.id.daily_reward_entry, 14);
        VIEW_INDEXES.put(R.id.new_daily_reward_entry, 15);
    }

    public CalendarRewardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, VIEW_INDEXES));
    }

    private CalendarRewardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Ordered by the base constructor, not by slot: the calendar from slot 11 is second, and
        // the medal container from slot 4 is tenth.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[10]
            , (com.kizitonwose.calendarview.CalendarView) bindings[11]
            , (com.minovex.sandbox.ui.dailyreward.DailyRewardEntryView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.view.View) bindings[1]
            , (com.minovex.sandbox.ui.dailyreward.v2.NewDailyRewardEntryView) bindings[15]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        // rootLayout comes from the base class; its tag is cleared before setRootTag ties this
        // binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The layout has nothing to bind, so clearing the flag is all a rebind does.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        // Written under the lock that hasPendingBindings reads under, then requestRebind arranges
        // for executeBindings to run.
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    
}
