/*
 * Shows a finger animation that first demonstrates a long press and then drags between two points
 * supplied by the edit image view, then removes it after a few seconds and resets the zoom. Static
 * helpers read and write preference flags so the zoom guide and the new-user edit guide are
 * recorded as shown.
 */
package app.reward;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.ui.edit.widget.EditGuideDialog;
import com.minovex.sandbox.ui.edit.widget.EditImageView;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.util.List;

import app.core2.EventLogger;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * 长按引导动画（手指）
 */
public class LongPressGuide {
    public boolean isShowing = false;

    private LottieAnimationView guideView;
    private ValueAnimator animator;
    private EditImageView editImageView;
    /**
     * True only when the zoom guide has not been marked shown and the A/B flag enables it.
     */
    public  static  boolean shouldShowZoomGuide(){
        if (PreferenceUtils.getBoolean2("key_showed_zoom_guide", false)) {
            return false;
        }
        if (!BitColorABTestManager.getInstance().isShowZoomLongGuide())
            return false;
        return true;

    }

    /**
     * Returns null without showing anything when the activity is missing, finishing or destroyed,
     * and also when showing throws. byClick only picks the source tag passed to the dialog, and
     * the new-user flag is written only after the dialog is shown.
     */
    public static  Dialog showEditGuideDialog(Activity activity,boolean byClick){
        if (activity==null|| activity.isFinishing()||activity.isDestroyed()) return null;

      try {
          Dialog guideDialog = EditGuideDialog.show(activity,byClick?"edit_click":"edit_auto");
          PreferenceUtils.putBoolean2("key_new_user_edit_guide", true);
          return  guideDialog;
      }catch (Exception e){
           return  null;
      }
    }
    public static  void markZoomGuideShown(){
        PreferenceUtils.putBoolean2("key_showed_zoom_guide", true);
    }

    public void showLongPressGuide(ViewGroup rootView, EditImageView editImageView) {
        if (rootView == null) {
            return;
        }
        isShowing = true;
        EventLogger.logEventWithParams("long_press_finger", "action", "show");
        this.editImageView = editImageView;

        guideView = new LottieAnimationView(rootView.getContext());
        guideView.setAnimation(R.raw.long_press_guide);

        // The view is a square of size s100, shifted by s42 and s38 so that spot of the animation
        // sits on the first point. The point list must hold at least two entries.
        int defSize = App.application.getResources().getDimensionPixelOffset(R.dimen.s100);
        int iconMarginLeft = App.application.getResources().getDimensionPixelOffset(R.dimen.s42);
        int iconMarginTop = App.application.getResources().getDimensionPixelOffset(R.dimen.s38);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defSize, defSize);
        List<Point> points = this.editImageView.getLongPressGuidePoint();

        params.leftMargin = points.get(0).x - iconMarginLeft;
        params.topMargin = points.get(0).y - iconMarginTop;

        rootView.addView(guideView, params);

        float disX = points.get(1).x - points.get(0).x;
        float disY = points.get(1).y - points.get(0).y;

        // Animates from 0 to 2.4 over 2 s, then repeats three more times. Below 1 the press
        // animation plays in place, and from 1 to 1.2 it holds. From 1.2 to 2.2 it slides toward
        // the second point in proportion, so 1.7 is halfway. Above 2.2 it stays at the full
        // offset.
        animator = ValueAnimator.ofFloat(2400f / 1000);
        animator.setDuration(2000);
        animator.setRepeatCount(3);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (guideView == null) return;
                float value = (float) animation.getAnimatedValue(); // 0 ~ 2.4
                float reset = 1.2f;
                if (value < 1) {
                    guideView.setTranslationX(0);
                    guideView.setTranslationY(0);
                    guideView.setProgress(value);
                } else if (value > reset) {
                    if (value < reset + 1) {
                        guideView.setTranslationY(disY * (value - reset));
                        guideView.setTranslationX(disX * (value - reset));
                    }
                }

                // Dismisses itself once the reported play time reaches 6000 ms.
                long duration = animation.getCurrentPlayTime();
                if (duration >= 6000) {
                    dismissGuide();
                }
            }
        });

        animator.start();
    }

    public void dismissGuide() {
        isShowing = false;
        if (animator != null) {
            // With no animator there is nothing to remove. These checks also make a second call
            // harmless, because the first clears both fields.
            if (guideView == null) return;
            animator.cancel();
            ((ViewGroup) guideView.getParent()).removeView(guideView);
            animator = null;
            guideView = null;
            editImageView.resetZoom();
        }
    }
}
