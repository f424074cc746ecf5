/*
 * A GIF view that reports its playback position. After each draw, it passes the current frame
 * index and the frame count to a listener, which EditGuideDialog uses to change its tip text.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifProgressImageView extends GifImageView {
    private GifDrawable gifDrawable;
    private ProgressListener listener;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reports only when both a GifDrawable and a listener are set. It runs on every redraw, so
        // the listener's work adds to each frame.
        if(gifDrawable!=null && listener!=null){
            listener.onProgress(gifDrawable.getCurrentFrameIndex(),gifDrawable.getNumberOfFrames());
        }
    }
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each drawable set here is cast to GifDrawable, then slowed to 0.9× speed and given a
        // loop count of 65535.
        gifDrawable = (GifDrawable)drawable;
        gifDrawable.setSpeed(0.9f);
        gifDrawable.setLoopCount(65535);
    }

    public GifProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ProgressListener progressListener){
        this.listener = progressListener;
    }

    public interface ProgressListener{
        void onProgress(int currentFrame,int max);
    }
}
