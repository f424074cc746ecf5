/*
 * Shows the survey prompt, with a close button that only dismisses it and a go button that reports
 * to the supplied listener with index 0.
 */
package app.survey;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class SurveyDialog extends Dialog {

    private DialogInterface.OnClickListener listener;

    public SurveyDialog(@NonNull Context context, DialogInterface.OnClickListener listener) {
        super(context, R.style.Dialog_NoTitle);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_survey);
        findViewById(R.id.f_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The go button does not dismiss the dialog itself; the listener has to, and with
                // a null listener the button does nothing.
                if(listener != null) {
                    listener.onClick(SurveyDialog.this, 0);
                }
            }
        });

    }
}
