/*
 * Shows a full-screen guide dialog whose close button and OK button both simply dismiss it.
 */
package app.reveal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public final class DailyGuideDialog extends Dialog {

    public DailyGuideDialog(@NonNull Context context) {
        super(context, R.style.Dialog_Fullscreen);
        // Touches outside the content do not dismiss; the back key still can, since cancelable is
        // left at its default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_guide);
        findViewById(R.id.f_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.tv_ok).setOnClickListener(this::onOkClick);
    }

    private void onCloseClick(View view) {
        this.dismiss();
    }

    private void onOkClick(View view) {
        this.dismiss();
    }
}
