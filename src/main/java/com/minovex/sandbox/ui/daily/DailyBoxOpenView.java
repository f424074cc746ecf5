/*
 * Plays a two-stage opening animation for a daily box over a dimmed backdrop, then opens the
 * editor for a picture. Inflation starts a looping Lottie animation and at once moves it down
 * while enlarging it. When that ends, the backdrop darkens and a rotating image appears and turns
 * half a circle. When the rotation ends, the view hides itself, opens the edit screen for
 * pixelImage from pixelImageView's activity, and one second later posts EnabledHolder(true) on the
 * default EventBus.
 */
package com.minovex.sandbox.ui.daily;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.EnabledHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.widget.pixel.PixelImageView;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.ContextUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;


@Deprecated
public class DailyBoxOpenView extends FrameLayout {

    private LottieAnimationView animationView;
    private ImageView rotateImage;
    private RelativeLayout backgroundLayout;
    private PixelImage pixelImage;
    private PixelImageView pixelImageView;

    public DailyBoxOpenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        // Inflating with this as the root attaches the layout's views as children of this frame.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_daily_box_open,this);
        animationView = layout.findViewById(R.id.view_lottie_animation);
        animationView.setAnimation(R.raw.daily_open);
        animationView.loop(true);
        animationView.playAnimation();

        rotateImage = layout.findViewById(R.id.img_rotate);

        backgroundLayout = layout.findViewById(R.id.layout_bg);
        // Setting a click listener, even null, makes the backdrop clickable, so taps on it are
        // consumed instead of reaching views behind.
        backgroundLayout.setOnClickListener(null);

        // boxView动画
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 200);
        // The box moves 200px down while growing from 1x to 1.5x around its center, both over 300
        // ms. Passing false to AnimationSet lets each child keep its own interpolator.
        translateAnimation.setDuration(300);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        AnimationSet boxAnimationSet = new AnimationSet(false);
        boxAnimationSet.addAnimation(translateAnimation);
        boxAnimationSet.addAnimation(scaleAnimation);
        animationView.startAnimation(boxAnimationSet);
        // Fill-after keeps the Lottie view at its moved, enlarged end state once the set finishes.
        boxAnimationSet.setFillEnabled(true);
        boxAnimationSet.setFillAfter(true);
        // The listener is attached after startAnimation, but the animation only begins on the next
        // drawn frame, so its start callback still runs.
        boxAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The backdrop is black at alpha 34 of 255 during the move and deepens to 68 when
                // it ends.
                backgroundLayout.setBackgroundColor(Color.argb(34, 0, 0, 0));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundLayout.setBackgroundColor(Color.argb(68, 0, 0, 0));
                rotateImage.setVisibility(VISIBLE);
                // rotateImage动画
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f, rotateImage.getWidth()/2, rotateImage.getHeight()/2);
                rotateAnimation.setDuration(2000);
                rotateImage.startAnimation(rotateAnimation);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Stops the looping Lottie animation before hiding this view and leaving
                        // for the editor.
                        animationView.cancelAnimation();
                        setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putString("isLoaded",pixelImage.getInitImageLocalStorageFile().exists()+"");
                        bundle.putString("is_finish",pixelImage.isFullFill()+"");
                        bundle.putString("riddle",pixelImage.isRiddle()+"");
                        bundle.putString("gif",pixelImage.isGIF() +"");
                        bundle.putString("free",pixelImage.isFree() +"");
                        bundle.putString("category",pixelImage.getCurCategoryId());
                        // The activity is resolved from pixelImageView, and the editor is opened
                        // with the "daily_list" label for the picture in pixelImage.
                        FullActivity.startEditImage(ContextUtils.getActivityFromView(pixelImageView),pixelImageView,
                            "daily_list",null,false,
                            false,pixelImage);
                        // Posted through backgroundLayout one second after the editor launch, so
                        // the enable event arrives after the transition starts.
                        backgroundLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EnabledHolder(true));
                            }
                        },1000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
