/*
 * Builds one hint effect that grows, spins and fades a view around its center at the same time.
 * Scale, rotation and fade are added to a single AnimationSet so they start together.
 */
package app.hint;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * 提示动画
 */
public class HintAnimations {

    /**
     * 创建提示动画（旋转放大）
     */
    public static Animation createHintAnimation(int index) {
        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet set = new AnimationSet(false);

        // 缩放动画（from 0.19 to 0.295，放大约 55%）
        ScaleAnimation scaleAnim = new ScaleAnimation(
                0.19f, 0.295f, 0.19f, 0.295f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnim.setDuration(144);
        scaleAnim.setInterpolator(new LinearInterpolator());
        // Pivots of 0.5 RELATIVE_TO_SELF put the center of scaling, and of the rotation below, in
        // the middle of the view.
        set.addAnimation(scaleAnim);

        // 旋转动画（逆时针旋转 224 度）
        RotateAnimation rotateAnimation = new RotateAnimation(
                0,
                -224,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        rotateAnimation.setDuration(288);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        set.addAnimation(rotateAnimation);

        // 透明度渐变动画（from 1 to 0）
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        // AccelerateInterpolator keeps the view mostly opaque early on and fades it fastest near
        // the end.
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        alphaAnim.setDuration(288);
        set.addAnimation(alphaAnim);

        set.setDuration(288);
        // Because fillAfter is not set, the view is drawn normally again once the set ends.
        return set;
    }
}
