/*
 * Paints a pixel-by-number image on a zoomable view and turns touches into fill, brush and bomb
 * actions. Before setupImage, layer and touchController are null and touches fall through to the
 * base zoom view. After it, dispatchTouchEvent sends each event to the fill touch listener, or
 * during a long press to the brush listener, and then always to the base view. A first-use guide
 * can run an automatic zoom toward a cell of the current number while other touches are blocked.
 * fillBomb spreads a fill outward from a cell in timed groups, and each analytics log is capped at
 * five events per view.
 */
package com.minovex.sandbox.ui.edit.widget;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.model.AutoZoomEndEvent;
import app.model.IndexHolder;
import app.reward.LongPressGuide;
import app.fill.FillLayer;
import app.fill.PixelFillController;
import app.gallery.ZoomImageView;
import app.core2.EventLogger;
import app.edit.touch.BrushTouchListener;
import app.edit.touch.LongPressTracker;
import app.edit.touch.FillTouchListener;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.utils.base.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class EditImageView extends ZoomImageView {
    /**
     * Eight neighbour offsets as {dx, dy}: the four edge neighbours first, then the four
     * diagonals.
     */
    public static final int[][] neighborOffsets = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}, {-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
    /**
     * Holds 88 offsets. Ring 4 has no (±4, ±4) corners and ring 5 has only its axis and
     * next-to-axis cells. fillBomb relies on this order to group cells.
     */
    public static final int[][] radiusOffsets = { // 以点为中心由内向外逐环的偏移值
            {0, -1}, {1, 0}, {0, 1}, {-1, 0},  //1
            {-1, -1}, {1, -1}, {1, 1}, {-1, 1},
            {-2, 0}, {2, 0}, {0, -2}, {0, 2}, //2
            {-2, -1}, {-1, -2}, {1, -2}, {2, -1}, {2, 1}, {1, 2}, {-2, 1}, {-1, 2},
            {-2, -2}, {2, -2}, {2, 2}, {-2, 2},
            {-3, 0}, {3, 0}, {0, -3}, {0, 3},   //3
            {-3, 1}, {-3, -1}, {3, -1}, {3, 1}, {-1, -3}, {1, -3}, {-1, 3}, {1, 3},
            {-3, -2}, {-2, -3}, {2, 3}, {3, 2}, {2, -3}, {3, -2}, {-3, 2}, {-2, 3},
            {-3, -3}, {3, -3}, {-3, 3}, {3, 3},
            {-4, 0}, {4, 0}, {0, -4}, {0, 4},       //4
            {-4, -1}, {-4, 1}, {4, -1}, {4, 1}, {-1, -4}, {1, -4}, {-1, 4}, {1, 4},
            {-4, -2}, {-4, 2}, {4, -2}, {4, 2}, {-2, -4}, {2, -4}, {-2, 4}, {2, 4},
            {-4, -3}, {-3, -4}, {3, 4}, {4, 3}, {3, -4}, {4, -3}, {-4, 3}, {-3, 4},
            {-5, 0}, {5, 0}, {0, -5}, {0, 5},   //5
            {-5, 1}, {-5, -1}, {5, -1}, {5, 1}, {-1, -5}, {1, -5}, {-1, 5}, {1, 5}
    };
    /**
     * The number zoomToTip searches for and logFirstFillAfterSelectColor reports; only
     * setTipNumber changes it.
     */
    private int curNumber = 1;
    private int curColor;
    private PixelFillController layer;
    private PixelImage pixelImage;
    private BrushTouchListener moveController;
    private FillTouchListener touchController;
    private Rect drawRect;
    /**
     * True from startAutoZoom until postAutoZoomEnd, resetZoom or a second-finger touch clears it.
     */
    private Boolean autoZooming = false;

    private boolean singleMoveDisabled;
    private boolean zoomDisabled;

    private boolean longPressing;

    private ZoomImageView.EventListener eventListener;
    private float downX, downY;
    private boolean multiTouching;
    /**
     * The most recent event given to the controllers; onLongPress replays it as a move so the
     * brush starts under the finger.
     */
    private MotionEvent lastEvent;

    private boolean moved;

    /**
     * Per-event counters that cap each log call at five events per view instance.
     */
    private int moveCount, zoomInCount, zoomOutCount, selectColorCount, clickCount, fillCount, cancelColorCount;

    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Posted 100 ms after a finger lifts to turn panning back on after a long press turned it off.
     */
    private Runnable zoomInRunnable = this::zoomInToHint;

    // 开启默认缩放
    private void startAutoZoom() {
        // Sets the flag at once. The two posted tasks run at 200 ms (zoom to tip) and 700 ms (end
        // event), and each checks the flag again so that clearing it cancels them.
        autoZooming = true;
        LongPressGuide.markZoomGuideShown();
        App.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoZooming) {
                    setDisableZoom(true);
                    setDisableSingleMove(true);
                    zoomToTip(true);
                    EventLogger.logSimpleEvent("auto_zoom_in");
                }
            }
        }, 200);

        App.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoZooming) {
                    postAutoZoomEnd();
                }
            }
        }, 200 + 500);
    }

    private void handleTouchAction(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            // getAction keeps the pointer index in its high bits, so this matches only a second
            // pointer going down at index 1.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (!zoomDisabled) {
                    multiTouching = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouching && eventListener != null) {
                    eventListener.onScaleChanged(getScale());
                }

                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                if (eventListener != null) {
                    eventListener.onTouchUp(event, multiTouching);
                }

                if (!multiTouching && moved) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // Logs a move only for a single-finger drag longer than 5 px. For example, dx
                    // 3 and dy 4 give exactly 5, which is not logged.
                    if (Math.sqrt(dx * dx + dy * dy) > 5) {
                        logMove();
                    }
                }

                multiTouching = false;
                break;
        }
    }

    /**
     * Returns false while auto-zooming so the long click is not consumed. Outside fill mode it
     * consumes the click and does nothing else.
     */
    private boolean onLongPress(View v) {
        if (autoZooming) {
            return false;
        }
        if (!isMoveAllowed()) {
            return true;
        }
        if (layer == null || !layer.shouldShowRiddle()) {
            longPressing = true;
            if (lastEvent != null) {
                // Resets the brush listener, then feeds it the last event as a move so painting
                // starts at the current finger position, and stops panning until the finger lifts.
                moveController.listener.reset();
                lastEvent.setAction(MotionEvent.ACTION_MOVE);
                moveController.onTouch(EditImageView.this, lastEvent);
            }
            setPanEnabled(false);
            if (eventListener != null) {
                eventListener.onLongPress();
            }
            return true;
        }
        return false;
    }


    /**
     * Fills one group. The finish callback runs only with the last index, which fillBomb schedules
     * latest.
     */
    private void fillAreaGroup(List<List<FillArea>> listList, int subIndex, Runnable finish) {
        layer.fillAreas(listList.get(subIndex));
        if (subIndex == listList.size() - 1) {
            if (finish != null) {
                finish.run();
            }
        }
    }

    public void logCancelColor() {
        if (cancelColorCount < 5) {
            EventLogger.logSimpleEvent("cancel_color");
            cancelColorCount ++;
        }
    }

    public void logClick(boolean right) {
        // Taps made during a long press are never logged.
        if (!longPressing && clickCount < 5) {
            EventLogger.logEventWithParams("click", "status", right ? "right" : "wrong");
            clickCount++;
        }
    }

    public void logFirstFillAfterSelectColor() {
        if (fillCount < 5) {
            EventLogger.logEventWithParams("first_fill_after_select_color", "number", String.valueOf(getCurNumber()));
            fillCount ++;
        }
    }

    public void logMove() {
        if (moveCount < 5) {
            EventLogger.logSimpleEvent("move");
            moveCount ++;
        }
    }

    public void logSelectColor(int num) {
        if (selectColorCount < 5) {
            EventLogger.logEventWithParams("select_color", "number", String.valueOf(num));
            selectColorCount ++;
        }
    }

    public void logZoomIn(Bundle b) {
        if (zoomInCount < 5) {
            EventLogger.logEventAsync("zoom_in", null, null, b);
            zoomInCount ++;
        }
    }

    public void logZoomOut(Bundle b) {
        if (zoomOutCount < 5) {
            EventLogger.logEventAsync("zoom_out", null, null, b);
            zoomOutCount ++;
        }
    }

    @Override
    protected void onDrawBitmap(Canvas canvas, Bitmap image, Matrix matrix, Paint paint) {
        if (layer != null) {
            // Refreshes drawRect with the current display rectangle before each layered draw;
            // drawRect exists only once setupImage has run.
            getDisplayRect(drawRect);
            layer.draw(canvas, image, matrix, paint, drawRect);
        } else {
            canvas.drawBitmap(image, matrix, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Before setupImage the view behaves as a plain zoom view.
        if (layer == null || touchController == null) {
            return super.dispatchTouchEvent(event);
        }
        //如果是填充模式，延迟后自动放大
        if (touchController.isFillMode() && LongPressGuide.shouldShowZoomGuide()) {
            startAutoZoom();
        }
        // A second finger cancels the auto-zoom, so both pending tasks do nothing when they fire.
        if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
            autoZooming = false;
        }
        //如果正在自动放大，除按下事件外直接返回
        if (autoZooming) {
            // While auto-zooming, only the down event reaches the base view; every other event
            // returns false without going to the controllers.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return super.dispatchTouchEvent(event);
            } else {
                return false;
            }
        }
        lastEvent = event;
        // During a long press, events go only to the brush listener and skip gesture tracking and
        // the fill listener.
        if (longPressing) {
            moveController.onTouch(EditImageView.this, event);
        } else {
            handleTouchAction(event);
            touchController.onTouch(EditImageView.this, event);
        }

        // Lifting the finger ends the long press and schedules panning to come back, unless
        // single-finger moving is disabled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            longPressing = false;

            if (!singleMoveDisabled) {
                postDelayed(zoomInRunnable, 100);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (eventListener != null) {
                eventListener.onTouchDown(event);
            }
        }

        // Every event that passes the auto-zoom check still goes to the base view, which keeps
        // pinch and pan working.
        return super.dispatchTouchEvent(event);
    }

    public List<FillArea> getAreaSet() {
        if (layer != null) {
            return layer.getAreas();
        }
        return null;
    }

    public List<FillArea> getAreaSetOnlyRight() {
        // Returns a new filtered list, or null when there is no layer or the layer reports no
        // areas.
        if (layer != null) {
            List<FillArea> list = layer.getAreas();
            if (list != null) {
                List<FillArea> result = new ArrayList<>();
                for (FillArea f : list) {
                    if (f.isRightColor()) {
                        result.add(f);
                    }
                }
                return result;
            }
        }
        return null;
    }

    public FillLayer getEditLayer() {
        if (layer != null) {
            return layer.getLayer();
        }
        return null;
    }

    public List<FillArea> getExecutedAreaListOnlyRight() {
        if (layer != null) {
            // Same filter as getAreaSetOnlyRight, but any exception is printed and the method
            // returns null.
            try {
                List<FillArea> list = layer.getAreas();
                if (list != null) {
                    List<FillArea> result = new ArrayList<>();
                    for (FillArea f : list) {
                        if (f.isRightColor()) {
                            result.add(f);
                        }
                    }
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public List<Point> getLongPressGuidePoint() {
        if (layer == null) {
            return null;
        }
        return layer.buildHighlight();
    }

    public float getNumberShowScale() {
        if (layer != null) {
            return layer.getZoomLevel();
        }
        return 0;
    }

    public float getRiddleHiddenScale() {
        if (layer != null) {
            return layer.riddleThreshold;
        }
        return 0;
    }

    public int getSessionWrongClickCount() {
        if (layer != null) {
            return layer.getMistakeCount();
        }
        return 0;
    }

    public int getTouchMode() {
        if (touchController != null) {
            return touchController.getMode();
        }
        return 0;
    }

    public void onAllFinished() {
        if (layer != null) {
            layer.releaseRiddle();
        }
    }

    public boolean zoomToTip(boolean showTip) {
        if (layer != null) {
            float scale;
            Point point;

            // A hint zooms to 60% of the maximum scale toward the nearest cell of curNumber;
            // otherwise it zooms to full scale toward the first such cell.
            if (showTip) {
                scale = getMaxScale() * 0.6f;
                point = layer.findNearestPoint(curNumber);
            } else {
                scale = getMaxScale();
                point = layer.findFirstPoint(curNumber);
            }

            if (point != null) {
                int sideLength = pixelImage.getBackgroundSideLength();
                // Cell coordinates times the side length give the cell's top-left corner in the
                // backing bitmap. For example, cell (3, 5) with side 30 gives (90, 150).
                ZoomAnimator animator = animateScaleTo(scale, new PointF(point.x * sideLength, point.y * sideLength));
                if (animator != null) {
                    animator.start();
                    if (eventListener != null) {
                        eventListener.onScaleChanged(getMaxScale());
                    }
                }

                // Returns true whenever a cell was found, even if no animator was created.
                return true;
            }
        }

        return false;
    }

    public void setupImage(PixelImage pixelImage, ZoomImageView.EventListener listener, LongPressTracker eventTracker) {
        this.pixelImage = pixelImage;
        // Screen area divided by 129600, clamped to 6..12. For example, 1080 × 2400 gives 20 and
        // is clamped to 12.
        float maxScale = DisplayUtils.getScreenWidth(App.application) * DisplayUtils.getScreenHeight(App.application) / 129600;
        if (maxScale < 6) {
            maxScale = 6;
        }
        if (maxScale > 12) {
            maxScale = 12;
        }
        if (pixelImage.getBackgroundSideLength() == 30) {
            // With a side length of 30 the scale is cut to 40% and truncated. For example, 12
            // becomes 4.8 and then 4.
            maxScale = (int) (maxScale * 0.4f);
        }
        setMaxScale(maxScale);

        // A blank backing bitmap with one side-length square per image pixel; the layer paints the
        // cells over it.
        setImage(Bitmap.createBitmap(pixelImage.getWidth() * pixelImage.getBackgroundSideLength(),
                pixelImage.getHeight() * pixelImage.getBackgroundSideLength(),
                Bitmap.Config.ARGB_8888));

        drawRect = new Rect();
        curColor = ((PixelColor) pixelImage.getEffectColors().get(0)).getLastColor();
        layer = new PixelFillController(this, pixelImage);
        touchController = new FillTouchListener(this, layer, pixelImage, eventTracker);
        moveController = new BrushTouchListener(this, layer, eventTracker);

        setOnLongClickListener(this::onLongPress);

        // Sets the layer for the current scale before the listener is told the scale and that the
        // image is ready.
        layer.updateLayout(getScale());

        if (listener != null) {
            listener.onScaleChanged(getScale());
            listener.onImageReady();
        }

        setOnEventListener(listener);

    }

    public boolean isLayerCompleted() {
        return layer != null && layer.shouldShowRiddle();
    }

    public void setDisableSingleMove(boolean singleMoveDisabled) {
        // Ignored while auto-zooming.
        if (autoZooming) {
            return;
        }
        this.singleMoveDisabled = singleMoveDisabled;
        setPanEnabled(!singleMoveDisabled);
    }

    public void setDisableZoom(boolean zoomDisabled) {
        this.zoomDisabled = zoomDisabled;
        setZoomEnabled(!zoomDisabled);
    }

    public void setNormalTouchListenerIsDoubleClick(boolean isDoubleClick) {
        if (touchController != null) {
            touchController.setDoubleClickEnabled(isDoubleClick);
        }
    }

    public void setTipNumber(int tipNumber) {
        if (layer != null) {
            // Unlike highlightNumber, this also changes curNumber, which zoomToTip and the fill
            // log use.
            curNumber = tipNumber;
            layer.setSelectedNumber(tipNumber);
            invalidate();
        }
    }

    /**
     * Bolds the labels of the number and dims its unfilled cells, without changing the number the
     * hint looks for.
     */
    public void highlightNumber(int number) {
        if (layer != null) {
            layer.setSelectedNumber(number);
            invalidate();
        }
    }

    public void setTouchMode(int touchMode) {
        if (touchController != null) {
            touchController.setMode(touchMode);
        }
        // Posts the mode index even when there is no touch controller yet.
        EventBus.getDefault().post(new IndexHolder(touchMode));
    }

    /**
     * 一个区域被填充时
     */
    public void notifyAreaFilled(FillArea area) {
        if (eventListener != null) {
            eventListener.onFillArea(area);
        }
    }


    public void postAutoZoomEnd() {
        EventBus.getDefault().post(new AutoZoomEndEvent());
        autoZooming = false;
    }

    public void resetZoom() {
        setDisableZoom(false);
        setDisableSingleMove(false);
        autoZooming = false;
    }

    public void refreshEffect() {
        if (layer != null) {
            layer.releaseOverlay();
        }
    }

    public void fillBomb(int x, int y, @Nullable Runnable finish) {
        List<List<FillArea>> shapeList = new ArrayList<>();
        int[][] bombArea = radiusOffsets;
        List<FillArea> subList = new ArrayList<>();
        // The centre cell is always added and is not checked with isEmpty; offset cells are added
        // only when isEmpty is false.
        subList.add(FillArea.createForBomb(x, y, pixelImage.getColorByPosition(x, y)));

        for (int i = 0; i < bombArea.length; i++) {
            int nX = bombArea[i][0] + x;
            int nY = bombArea[i][1] + y;
            if (!pixelImage.isEmpty(nX, nY)) {
                subList.add(FillArea.createForBomb(nX, nY, pixelImage.getColorByPosition(nX, nY)));
            }

            //分组
            if (i % 6 == 0) {
                shapeList.add(subList);
                subList = new ArrayList<>();
            }
        }
        shapeList.add(subList);

        for (int i = 0; i < shapeList.size(); i++) {
            final int subIndex = i;
            // Group k runs after k × 15 ms, so 16 groups spread over 0 to 225 ms and the fill
            // grows ring by ring.
            postDelayed(() -> fillAreaGroup(shapeList, subIndex, finish), subIndex * 15);
        }
    }

    private void zoomInToHint() {
        setPanEnabled(true);
    }

    public void placeBomb() {
        // Needs setupImage first; layer is used without a null check.
        layer.enableAutoFill();
    }

    public int getCurColor() {
        return curColor;
    }

    public int getCurNumber() {
        return curNumber;
    }

    public PixelImage getPixelImage() {
        return pixelImage;
    }

    public void setBombPosition(int i, int j) {
        layer.resetAt(i, j);
    }

    public boolean isAreaFilled(int x, int y) {
        // Returns the layer's canFillAt result for the cell; needs setupImage first.
        return layer.canFillAt(x, y);
    }

    public boolean isBombMode() {
        return touchController != null && touchController.isBombMode();
    }

    public boolean isBucketMode() {
        return touchController != null && touchController.isBrushMode();
    }

    public boolean isMoveAllowed() {
        // True only in fill mode; onLongPress uses it to decide whether a long press starts
        // brushing.
        return touchController != null && touchController.isFillMode();
    }

    public void setCurColor(int curColor) {
        this.curColor = curColor;
    }

    public void setOnEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setPreview(EditPixelPreviewView previewView) {
    }
}
