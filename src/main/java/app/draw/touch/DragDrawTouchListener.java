/*
 * Paints continuous strokes while one finger drags: each move of more than one screen pixel is
 * mapped to image coordinates and joined to the previous image point pixel by pixel. Lifting the
 * finger commits the layer and ends the stroke; a second finger stops painting until the gesture
 * ends.
 */
package app.draw.touch;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.minovex.sandbox.ui.create.draw.widget.DrawImageView;

import app.draw2.DrawEditor;

public class DragDrawTouchListener implements View.OnTouchListener {
    private float lastX, lastY;
    private DrawEditor painter;

    /**
     * Image-space end of the current stroke; null means the next painted point starts a new
     * stroke.
     */
    private PointF lastPoint;
    private DrawImageView imageView;
    /**
     * One PointF reused for every filled-in pixel instead of allocating one per step.
     */
    private PointF interpolatedPoint;


    private boolean multiTouch;

    public DragDrawTouchListener(DrawImageView imageView, DrawEditor painter) {
        this.imageView = imageView;
        this.painter = painter;
        interpolatedPoint = new PointF();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            // ACTION_POINTER_2_DOWN is ACTION_POINTER_DOWN combined with pointer index 1. Because
            // getAction() is not masked, only a second finger matches, not a third one.
            case MotionEvent.ACTION_POINTER_2_DOWN: {// 多点触摸
                multiTouch = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!multiTouch) {
                    // lastX and lastY update on every move, painted or not, so this compares with
                    // the previous event rather than the last painted point.
                    if (Math.abs(event.getX() - lastX) > 1 || Math.abs(event.getY() - lastY) > 1) {
                        PointF touchPoint = imageView.mapToImagePoint(event.getX(), event.getY());
                        if (touchPoint != null && painter != null) {
                            if (lastPoint != null) {
                                // 沿主方向逐像素补点
                                int dx = (int) (touchPoint.x - lastPoint.x);
                                int dy = (int) (touchPoint.y - lastPoint.y);
                                boolean horizontal = Math.abs(dx) > Math.abs(dy);
                                int step = horizontal ? Math.abs(dx) : Math.abs(dy);
                                for (int i = step; i >= 1; i--) {
                                    if (horizontal) {
                                        interpolatedPoint.set(lastPoint.x + (dx > 0 ? i : -i), lastPoint.y + (float) dy * i / step);
                                    } else {
                                        interpolatedPoint.set(lastPoint.x + (float) dx * i / step, (int) lastPoint.y + (dy > 0 ? i : -i));
                                    }
                                    painter.paintAt(interpolatedPoint, imageView.getCurColor(), true);
                                }
                            } else {
                                painter.paintAt(touchPoint, imageView.getCurColor(), true);
                            }
                            lastPoint = touchPoint;
                        }
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                multiTouch = false;
                if (painter != null && painter.getLayer() != null) {
                    painter.getLayer().commit();
                }
                // Clearing here keeps the next stroke from being joined to this one.
                lastPoint = null;
                break;
            }
        }
        // Returning false does not consume the event, so the view's own handling still sees it.
        return false;
    }
}
