/*
 * Turns a finger tap on the edit image into a fill action chosen by mode. ACTION_DOWN records the
 * start, and a second pointer or an up more than 30 pixels away cancels the tap. Only at ACTION_UP
 * is the event handed to the bomb, bucket or sweep listener, or, in mode 0, filled here. Mode 0
 * maps the tap to an image cell and fills it. When double taps are enabled, a second tap within
 * 300 ms goes to handleDoubleTap, which compares it with the previous fill kept in lastArea and
 * lastResult.
 */
package app.edit.touch;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import app.model.FloatPairHolder;
import app.model.PixelColorHolder;

import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.ui.edit.widget.EditImageView;

import app.core2.EventLogger;
import app.fill.PixelFillController;
import app.settings.SettingFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class FillTouchListener implements View.OnTouchListener {
    private EditImageView imageView;
    private PixelImage pixelImage;
    private PixelFillController controller;

    public int getMode() {
        return mode;
    }

    /**
     * 0 fills here, 1 goes to brushListener (bucket), 2 to fillListener (bomb), 3 to sweepListener.
     * Other values do nothing.
     */
    private int mode;

    public boolean isBombMode() {
        return mode == 2;
    }

    public boolean isBrushMode() {
        return mode == 1;
    }

    public boolean isFillMode() {
        return mode == 0;
    }

    private FillArea lastArea;
    private int lastResult;

    private long lastTapTime;

    private int sideLength;

    private FillTouchListener2 sweepListener;
    private BombTouchListener fillListener;
    private BucketTouchListener brushListener;

    private final LongPressTracker callback;
    private boolean requested;

    private boolean moved;

    private final boolean hasDoubleClick;
    private boolean doubleClickEnabled = true;

    public FillTouchListener(EditImageView imageView, PixelFillController controller, PixelImage pixelImage, LongPressTracker callback) {
        this.controller = controller;
        this.imageView = imageView;
        this.pixelImage = pixelImage;

        // Canvas units per image cell; tap coordinates are divided by it to get cell indices.
        sideLength = pixelImage.getBackgroundSideLength();

        // The sub-listeners share this view, controller and image, and onTouch passes them only
        // the ACTION_UP event.
        brushListener = new BucketTouchListener(imageView, controller, pixelImage);
        sweepListener = new FillTouchListener2(imageView, controller, pixelImage);
        fillListener = new BombTouchListener(imageView, controller, pixelImage);
        this.callback = callback;
        requested = false;
        // Read once. setDoubleClickEnabled can also turn double taps off at run time, and both
        // must be true for them to work.
        hasDoubleClick = SettingFragment.isDoubleClickEnabled();
    }


    /**
     * Without an earlier fill, nothing happens. If the earlier fill returned a negative result,
     * this tap is a plain fill. If it hit an equal area, the tap finds the first effect color
     * whose last color matches the color at the cell, posts it on the EventBus and taps with that
     * color. Otherwise it is a plain fill.
     */
    private void handleDoubleTap(PointF canvasPoint, int x, int y) {
        int curColor = imageView.getCurColor();
        int color = pixelImage.getFinalColor_c(curColor, x, y);
        FillArea curArea = new FillArea(color, x, y, imageView.getCurColor());
        if (lastArea != null) {
            if (lastResult < 0) {
                fill(canvasPoint, x, y);
                return;
            }
            if (lastArea.equals(curArea)) {
                //双击打点
                EventLogger.logEventWithParams("double_click", "", "");
                List<PixelColor> pixelColorList = pixelImage.getEffectColors();
                int color1 = pixelImage.getColorByPosition(x, y);
                for (int i = 0; i < pixelColorList.size(); i++) {
                    if (pixelColorList.get(i).getLastColor() == color1) {
                        EventBus.getDefault().post(new PixelColorHolder(pixelImage.getEffectColors().get(i)));

                        if (controller != null) {
                            controller.handleTap(canvasPoint, pixelImage.getEffectColors().get(i).getLastColor(), true, 1);
                        }

                        break;
                    }
                }

            } else {
                //普通填色
                fill(canvasPoint, x, y);
            }
        }
        lastTapTime = 0;
    }

    /**
     * lastArea is recorded before the controller check, so even a tap that cannot fill becomes the
     * reference for the next double tap. Results 1 and 4 count toward the LongPressTracker through
     * onAction.
     */
    private void fill(PointF canvasPoint, int x, int y) {
        int curColor = imageView.getCurColor();
        int color = pixelImage.getFinalColor_c(curColor, x, y);
        lastArea = new FillArea(color, x, y, curColor);
        if (controller != null && canvasPoint != null) {
            int ret = controller.handleTap(canvasPoint, imageView.getCurColor(), true, 1);
            lastResult = ret;

            if (ret == 4 || ret == 1) {
                callback.onAction();
            }
        }
    }

    /**
     * requested is set only here and never cleared, so this posts the tapped canvas point once per
     * listener, and the caller drops that first tap.
     */
    private boolean postTouchOnce(float x, float y) {
        if (!requested) {
            requested = true;
            EventBus.getDefault().post(new FloatPairHolder(x, y));
            return true;
        }
        return false;
    }

    private float downX, downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            // A second finger marks the gesture as moved, so its ACTION_UP does no tap.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                moved = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (controller != null) {
                    if (controller.getLayer() != null) {
                        controller.getLayer().flushPending();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!moved) {

                    float x = event.getX();
                    float y = event.getY();
                    float unableTap = 30.f;
                    // Distance in view pixels from the down point. Example: down (100,100) and up
                    // (125,131) give dY 31 > 30, so the gesture counts as a drag and nothing
                    // fills.
                    if (Math.abs(downX - x) > unableTap || Math.abs(downY - y) > unableTap) {
                        if (controller != null) {
                            controller.setLastArea(null);
                        }
                        moved = false;
                        return false;
                    }

                    switch (mode) {

                        case 2:
                            fillListener.onTouch(imageView, event);
                            break;

                        case 1:
                            brushListener.onTouch(imageView, event);
                            break;

                        case 3:
                            sweepListener.onTouch(imageView, event);
                            break;

                        case 0:

                            PointF canvasPoint = imageView.mapToImagePoint(x, y);

                            if (canvasPoint == null) {
                                return false;
                            }

                            if (postTouchOnce(canvasPoint.x, canvasPoint.y)) {
                                return false;
                            }

                            // Truncating division gives the cell. Example: with side length 10,
                            // canvas point (57.5, 23) is cell (5, 2). Empty cells are ignored.
                            int x1 = (int) (canvasPoint.x / sideLength);
                            int y1 = (int) (canvasPoint.y / sideLength);
                            if (x1 < 0 || y1 < 0 || pixelImage.isEmpty(x1, y1)) {
                                return false;
                            }

                            // A tap less than 300 ms after the last one is handled only as a
                            // double tap. With double taps off it does nothing, yet it still
                            // updates lastTapTime below.
                            if (System.currentTimeMillis() - lastTapTime < 300) {

                                if (hasDoubleClick && doubleClickEnabled) {
                                    //双击打点
                                    handleDoubleTap(canvasPoint, x1, y1);
                                }

                            } else {
                                //普通填色
                                fill(canvasPoint, x1, y1);
                            }
                            lastTapTime = System.currentTimeMillis();
                            break;
                    }
                }
                // Cleared after every up, tap or not, so the next gesture starts without a
                // remembered area.
                if (controller != null) {
                    controller.setLastArea(null);
                }


                moved = false;
                break;
        }

        return false;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDoubleClickEnabled(boolean enabled) {
        doubleClickEnabled = enabled;
    }
}
