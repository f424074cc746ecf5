/*
 * Paints a drag stroke. Each move maps the finger to image coordinates and taps the fill
 * controller at unit steps between the previous point and the current one, so fast drags leave no
 * gaps. While the stroke stays within one cell side of its start on either axis, the steps follow
 * a single axis; otherwise they follow the exact direction. Every tap result goes to the
 * LongPressTracker through onFillResult, and ACTION_UP flushes the layer and resets the stroke
 * state.
 */
package app.edit.touch;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import app.fill.PixelFillController;

import com.minovex.sandbox.ui.edit.widget.EditImageView;

public class BrushTouchListener extends BaseFillTouchListener {
    public final LongPressTracker listener;
    private int sideLength;
    private PointF startPoint;

    public BrushTouchListener(EditImageView imageView, PixelFillController controller, LongPressTracker listener) {
        super(imageView, controller);
        // Cell side length in canvas units, used below as the tolerance that picks the stepping
        // mode.
        sideLength = imageView.getPixelImage().getBackgroundSideLength();
        this.listener = listener;
    }

    private boolean strokeStarted = false;
    private int moveCount = 0;

    /**
     * Results 1 and 4 count as a move for the tracker; any other result reports false.
     */
    private void onFillResult(int result) {
        switch (result) {
            case 1:
            case 4:
                listener.onMove(true);
                break;
            default:
                listener.onMove(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Once a second finger lands, painting stops until ACTION_UP clears the flag, so
            // two-finger gestures do not paint.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!multiTouch) {
                    PointF canvasPoint = imageView.mapToImagePoint(event.getX(), event.getY());
                    if (canvasPoint != null && controller != null) {
                        boolean first = lastPoint == null;
                        int ret;
                        if (!first) {
                            // 在上一个点和当前点之间逐像素补点填色
                            float dX = canvasPoint.x - lastPoint.x;
                            float dY = canvasPoint.y - lastPoint.y;

                            float totalDX = Math.abs(canvasPoint.x - startPoint.x);
                            float totalDY = Math.abs(canvasPoint.y - startPoint.y);
                            float tollerance = sideLength;
                            // Near the start the steps go along the larger axis only. Example:
                            // last (10,20) and current (15,21) give dX 5 against dY 1, so taps
                            // land at x 11 to 14 with y 20; a tie goes vertical.
                            if (totalDX < tollerance || totalDY < tollerance) {
                                boolean horizontal = Math.abs(dX) > Math.abs(dY);
                                float absDelta;

                                if (horizontal) {
                                    absDelta = Math.abs(dX);
                                } else {
                                    absDelta = Math.abs(dY);
                                }
                                ret = -2;
                                for (int i = 1; i < absDelta; i++) {

                                    // The sign comes from dX here; the vertical branch replaces it
                                    // with the sign of dY.
                                    float step = dX > 0 ? i : -i;
                                    if (horizontal) {
                                        tempPoint.set(lastPoint.x + step, lastPoint.y);
                                    } else {
                                        step = dY > 0 ? i : -i;
                                        tempPoint.set(lastPoint.x, (int) lastPoint.y + step);
                                    }
                                    ret = controller.handleTap(tempPoint, imageView.getCurColor(), smoothMode, 3);
                                    onFillResult(ret);
                                }
                            } else {
                                float distance = (float) Math.sqrt(dX * dX + dY * dY);
                                ret = -2;
                                // Steps follow the stroke direction. Example: dX = 3, dY = 4
                                // gives distance 5 and taps (+0.6,+0.8) through (+2.4,+3.2).
                                for (int i = 1; i < distance; i++) {
                                    float stepX = dX * i / distance;
                                    float stepY = dY * i / distance;
                                    tempPoint.set(lastPoint.x + stepX, lastPoint.y + stepY);
                                    ret = controller.handleTap(tempPoint, imageView.getCurColor(), smoothMode, 3);
                                    onFillResult(ret);
                                }
                            }
                            // ret stays at -2 when the loop made no tap, as for a move of one unit
                            // or less, and then the current point itself is tapped.
                            if (ret == -2) {
                                ret = controller.handleTap(canvasPoint, imageView.getCurColor(), smoothMode, 3);
                                onFillResult(ret);
                            }

                        } else {
                            // The first move of a stroke only records the start and taps the point
                            // itself, with last argument 2 rather than the 3 used for later taps.
                            startPoint = canvasPoint;
                            ret = controller.handleTap(canvasPoint, imageView.getCurColor(), smoothMode, 2);
                            onFillResult(ret);
                        }
                        // Here ret is the last tap of this event; moveCount grows only when the
                        // stroke's first tap returned 1 or 4.
                        if (first) {
                            if (ret == 1 || ret == 4) {
                                strokeStarted = true;
                            }
                        } else {
                            if (strokeStarted) {
                                if (ret == 1 || ret == 4) {
                                    moveCount++;
                                }
                            }
                        }
                        // The mapped point becomes the anchor for the next move's interpolation.
                        lastPoint = canvasPoint;

                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                multiTouch = false;
                // onTouchEnd is reached only when there is a controller, but the stroke state
                // below and the animation stop are reset either way.
                if (controller != null) {
                    if (controller.getLayer() != null) {
                        controller.getLayer().flushPending();
                    }
                    controller.setLastArea(null);
                    listener.onTouchEnd();
                }
                moveCount = 0;
                lastPoint = null;
                startPoint = null;
                strokeStarted = false;
                listener.stopAnim();
                break;

        }
        // Returning false leaves the event unconsumed for the view's own handling.
        return false;
    }
}
