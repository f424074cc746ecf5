/*
 * A blocking progress dialog: it inflates its layout without a parent and turns off cancelling, so
 * back presses and outside touches cannot close it and the caller must dismiss it.
 */
package rewarddialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.ProgressDialog);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.inflate_dialog_progress, null, false);
        setContentView(contentView);
        setCancelable(false);
    }
}
