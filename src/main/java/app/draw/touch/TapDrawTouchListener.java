/*
 * Paints one pixel per tap: ACTION_DOWN records where the finger landed, and ACTION_UP paints at
 * the mapped image point if it lifted within 30 screen pixels on each axis and no second finger
 * joined. Each move commits the painter's layer.
 */
package app.draw.touch;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.create.draw.widget.DrawImageView;

import app.draw2.DrawEditor;

public class TapDrawTouchListener implements View.OnTouchListener {
    private float downX;
    private float downY;

    private DrawEditor painter;

    private DrawImageView imageView;

    private boolean multiTouch;

    public TapDrawTouchListener(DrawImageView imageView, DrawEditor painter, PixelImage pixelBmp) {
        this.painter = painter;
        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                break;
            }
            // The second pointer's ACTION_POINTER_DOWN. Once it is set, the whole gesture
            // paints nothing until ACTION_UP resets it.
            case MotionEvent.ACTION_POINTER_2_DOWN: {// 多点触摸
                multiTouch = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (painter != null && painter.getLayer() != null) {
                    painter.getLayer().commit();
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (!multiTouch) {
                    float upx = event.getX();
                    float upy = event.getY();
                    float dx = Math.abs(downX - upx);
                    float dy = Math.abs(downY - upy);
                    // For example, down at (100,100) and up at (125,90) gives 25 and 10 and
                    // paints; up at (135,100) gives 35 and paints nothing.
                    if (dx <= 30 && dy <= 30) {
                        PointF touchPoint = imageView.mapToImagePoint(upx, upy);
                        if (painter != null && touchPoint != null) {
                            painter.paintAt(touchPoint, imageView.getCurColor(), true);
                        }
                    }
                }
                // Reset after every ACTION_UP, painted or not, so the next gesture starts
                // single-touch.
                multiTouch = false;
                break;
            }


        }
        // Returning false does not consume the event, so the view's own handling still sees it.
        return false;
    }
}
