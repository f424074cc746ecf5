/*
 * Runs on the UI thread after prepareRendering posts it, laying out the final screen for a fully
 * filled picture. It adds one layout listener to frameLayout, guarded by the tag that
 * zoomToPixelArea also checks. It shows the back button, hides the recommendation row and, after a
 * post, limits touch to frameLayout's bounds. It then enables touch and posts ShowButtonsTask.
 */
package com.obritor.pixel.three;

import android.graphics.Rect;
import android.view.View;

import sandbox.pixel.number.coloring.book.page.art.free.R;

class ShowBackButtonTask implements Runnable {

        final Pixel3DActivity activity;
        /**
         * Kept for ShowBackLayoutListener, which recomputes the model offset on each layout
         * change.
         */
        final float centerY;

        @Override
        public void run() {
            //注册布局监听器
            if (activity.binding.frameLayout.getTag() == null) {
                ShowBackLayoutListener listener = new ShowBackLayoutListener(this);
                activity.binding.frameLayout.addOnLayoutChangeListener(listener);
                activity.binding.frameLayout.setTag(listener);
            }
            activity.binding.imageView.setVisibility(View.VISIBLE);
            activity.binding.imageView.setImageResource(R.drawable.ic_back_new_new);
            activity.binding.frameLayout.setVisibility(View.VISIBLE);
            activity.binding.rootLayout.setVisibility(View.GONE);
            // Posted so that frameLayout's bounds are read after it has been made visible.
            activity.binding.frameLayout.post(new Runnable() {
                @Override
                public void run() {
                    Rect rect = new Rect();
                    rect.left = (int) activity.binding.frameLayout.getX();
                    rect.top = (int) activity.binding.frameLayout.getY();
                    rect.right = rect.left + activity.binding.frameLayout.getWidth();
                    rect.bottom = rect.top + activity.binding.frameLayout.getHeight();
                    activity.touchController.setTouchRect(rect);
                }
            });
            activity.touchController.enable();
            activity.handler.post(new ShowButtonsTask(this));
        }

        ShowBackButtonTask(Pixel3DActivity activity, float centerY) {
            this.activity = activity;
            this.centerY = centerY;
        }
    }
