/*
 * Shows a per-month flower in flowerImage and plays a grow, reveal-or-fill, shrink sequence on
 * targetView. showDay uses a looping GIF when the month is rewarded. Otherwise it uses a
 * RevealDrawable of gray and colored bitmaps, at a progress taken from the finished count.
 * startGrow disables parent clipping, then scales targetView to 1.56x and moves it to its parent's
 * center over 800 ms. When that ends, playDayAnimation plays either the GIF with a Lottie light or
 * the reveal animator, and the end of that calls startMoveBack. The 440 ms shrink then ends in
 * onMoveBackEnd, which restores clipping and runs onShowEnd.
 */
package app.selridor;

import org.threeten.bp.YearMonth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.daily.DailyManager;
import app.reveal.BitmapAnimator;
import app.reveal.RevealDrawable;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.utils.base.ContextUtils;

import pl.droidsonroids.gif.GifDrawable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class DailyFlowerAnimator {

    /**
     * Supplies resources for every drawable lookup, and is checked for being active before the day
     * animation plays.
     */
    private final Fragment fragment;

    private final View targetView;
    private final LottieAnimationView lightView;
    private final android.view.View parentView;
    private final ImageView flowerImage;
    @Deprecated
    private final ImageView grayImage;

    /**
     * Set true in startGrow and cleared in onMoveBackEnd, so it is true from the start of the grow
     * until the shrink finishes.
     */
    private boolean animating;
    /**
     * Runs right after the grow animation starts. Set through setCallbacks, so it must be set
     * before startGrow to take effect.
     */
    private Runnable onShowStart;
    private Runnable onShowEnd;

    public DailyFlowerAnimator(@NonNull Fragment fragment, @NonNull View parentView, @NonNull ImageView flowerImage, @NonNull ImageView grayImage, @NonNull View targetView, @NonNull LottieAnimationView lightView) {
        this.fragment = fragment;
        this.parentView = parentView;
        this.flowerImage = flowerImage;
        this.grayImage = grayImage;
        this.targetView = targetView;
        this.lightView = lightView;

    }

    /**
     * Ends the fill branch by hiding the Lottie light and starting the shrink. Listeners are
     * removed on end and on cancel, because playDayAnimation adds a fresh listener on every run.
     * On cancel no shrink is started.
     */
    public final class LightAnimatorListener implements Animator.AnimatorListener {
        LightAnimatorListener() {
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeAllListeners();
            lightView.setVisibility(View.GONE);
            startMoveBack();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animation.removeAllListeners();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Runs the given action once the grow set finishes; a null action is ignored.
     */
    public final class GrowEndListener implements Animation.AnimationListener {
        final Runnable endAction;

        GrowEndListener(Runnable endAction) {
            this.endAction = endAction;
        }

        @Override
        public void onAnimationStart(@Nullable Animation animation) {

        }

        @Override
        public void onAnimationEnd(@Nullable Animation animation) {
            if (endAction != null) {
                endAction.run();
            }
        }

        @Override
        public void onAnimationRepeat(@Nullable Animation animation) {

        }
    }

    /**
     * Runs the given action once the shrink set finishes; a null action is ignored.
     */
    public final class ShrinkEndListener implements Animation.AnimationListener {
        final Runnable endAction;

        ShrinkEndListener(Runnable endAction) {
            this.endAction = endAction;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (endAction != null) {
                endAction.run();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Does nothing if the fragment is no longer active, so no shrink follows in that case. A month
     * counts as complete when its finished count equals its number of days.
     */
    private void playDayAnimation(YearMonth yearMonth) {
        if (!ContextUtils.isFragmentActive(fragment)) {
            return;
        }
        if (DailyManager.instance.getFinishedCount(yearMonth) == yearMonth.lengthOfMonth()) {
            // fill animation
            GifDrawable drawable = GifDrawable.createFromResource(fragment.getResources(), flowerDrawables[(yearMonth.getMonthValue() - 1) * 3]);
            flowerImage.setImageDrawable(drawable);
            if (drawable != null) {
                // The GIF library treats a loop count of 0 as looping forever.
                drawable.setLoopCount(0);
                drawable.start();
            }
            lightView.setVisibility(View.VISIBLE);
            lightView.setAnimation("lot/daily_light/data.json");
            // A repeat count of 0 plays the light once, so its end callback fires and leads to the
            // shrink.
            lightView.setRepeatCount(0);
            lightView.addAnimatorListener(new LightAnimatorListener());
            lightView.playAnimation();
        } else {
            // reveal animation
            Drawable itemDrawable = flowerImage.getDrawable();
            // The drawable is a RevealDrawable only when showStaticFlower set it. If it is not, no
            // animator runs and startMoveBack is never reached.
            if (itemDrawable instanceof RevealDrawable) {
                ValueAnimator animator = BitmapAnimator.createRevealAnimator((RevealDrawable) itemDrawable);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startMoveBack();
                    }
                });
                animator.start();
            }
        }
    }

    private void startMoveBack() {
        Animation shrink = createShrinkAnimation(this::onMoveBackEnd);
        // The shrink waits 80 + 400 + 440 = 920 ms before it starts.
        shrink.setStartOffset(80 + 400 + 440);
        targetView.startAnimation(shrink);
    }

    private void showStaticFlower(YearMonth yearMonth) {
        // The colored bitmap is at offset 2 and the gray one at offset 1. For December, base 33
        // gives 35 (colored_12) and 34 (gray_12).
        int flowerResId = flowerDrawables[(yearMonth.getMonthValue() - 1) * 3 + 2];
        int grayFlowerResId = flowerDrawables[(yearMonth.getMonthValue() - 1) * 3 + 1];
        Bitmap bitmap = BitmapFactory.decodeResource(fragment.getResources(), flowerResId);
        Bitmap grayBitmap = BitmapFactory.decodeResource(fragment.getResources(), grayFlowerResId);
        RevealDrawable drawable = new RevealDrawable(fragment.getResources(), bitmap, grayBitmap);
        drawable.setFilterBitmap(false);
        drawable.setAntiAlias(false);
        final int finishedCount = DailyManager.instance.getFinishedCount(yearMonth);
        // add a preview
        float progress = 0f;
        if (finishedCount != 0) {
            // For example, 9 finished days in a 30-day month give 10 / 31 ≈ 0.32, and 30 finished
            // days give 1.0. Zero finished days stay at 0.
            progress = (finishedCount + 1f) / (yearMonth.lengthOfMonth() + 1f);
        }
        drawable.setProgress(progress);
        flowerImage.setImageDrawable(drawable);
    }

    private Animation createGrowAnimation(Runnable endAction) {
        // Raising Z lets the enlarged view draw above its siblings.
        ViewCompat.setZ(targetView, 1.0f);
        int targetViewWidth = targetView.getWidth();
        int targetViewHeight = targetView.getHeight();
        ViewGroup rootView = (ViewGroup) targetView.getParent();
        if (rootView == null) {
            // The view must be attached to a parent, because the centering math needs the parent's
            // size.
            throw new RuntimeException("anim but not init");
        }
        int rootViewWidth = rootView.getWidth();
        int rootViewHeight = rootView.getHeight();
        AnimationSet set = new AnimationSet(true);
        Animation scaleAm = new ScaleAnimation(1f, 1.56f, 1f, 1.56f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // The offset moves the view's top-left so it sits centered in the parent. For example, a
        // parent 1080 wide, a view 200 wide and x = 100 give (1080 - 200) / 2 - 100 = 340.
        float moveX = (rootViewWidth - targetViewWidth) / 2.f - targetView.getX();
        float moveY = (rootViewHeight - targetViewHeight) / 2.f - targetView.getY();
        // Translates from no offset to the absolute centering offset while the scale grows around
        // the view's center.
        Animation moveAm = new TranslateAnimation(ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.ABSOLUTE, moveX, ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.ABSOLUTE, moveY);
        scaleAm.setDuration(800);
        moveAm.setDuration(800);
        set.addAnimation(scaleAm);
        set.addAnimation(moveAm);
        set.setDuration(800);
        set.setAnimationListener(new GrowEndListener(endAction));
        // Fill-after keeps the view enlarged and centered after the grow ends, until
        // createShrinkAnimation clears it.
        set.setFillAfter(true);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        return set;
    }

    private Animation createShrinkAnimation(Runnable endAction) {
        // This clears the held grow transform and resets the translation and scale properties.
        // getX and getY then give the untransformed position, so moveX and moveY equal the grow's
        // offsets.
        targetView.clearAnimation();
        targetView.setTranslationX(0.f);
        targetView.setTranslationY(0.f);
        targetView.setScaleX(1.f);
        targetView.setScaleY(1.f);
        int targetViewWidth = targetView.getWidth();
        int targetViewHeight = targetView.getHeight();
        ViewGroup rootView = (ViewGroup) targetView.getParent();
        if (rootView == null) {
            throw new RuntimeException("anim but not init");
        }
        int rootViewWidth = rootView.getWidth();
        int rootViewHeight = rootView.getHeight();
        AnimationSet set = new AnimationSet(true);
        Animation scaleAm = new ScaleAnimation(1.56f, 1f, 1.56f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        float moveX = (rootViewWidth - targetViewWidth) / 2.f - targetView.getX();
        float moveY = (rootViewHeight - targetViewHeight) / 2.f - targetView.getY();
        // This reverses the grow, going from the centering offset back to zero while the scale
        // drops from 1.56 to 1.
        Animation moveAm = new TranslateAnimation(ScaleAnimation.ABSOLUTE, moveX, ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.ABSOLUTE, moveY, ScaleAnimation.RELATIVE_TO_SELF, 0.f);
        scaleAm.setDuration(440);
        moveAm.setDuration(440);
        set.addAnimation(scaleAm);
        set.addAnimation(moveAm);
        set.setDuration(440);
        // Without fill-after, the view is left at its layout position and size once the shrink
        // ends.
        set.setAnimationListener(new ShrinkEndListener(endAction));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        return set;
    }

    private void onMoveBackEnd() {
        animating = false;
        ((ViewGroup) parentView).setClipChildren(true);
        if (onShowEnd != null) {
            onShowEnd.run();
        }
    }

    public final void release() {
        // Cancelling the light fires LightAnimatorListener's cancel path, which only removes
        // listeners, so no shrink is triggered.
        lightView.cancelAnimation();
        flowerImage.clearAnimation();
        flowerImage.setImageDrawable(null);
    }

    public final void setCallbacks(@Nullable Runnable onShowStart, @Nullable Runnable onShowEnd) {
        this.onShowStart = onShowStart;
        this.onShowEnd = onShowEnd;
    }

    /**
     * A rewarded month shows the looping GIF. Any other month shows the partly revealed static
     * flower, which playDayAnimation's reveal branch can later animate.
     */
    public final void showDay(@NonNull YearMonth yearMonth) {
        if (DailyManager.instance.isMonthRewarded(yearMonth)) {
            GifDrawable drawable = GifDrawable.createFromResource(fragment.getResources(), flowerDrawables[(yearMonth.getMonthValue() - 1) * 3]);
            flowerImage.setImageDrawable(drawable);
            if (drawable != null) {
                drawable.setLoopCount(0);
                drawable.start();
            }
        } else {
            showStaticFlower(yearMonth);
        }
    }

    public final void startGrow(@NonNull YearMonth yearMonth) {
        ((ViewGroup) parentView).setClipChildren(false);
        animating = true;
        // Clears any earlier animation so the grow starts from the untransformed state.
        targetView.clearAnimation();
        Animation grow = createGrowAnimation(() -> onGrowEnd(yearMonth));
        targetView.startAnimation(grow);
        if (onShowStart != null) {
            onShowStart.run();
        }
    }

    private void onGrowEnd(YearMonth yearMonth) {
        playDayAnimation(yearMonth);
    }

    /**
     * Holds 36 resource ids, three per month in the order GIF, gray, colored. The base index for a
     * month is (month - 1) * 3.
     */
    public static final int[] flowerDrawables = new int[]{
            R.drawable.dailyflower_gif_1,
            R.drawable.dailyflower_gray_1,
            R.drawable.dailyflower_colored_1,

            R.drawable.dailyflower_gif_2,
            R.drawable.dailyflower_gray_2,
            R.drawable.dailyflower_colored_2,

            R.drawable.dailyflower_gif_3,
            R.drawable.dailyflower_gray_3,
            R.drawable.dailyflower_colored_3,

            R.drawable.dailyflower_gif_4,
            R.drawable.dailyflower_gray_4,
            R.drawable.dailyflower_colored_4,

            R.drawable.dailyflower_gif_5,
            R.drawable.dailyflower_gray_5,
            R.drawable.dailyflower_colored_5,

            R.drawable.dailyflower_gif_6,
            R.drawable.dailyflower_gray_6,
            R.drawable.dailyflower_colored_6,

            R.drawable.dailyflower_gif_7,
            R.drawable.dailyflower_gray_7,
            R.drawable.dailyflower_colored_7,

            R.drawable.dailyflower_gif_8,
            R.drawable.dailyflower_gray_8,
            R.drawable.dailyflower_colored_8,

            R.drawable.dailyflower_gif_9,
            R.drawable.dailyflower_gray_9,
            R.drawable.dailyflower_colored_9,

            R.drawable.dailyflower_gif_10,
            R.drawable.dailyflower_gray_10,
            R.drawable.dailyflower_colored_10,

            R.drawable.dailyflower_gif_11,
            R.drawable.dailyflower_gray_11,
            R.drawable.dailyflower_colored_11,

            R.drawable.dailyflower_gif_12,
            R.drawable.dailyflower_gray_12,
            R.drawable.dailyflower_colored_12,
    };
}
