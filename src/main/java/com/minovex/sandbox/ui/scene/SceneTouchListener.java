/*
 * Turns raw touch events on a SceneView into single-finger tap callbacks and never consumes the
 * events. A one-pointer press starts a tap candidate at its down point. A second pointer, or a
 * move farther than the slop from that point, cancels it. Lifting the only pointer while still a
 * candidate reports the lift position to OnSceneTapListener. SceneView.setSceneTouchListener must
 * set the sceneView back reference before any tap is reported.
 */
package com.minovex.sandbox.ui.scene;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.minovex.sandbox.utils.base.DensityUtils;

public class SceneTouchListener implements View.OnTouchListener {

    private final OnSceneTapListener listener;
    private boolean tapCandidate;
    private PointF downPoint = new PointF();

    SceneView sceneView;

    /**
     * Keeping the slop squared lets the move check skip a square root: with a 10 px slop the limit
     * is 100, so a drift of (6, 8) gives 36 + 64 = 100, which is not greater, and stays a tap.
     */
    private final int tapSlopSquared;

    public SceneTouchListener(OnSceneTapListener listener) {
        int touchSlop = DensityUtils.dpToPx(5);
        tapSlopSquared = touchSlop * touchSlop;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Until a SceneView has attached itself, touches are ignored and passed on.
        if (sceneView == null) {
            return false;
        }
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (pointerCount == 1) {
                    tapCandidate = true;
                    downPoint.set(event.getX(), event.getY());
                } else {
                    tapCandidate = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tapCandidate = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tapCandidate) {
                    if (pointerCount >= 2) {
                        tapCandidate = false;
                    } else {
                        float dx = downPoint.x - event.getX();
                        float dy = downPoint.y - event.getY();
                        if (dx * dx + dy * dy > tapSlopSquared) {
                            tapCandidate = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The reported point is the lift position in view coordinates, not the down point.
                if (pointerCount == 1 && tapCandidate) {
                    notifyTap(event.getX(), event.getY());
                }
                tapCandidate = false;
                break;
            default:
                // other actions leave the tap state unchanged
                break;
        }
        // Returning false in every case lets the view's own onTouchEvent receive each gesture
        // alongside tap detection.
        return false;
    }

    private void notifyTap(float x, float y) {
        listener.onSceneTap(sceneView, x, y);
    }

    public interface OnSceneTapListener {
        void onSceneTap(SceneView sceneView, float x, float y);
    }
}
