/*
 * Queued on the GL thread by ShowBackLayoutListener; it points the renderer at the divider's box
 * and sets the model to scale 0.9 with the new vertical offset, without animating.
 */
package com.obritor.pixel.three;

import android.graphics.Rect;

class ShowRectTask implements Runnable {

        final ShowBackLayoutListener listener;
        final Rect rect;
        final float offsetY;

        @Override
        public void run() {
            listener.task.activity.renderer.setShowRect(rect, listener.task.activity.glView.getWidth(), listener.task.activity.glView.getHeight(), -1, 200L);
            TransformState state = listener.task.activity.renderer.getTransformStat();
            state.scale = 0.9f;
            state.translateY = offsetY;
            listener.task.activity.renderer.setTransform(state);
        }

        ShowRectTask(ShowBackLayoutListener listener, Rect rect, float offsetY) {
            this.listener = listener;
            this.rect = rect;
            this.offsetY = offsetY;
        }
    }
