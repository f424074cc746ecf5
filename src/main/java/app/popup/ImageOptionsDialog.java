/*
 * Shows the options for a picture and reports the chosen action to the caller's list callback,
 * logging each step. Pictures for which isDraw() is true skip the list and go straight to a delete
 * confirmation. Other pictures get a three-item list: item 0 passes through at once, and items 1
 * and 2 open a confirmation first. Confirmed choices go through invokeCallback, so the caller
 * receives the same which index (1 restart, 2 delete) whether or not the list was shown.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.DensityUtils;

import app.core2.EventLogger;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ImageOptionsDialog {

    private MaterialDialog dialog;

    /**
     * Event name passed to every log call in this class.
     */
    private String source = "src_restart";

    public void showOptions(Context context, PixelImage pixelImage, MaterialDialog.ListCallback callback) {
        // No list is shown here. The raw callback is handed over with which = 2, so a confirmed
        // delete arrives as item 2 without the async delete_click event that listCallback adds.
        if (pixelImage.isDraw()) {
            showConfirm(context, R.string.import_delete, 2, callback);
        } else {
            // Wraps the caller's callback so that confirmed restart and delete choices log an
            // async event carrying the picture id before being forwarded. Item 0 is forwarded
            // without an extra event.
            MaterialDialog.ListCallback listCallback = (dialog1, itemView, which, text) -> {
                Bundle bundle = new Bundle();
                bundle.putString("id", pixelImage.getId());

                switch (which) {

                    case 1: {

                        EventLogger.logEventAsync(source, "restart_click", "restart", bundle);
                        break;
                    }
                    case 2: {
                        EventLogger.logEventAsync(source, "delete_click", "delete", bundle);
                        break;
                    }
                }
                if (callback != null) {
                    callback.onSelection(dialog1, itemView, which, text);
                }
            };

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.theme(Theme.LIGHT);

            builder.items(
                    context.getString(R.string.dialog_lt_item1),
                    context.getString(R.string.dialog_lt_item2),
                    context.getString(R.string.dialog_lt_item3)
            );
            builder.title(R.string.dialog_lt_title);
            // With autoDismiss set, the list closes as soon as an item is picked, before any
            // confirmation appears.
            builder.autoDismiss(true);
            builder.itemsCallback((dialog1, itemView, which, text) -> {
                switch (which) {
                    case 0: {

                        EventLogger.logEventWithParams(source, "continue_click", "total");

                        listCallback.onSelection(dialog1, itemView, which, text);
                        break;
                    }
                    case 1: {
                        EventLogger.logEventWithParams(source, "restart_click", "total");

                        showConfirm(context, R.string.import_restart, which, listCallback);
                        break;
                    }

                    case 2: {

                        EventLogger.logEventWithParams(source, "delete_click", "total");

                        showConfirm(context, R.string.import_delete, which, listCallback);
                        break;
                    }
                }
            });
            // The single button carries a cancel label and only closes the list. The dismiss
            // listener logs cancel_click for every close of the list, including a close caused by
            // picking an item.
            builder.positiveText(com.ironsource.sdk.mediation.R.string.cancel);
            builder.dismissListener(dialogInterface -> EventLogger.logEventWithParams(source, "cancel_click", "total"));
            dialog = builder.build();

            GradientDrawable dialogBg = new GradientDrawable();
            dialogBg.setCornerRadius(DensityUtils.dpToPx(App.application, 8));
            dialogBg.setColor(Color.WHITE);
            dialog.getWindow().setBackgroundDrawable(dialogBg);
            dialog.show();
            EventLogger.logEventWithParams(source, "show", "total");

        }
    }


    /**
     * Only which reaches the callback; the dialog, view and text arguments are passed as null, so
     * callbacks must not rely on them.
     */
    private static void invokeCallback(MaterialDialog.ListCallback callback, int which, MaterialDialog dialog1, DialogAction action) {
        if (callback != null) {
            callback.onSelection(null, null, which, null);
        }
    }


    /**
     * Shows an OK/cancel prompt with the given message, and OK forwards which through
     * invokeCallback. The dismiss listener logs a cancel event tagged by which (1 restart, 2
     * delete); any other value logs nothing.
     */
    private void showConfirm(Context context, int content, int which, MaterialDialog.ListCallback callback) {
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .content(content)
                .cancelable(true)
                .positiveText(R.string.ok_upper)
                .onPositive((material, action) -> invokeCallback(callback, which, material, action))
                .dismissListener(dialog -> {
                    switch (which) {
                        case 1: {

                            EventLogger.logEventWithParams(source, "cancel_click", "restart");
                            break;
                        }
                        case 2: {
                            EventLogger.logEventWithParams(source, "cancel_click", "delete");
                            break;
                        }
                    }
                })
                .negativeText(com.ironsource.sdk.mediation.R.string.cancel)
                .build().show();

        // The show event is tagged the same way, and values other than 1 and 2 log nothing.
        switch (which) {
            case 1:
                EventLogger.logEventWithParams(source, "show", "restart");
                break;
            case 2: {
                EventLogger.logEventWithParams(source, "show", "delete");
                break;
            }
        }
    }
}
