package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import a1.b_2;
import a1.f_2;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.DensityUtils;

import app.core2.EventLogger;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * Continue/restart/delete menu for a picture, with a confirm step before restart or delete. Each
 * step is logged under the source event name.
 */
public class ImageOptionsDialog {

    private f_2 dialog;

    private String source = "src_restart";

    public void showOptions(Context context, PixelImage pixelImage, f_2.f_3 callback) {
        // Drawn images skip the menu and go straight to the delete confirm with index 2. The
        // caller's callback is then reached without the click logs below.
        if (pixelImage.isDraw()) {
            showConfirm(context, R.string.import_delete, 2, callback);
        } else {
            // Runs after a confirm, or directly for continue. It logs the confirmed action, then
            // forwards to the caller's callback if there is one.
            f_2.f_3 listCallback = (dialog1, itemView, which, text) -> {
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
                    callback.a(dialog1, itemView, which, text);
                }
            };

            f_2.d_2 builder = new f_2.d_2(context);
            builder.A(a1.h_2.LIGHT);

            builder.n(
                    context.getString(R.string.dialog_lt_item1),
                    context.getString(R.string.dialog_lt_item2),
                    context.getString(R.string.dialog_lt_item3)
            );
            builder.B(R.string.dialog_lt_title);
            builder.b(true);
            builder.o((dialog1, itemView, which, text) -> {
                // Index 0 is continue and needs no confirm; 1 and 2 must be confirmed first.
                switch (which) {
                    case 0: {

                        EventLogger.logEventWithParams(source, "continue_click", "total");

                        listCallback.a(dialog1, itemView, which, text);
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
            builder.w(com.ironsource.sdk.mediation.R.string.cancel);
            builder.k(dialogInterface -> EventLogger.logEventWithParams(source, "cancel_click", "total"));
            dialog = builder.c();

            // A white background with 8 dp corners replaces the window's own background.
            GradientDrawable dialogBg = new GradientDrawable();
            dialogBg.setCornerRadius(DensityUtils.dpToPx(App.application, 8));
            dialogBg.setColor(Color.WHITE);
            dialog.getWindow().setBackgroundDrawable(dialogBg);
            dialog.show();
            EventLogger.logEventWithParams(source, "show", "total");

        }
    }


    /**
     * Only which is forwarded; dialog, view and text arrive as null. Callers must branch on the
     * index alone.
     */
    private static void invokeCallback(f_2.f_3 callback, int which, f_2 dialog1, b_2 action) {
        if (callback != null) {
            callback.a(null, null, which, null);
        }
    }


    private void showConfirm(Context context, int content, int which, f_2.f_3 callback) {
        new f_2.d_2(context)
                .A(a1.h_2.LIGHT)
                .g(content)
                .e(true)
                .w(R.string.ok_upper)
                .v((material, action) -> invokeCallback(callback, which, material, action))
                .k(dialog -> {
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
                .r(com.ironsource.sdk.mediation.R.string.cancel)
                .c().show();

        // Index 0 never reaches here, so it logs nothing.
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
