/*
 * A zoomable image view for paint-by-number drawing. setPixelImage builds a DrawEditor over the
 * image plus a tap handler and a drag handler. It then loads the initial image from local storage
 * through Glide without caching and scales it before display. Each frame, onDrawBitmap hands the
 * canvas and the current display rect to the editor and notifies an optional preview callback.
 * dispatchTouchEvent routes input: when touch is disabled it swallows events, zoom-only mode skips
 * both drawing handlers, a long press switches to the drag handler with panning off, and other
 * input goes to the tap handler while pinch state is reported to the listener.
 */
package com.minovex.sandbox.ui.create.draw.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;



import java.util.List;

import app.gallery.ZoomImageView;

import app.draw.touch.DragDrawTouchListener;
import app.draw.touch.TapDrawTouchListener;

import app.draw2.DrawEditor;
import app.draw2.FillLayer;

import com.minovex.sandbox.utils.base.BitmapUtils;
import com.minovex.sandbox.utils.base.DisplayUtils;

import preview.PreviewCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class DrawImageView extends ZoomImageView {

    private DrawEditor drawLayer;

    private DragDrawTouchListener zoomTouchHandler;
    private TapDrawTouchListener moveTouchHandler;
    /**
     * Set when a second pointer goes down and cleared on the final ACTION_UP. It is passed to
     * onTouchUp so the listener can tell a pinch from a plain tap.
     */
    private boolean zooming;
    private PreviewCallback preview;
    private int tipNumber = 1;
    private boolean eraserMode;
    /**
     * True from the long-click callback until the next ACTION_UP. While it is set, events go to
     * the drag handler instead of the tap handler.
     */
    private boolean longPressed;
    private EventListener eventListener;
    private Rect drawRect;
    private boolean touchEnabled;
    private boolean onlyZoom;
    private int curColor;

    public DrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void handleZoomTouch(MotionEvent event) {
        // Compares the unmasked action. ACTION_POINTER_2_DOWN therefore matches only when the
        // pointer at index 1 goes down, and while zooming every move reports the current scale.
        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_2_DOWN:
                zooming = true;
                break;
            case MotionEvent.ACTION_UP:
                if (eventListener != null) {
                    eventListener.onTouchUp(event, zooming);
                }
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && eventListener != null) {
                    eventListener.onScaleChanged(getScale());
                }
                break;
        }
    }

    @Override
    protected void onDrawBitmap(Canvas canvas, Bitmap bitmapBitmap, Matrix curInitMatrix, Paint bitmapPaint) {
        if (drawLayer != null) {
            // drawRect is created in setPixelImage together with drawLayer, so it is non-null
            // here. It receives the bitmap's current on-screen bounds.
            getDisplayRect(drawRect);
            drawLayer.draw(canvas, bitmapBitmap, curInitMatrix, bitmapPaint,drawRect);
            if (preview != null) {
                preview.onDrawn(drawRect);
            }
        } else {
            // Before setPixelImage runs, the bitmap is drawn plainly with the zoom matrix.
            canvas.drawBitmap(bitmapBitmap, curInitMatrix, bitmapPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Returning true consumes the event, so neither the handlers nor the base zoom logic
            // see it. touchEnabled starts false and is set at the end of setPixelImage, after the
            // handlers exist.
            return true;
        }
        // zoom-only mode skips the drawing handlers
        if (onlyZoom) {
            handleZoomTouch(event);
            return super.dispatchTouchEvent(event);
        }
        if (longPressed) {
            zoomTouchHandler.onTouch(this, event);
        } else {
            handleZoomTouch(event);
            moveTouchHandler.onTouch(this,event);
        }
        // longPressed is cleared at once on release. Panning, turned off in onLongClick, comes
        // back only 100 ms later through onDelayedReset.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            longPressed = false;
            postDelayed(this::onDelayedReset, 100);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && eventListener != null) {
            eventListener.onTouchDown(event);
        }
        // Every enabled event also reaches the base class, whatever path it took above.
        return super.dispatchTouchEvent(event);

    }

    public List<FillArea> getAreaSet() {
        return drawLayer != null ? drawLayer.getAreas() : null;
    }

    public FillLayer getEditLayer() {
        return drawLayer != null ? drawLayer.getLayer() : null;
    }


    /**
     * Returns 0 until setPixelImage has created the editor.
     */
    public float getNumberShowScale() {
        return drawLayer != null ? drawLayer.getScale() : 0;
    }

    public void setPixelImage(PixelImage pixelImage, EventListener listener) {
        // The maximum zoom is the screen pixel area divided by 129600, kept between 6 and 12. For
        // example, 1080x2340 gives about 19.5 and is capped at 12, while 480x800 gives under 3 and
        // is raised to 6.
        float ratio = DisplayUtils.getScreenWidth(App.application) * DisplayUtils.getScreenHeight(App.application) / 129600;
        if (ratio < 6) {
            ratio = 6;
        }
        setMaxScale(Math.min(ratio, 12));
        drawRect = new Rect();
        // Expects at least one effect color; the starting color is the first one's last color.
        curColor = pixelImage.getEffectColors().get(0).getLastColor();
        drawLayer = new DrawEditor(this, pixelImage);
        moveTouchHandler = new TapDrawTouchListener(this, drawLayer,pixelImage);
        zoomTouchHandler = new DragDrawTouchListener(this, drawLayer);
        setOnLongClickListener(this::onLongClick);

        Glide.with(this.getContext()).asBitmap()
            .load(pixelImage.getInitImageLocalStorageFile().getAbsolutePath()).diskCacheStrategy(
                DiskCacheStrategy.NONE).skipMemoryCache(true)
            .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource,
                    Transition<? super Bitmap> transition) {
                    // Scales to 10 pixels per image cell, using the width for both sides, so the
                    // result is square. For example, a 40-cell-wide image becomes 400x400.
                    Bitmap res =
                        BitmapUtils.scaleBitmap(resource,
                            pixelImage.getWidth() * 10,
                            pixelImage.getWidth() * 10);
                    setImage(res);
                    if (listener != null) {
                        listener.onImageReady();
                    }
                    // Once the bitmap is shown, the editor is given the current zoom scale.
                    drawLayer.updateScale(getScale());
                }
            });
        setEnableTouch(true);
        setOnEventListener(listener);
    }


    public void setTipNumber(int num) {
        // Ignored until setPixelImage has created the editor. Otherwise the editor is refreshed
        // with the new number and the view redrawn.
        if (drawLayer != null) {
            tipNumber = num;
            drawLayer.refresh(num);
            invalidate();
        }

    }


    private boolean onLongClick(View v) {
        longPressed = true;
        // Returning true consumes the long click. Panning stays off until 100 ms after the next
        // release.
        setPanEnabled(false);
        if (eventListener != null) {
            eventListener.onLongPress();
        }
        return true;
    }

    private void onDelayedReset() {
        setPanEnabled(true);
    }

    public int getCurColor() {
        return curColor;
    }

    public int getCurNumber() {
        return tipNumber;
    }

    public void animateToMaxScaleDelayed() {
        postDelayed(this::animateToMaxScale, 400);

    }

    private void animateToMaxScale() {
        // Reports the current scale, starts a 600 ms non-interruptible zoom to the maximum, and
        // reports the maximum scale right after starting, not when the animation ends. Any
        // exception from the animation is printed and ignored.
        if (eventListener != null) {
            eventListener.onScaleChanged(getScale());
        }
        float t = getMaxScale();
        try {
            animateScale(t).setDuration(600).setEasing(1).setInterruptible(false).start();
            if (eventListener != null) {
                eventListener.onScaleChanged(getMaxScale());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEraserMode() {
        return eraserMode;
    }

    public void setCurColor(int curColor) {
        this.curColor = curColor;
    }

    public void setEnableTouch(boolean enableTouch) {
        this.touchEnabled = enableTouch;
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public void setOnEventListener(EventListener onEventListener) {
        this.eventListener = onEventListener;
    }

    public void setOnlyEnableZoom(boolean onlyEnableZoom) {
        this.onlyZoom = onlyEnableZoom;
    }

    public void setPreview(PreviewCallback previewRunnable) {
        this.preview = previewRunnable;
    }

}
