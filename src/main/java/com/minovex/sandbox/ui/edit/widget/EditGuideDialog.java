/*
 * Shows a guide dialog whose tip text follows the playback of an animated GIF, and logs "show" and
 * "close" analytics events. The static show builds a fresh instance, and setup inflates the view,
 * wires the close button, builds the MaterialDialog and starts the timer before the dialog is
 * displayed. The GIF view reports its current frame on every draw, and the listener maps frame
 * ranges to one of three tips. Every dismissal goes through onDismissed, which logs the close with
 * the time elapsed since startTime and may post EditGuideDoneEvent.
 */
package com.minovex.sandbox.ui.edit.widget;

import org.greenrobot.eventbus.EventBus;
import com.afollestad.materialdialogs.MaterialDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.sandbox.common.event.EditGuideDoneEvent;

import app.core2.EventLogger;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.DensityUtils;


import sandbox.pixel.number.coloring.book.page.art.free.R;

public class EditGuideDialog {
    private View contentView;
    private MaterialDialog dialog;
    private long startTime;
    private int step;
    private int[] tipResIds;

    /**
     * Returns the shown Dialog so the caller can hold or dismiss it; each call builds a separate
     * instance with its own timer and state.
     */
    public static Dialog show(Activity activity, String from) {
        EditGuideDialog guideDialog = new EditGuideDialog();
        guideDialog.setup(activity, from);
        return guideDialog.showDialog();
    }

    private void setup(Activity activity, String from) {
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_guide_single, null);
            View close = contentView.findViewById(R.id.close);
            close.setOnClickListener(this::onCloseClick);

            tipResIds = new int[]{
                    R.string.edit_guide_tip1,
                    R.string.edit_guide_tip2,
                    R.string.edit_guide_tip3,
                    R.string.edit_guide_tip4,
                    R.string.edit_guide_tip5,
                    R.string.edit_guide_tip6
            };
            final TextView title = contentView.findViewById(R.id.title);
            title.setText(tipResIds[0]);
            final GifProgressImageView image = contentView.findViewById(R.id.image);
            image.setScaleType(ImageView.ScaleType.FIT_START);
            image.setImageResource(R.raw.guide0);
            image.setListener(new GifProgressImageView.ProgressListener() {
                @Override
                public void onProgress(int currentFrame, int max) {
                    // Frames 0 to 22 show the first tip, 23 to 77 the second and anything later
                    // the third, so at frame 50 the title reads tip 2. This runs on every draw, so
                    // the text is set again on each frame.
                    if (currentFrame <= 22) {
                        title.setText(R.string.edit_guide_tip1);
                    } else if (currentFrame <= 77) {
                        title.setText(R.string.edit_guide_tip2);
                    } else {
                        title.setText(R.string.edit_guide_tip3);

                    }


                }
            });

            dialog = new MaterialDialog.Builder(activity)
                    .customView(contentView, false)
                    .build();

            // Fires for any dismissal, not only the close button, so the close event is logged
            // however the dialog goes away.
            dialog.setOnDismissListener(di -> EditGuideDialog.this.onDismissed(from, di));
            GradientDrawable shape = new GradientDrawable();
            int radius = DensityUtils.dp2px(App.application, 8);
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // the top corners stay square and the bottom two are rounded by 8 dp.
            shape.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
            shape.setColor(Color.WHITE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(shape);
            }
            // The timer starts just before show, so the logged close time covers the whole time
            // the dialog was built and on screen.
            startTime = System.currentTimeMillis();
            trackEvent("show", from);
        }
    }

    private void onDismissed(String from, DialogInterface di) {
        // Only the "edit_auto" entry point gets EditGuideDoneEvent; any other "from" value only
        // logs the close.
        if ("edit_auto".equals(from)) {
            EventBus.getDefault().post(new EditGuideDoneEvent());
        }
        trackEvent("close", from);
    }

    private void trackEvent(String type, String from) {
        Bundle bundle = new Bundle();
        bundle.putInt("step", step + 1);
        bundle.putString("from", from);
        if ("close".equals(type)) {
            // Whole seconds, truncated and then capped at 4: a 2.7 s visit logs "2" and a 9 s
            // visit logs "4".
            int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
            if (time > 4) {
                time = 4;
            }
            bundle.putString("time", String.valueOf(time));
        }
        EventLogger.logEventAsync("beginner_guide", "action", type, bundle);

    }

    private Dialog showDialog() {
        dialog.show();
        return dialog;
    }

    private void onCloseClick(View view) {
        dialog.dismiss();
    }
}
