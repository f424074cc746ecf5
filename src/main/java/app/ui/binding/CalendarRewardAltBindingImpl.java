/*
 * Binds the daily reward calendar layout to DailyRewardBindingBase. The public constructor
 * collects the root and fifteen id-tagged views into a sixteen-slot array. The private constructor
 * casts each slot to the type the base constructor expects and passes them in that constructor's
 * order. It then clears the root tag, tags the root with this binding and marks the binding dirty.
 * The layout binds no expressions, so the dirty flag is the only state this class keeps.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class CalendarRewardAltBindingImpl extends DailyRewardBindingBase {

     /**
      * Holds the slot number for each view id; slot 0 is the root itself, which mapBindings fills
      * without an entry here.
      */
     private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
     /**
      * Begins with all bits set; the invalidateAll call at the end of the constructor sets it to
      * 1.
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

    public CalendarRewardAltBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, VIEW_INDEXES));
    }

    private CalendarRewardAltBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order: bg_calendar from slot 10
        // comes first and the root from slot 0 is fourth.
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
        // rootLayout is a base-class field; its tag is cleared before setRootTag records this
        // binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions to evaluate, so resetting the flag is the entire rebind.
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
        // Set under the lock that hasPendingBindings also takes, so a check from another thread
        // sees the change before requestRebind schedules executeBindings.
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    
}
