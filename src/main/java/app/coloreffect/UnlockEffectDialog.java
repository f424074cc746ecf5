/*
 * Shows a full-screen dialog with a locked effect's dialog artwork and offers to open the effects
 * screen or decline. onCreate builds the views from the effect passed to the constructor. Each way
 * of leaving (go, no thanks, the close icon or back) logs a dlg_coloring_effect_unlock event with
 * the effect's id before the dialog closes, and showing the dialog logs one too. "Go" opens
 * ColorEffectsActivity with "dlg_unlock" as its source.
 */
package app.coloreffect;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.core2.EventLogger;

import com.minovex.sandbox.model.effect.ColorEffect;
import com.minovex.sandbox.ui.effect.ColorEffectsActivity;
import com.minovex.sandbox.utils.base.BitmapUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class UnlockEffectDialog extends AlertDialog {

    private TextView descView;

    /**
     * Every handler and log reads its id, so a null effect would throw when the dialog is created
     * or shown.
     */
    private ColorEffect effect;

    /**
     * Used to start ColorEffectsActivity from the go button.
     */
    private Context context;

    public UnlockEffectDialog(Context context, ColorEffect effect) {
        super(context);
        this.effect = effect;
        this.context = context;
    }

    private void setupViews() {
        if (getWindow() != null) {
            // A transparent window background leaves only the layout's own drawing visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setContentView(R.layout.dialog_color_effects);
        descView = findViewById(R.id.tv_desc);

        ImageView view = findViewById(R.id.effect);
        view.setImageBitmap(BitmapUtils.loadAssetBitmap(effect.getEffectDialogIcon()));

        findViewById(R.id.tv_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "go");
                bundle.putString("effect_id", effect.effectId);
                EventLogger.logEventWithBundle("dlg_coloring_effect_unlock", bundle);
                // The activity is started with the constructor's context before the dialog is
                // dismissed.
                ColorEffectsActivity.start(context, "dlg_unlock");
                dismiss();
            }
        });


        findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "no_thanks");
                bundle.putString("effect_id", effect.effectId);
                EventLogger.logEventWithBundle("dlg_coloring_effect_unlock", bundle);
                dismiss();
            }
        });

        findViewById(R.id.imgv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "close");
                bundle.putString("effect_id", effect.effectId);
                EventLogger.logEventWithBundle("dlg_coloring_effect_unlock", bundle);
                dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        // Back is logged as "close", the same action as the close icon.
        bundle.putString("action", "close");
        bundle.putString("effect_id", effect.effectId);
        EventLogger.logEventWithBundle("dlg_coloring_effect_unlock", bundle);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // Without a window the method returns early, so the show event is not logged and outside
        // touches are not disabled.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog fills the screen in both directions.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        Bundle bundle = new Bundle();
        bundle.putString("action", "show");
        bundle.putString("effect_id", effect.effectId);
        EventLogger.logEventWithBundle("dlg_coloring_effect_unlock", bundle);

        // Taps outside the dialog can't dismiss it, so it closes only through the three buttons or
        // back, and each of these logs an event.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
