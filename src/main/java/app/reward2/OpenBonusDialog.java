/*
 * Shows the bonus offer as a title-less dialog whose background picture follows the prop type, and
 * reports the user's choice to a Listener. Each button clears the dismiss listener before
 * dismissing, so dismissing does not send a second notification. The confirm button reports
 * onConfirm, while the cancel and close views both report onDismissed. Any other dismissal, such
 * as the back key, reaches onDismissed through the dismiss listener set in onCreate. Touches
 * outside the dialog do not cancel it.
 */
package app.reward2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import app.ui.binding.ActionDialogBindingBase;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class OpenBonusDialog extends Dialog {

    private final int type;
    ActionDialogBindingBase binding;
    private final Listener listener;

    public OpenBonusDialog(@NonNull Context context, int type, Listener listener) {
        super(context, R.style.Dialog_NoTitle);
        setCanceledOnTouchOutside(false);
        this.listener = listener;
        this.type = type;
    }

    private void onCancelClick(View v) {
        // Without this, dismiss would fire the listener set in onCreate and call onDismissed a
        // second time.
        OpenBonusDialog.this.setOnDismissListener(null);
        OpenBonusDialog.this.dismiss();
        listener.onDismissed(this);
    }

    private void onConfirmClick(View v) {
        OpenBonusDialog.this.setOnDismissListener(null);
        OpenBonusDialog.this.dismiss();
        listener.onDismissed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_openbonus, null, false);
        setContentView(binding.getRoot());

        // 2 = hint, 1 = bucket, 其他为 bomb
        if (type == 2) {
            binding.bg.setBackgroundResource(R.drawable.img_openbonus_hint);
        } else if (type == 1) {
            binding.bg.setBackgroundResource(R.drawable.img_openbonus_bucket);
        }
        else {
            binding.bg.setBackgroundResource(R.drawable.img_openbonus_bomb);
        }

        binding.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenBonusDialog.this.setOnDismissListener(null);
                OpenBonusDialog.this.dismiss();
                listener.onConfirm(OpenBonusDialog.this);
            }
        });

        binding.cancel.setOnClickListener(this::onCancelClick);
        // The close view uses onConfirmClick, whose body matches onCancelClick and reports
        // onDismissed.
        binding.close.setOnClickListener(this::onConfirmClick);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismissed(OpenBonusDialog.this);
            }
        });
    }

    public interface Listener {
        void onDismissed(OpenBonusDialog dialog);

        void onConfirm(OpenBonusDialog dialog);
    }
}
