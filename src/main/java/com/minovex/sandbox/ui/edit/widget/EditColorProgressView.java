/*
 * Shows a progress bar with a percentage label; setMax has to come before setProgress because the
 * label divides by the stored max.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class EditColorProgressView extends FrameLayout {


    private ProgressBar progressBar;
    private TextView progressText;
    private int max;

    public EditColorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditColorProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Gives "100%" only on exact equality, which also makes 0 of 0 read 100%; otherwise it
     * truncates rather than rounds. Above 10 percent it keeps one decimal, e.g. 1234 of 5000 gives
     * 24.68 and then "24.6%". At or below 10 it keeps two, e.g. 7 of 1000 gives "0.70%".
     */
    private static String formatPercent(float v1, float v2) {
        if (v1 == v2) {
            return "100%";
        }
        float value = v1 * 100f / v2;
        if (value > 10) {
            float dsProgress = ((int) (value * 10)) / 10f;
            return String.format(Locale.US, "%.1f%%", dsProgress);
        } else {
            float dsProgress = ((int) (value * 100)) / 100f;
            return String.format(Locale.US, "%.2f%%", dsProgress);
        }
    }

    private void initView() {
        setBackgroundResource(R.drawable.bg_progress_frame);
        inflate(getContext(), R.layout.layout_color_progress, this);
        progressBar = findViewById(R.id.progress_color);
        progressText = findViewById(R.id.tv_progress);
    }

    public void setMax(int max) {
        this.max = max;
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(EditColorProgressView.formatPercent(progress, max));
    }
}
