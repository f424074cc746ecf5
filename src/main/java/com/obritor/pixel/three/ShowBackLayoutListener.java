/*
 * On each frameLayout layout change, recomputes the model offset from glView's current size and
 * the captured centerY. It also takes the divider's box shifted by frameLayout's position, and
 * hands both to ShowRectTask on the GL thread.
 */
package com.obritor.pixel.three;

import android.graphics.Rect;
import android.view.View;

class ShowBackLayoutListener implements View.OnLayoutChangeListener {

        final ShowBackButtonTask task;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Offset in glView widths: the distance from glView's vertical middle to centerY,
            // divided by glView's width.
            float newY = ((task.activity.glView.getHeight() * 0.5f) - task.centerY) / (float) task.activity.glView.getWidth();
            Rect rect = new Rect();
            rect.left = (int) (task.activity.binding.dividerView.getX() + task.activity.binding.frameLayout.getX());
            rect.top = (int) (task.activity.binding.dividerView.getY() + task.activity.binding.frameLayout.getY());
            rect.right = rect.left + task.activity.binding.dividerView.getWidth();
            rect.bottom = rect.top + task.activity.binding.dividerView.getHeight();
            task.activity.glView.queueEvent(new ShowRectTask(this, rect, newY));
        }

        ShowBackLayoutListener(ShowBackButtonTask task) {
            this.task = task;
        }
    }
