/*
 * At ACTION_DOWN, onTouch asks accepts whether to track the gesture. Each later event of a tracked
 * gesture becomes a new TouchInput holding the mean position of the pointers still down and its
 * move since the previous event, and is queued to the renderer. tracking, lastX and lastY carry
 * over between events.
 */
package touch;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.obritor.pixel.three.MyRenderer;

/**
 * Passes touches on the GL view to the renderer, on the GL thread. A gesture is taken only while
 * enabled, and only when it starts inside the touch rect (if one is set) and above the bottom
 * padding.
 */
public class TouchController implements View.OnTouchListener {
    private final GLSurfaceView glView;
    private final MyRenderer renderer;

    private boolean enabled;
    private Rect touchRect;
    private int paddingBottom;

    private boolean tracking;
    private float lastX;
    private float lastY;

    public TouchController(GLSurfaceView glView, MyRenderer renderer) {
        this.glView = glView;
        this.renderer = renderer;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
        // Clearing tracking drops the rest of a gesture in progress, even if enable is called
        // again before that gesture ends.
        tracking = false;
    }

    public void setTouchRect(Rect rect) {
        touchRect = rect == null ? null : new Rect(rect);
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            tracking = accepts(event.getX(), event.getY(), v.getHeight());
            if (!tracking) {
                return false;
            }
        } else if (!tracking) {
            return false;
        }

        // The focal point is the mean of the pointers that stay down.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = event.getPointerCount();
        int used = 0;
        float sumX = 0;
        float sumY = 0;
        // On ACTION_POINTER_UP the lifting pointer is still in the event and is skipped: pointers
        // at x=100, 200 and 600 with the third lifting give x=150.
        for (int i = 0; i < count; i++) {
            if (i == skip) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            used++;
        }
        float x = used > 0 ? sumX / used : event.getX();
        float y = used > 0 ? sumY / used : event.getY();
        // A pointer going down or up moves the focal point without a drag.
        boolean jump = action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP;

        final TouchInput input = new TouchInput();
        input.action = action;
        input.x = x;
        input.y = y;
        // Down and pointer changes report a zero move, so a finger landing does not count as a
        // drag; every gesture starts with ACTION_DOWN, so a lastX left from an earlier gesture
        // never enters dx.
        input.dx = jump ? 0 : x - lastX;
        input.dy = jump ? 0 : y - lastY;
        input.pointerCount = used > 0 ? used : count;
        input.modifiers = event.getMetaState();
        input.timestamp = event.getEventTime();
        lastX = x;
        lastY = y;

        // Each event gets its own TouchInput, and queueEvent runs the dispatch later on the GL
        // thread, so no record is rewritten while the renderer may be reading it.
        glView.queueEvent(() -> renderer.dispatchTouchInput(input));

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
        return true;
    }

    private boolean accepts(float x, float y, int viewHeight) {
        if (touchRect != null && !touchRect.contains((int) x, (int) y)) {
            return false;
        }
        // With paddingBottom 100 on a view 1800 pixels high, a down at y=1699 is taken and one at
        // y=1700 is refused.
        return paddingBottom <= 0 || y < viewHeight - paddingBottom;
    }
}
