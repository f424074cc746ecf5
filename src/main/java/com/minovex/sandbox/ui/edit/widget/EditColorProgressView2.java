/*
 * Shows how many cells remain out of a total: the bar and a sliding label both show the remaining
 * count, and a total label shows the total. The sliding label's right margin follows the remaining
 * ratio. calculateTextOffset turns that ratio into the margin, or returns -1 to say the label
 * should sit at the left edge instead.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class EditColorProgressView2 extends FrameLayout {

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView totalText;
    private float progressRatio = 0f;
    private int lastTotal = -1;
    private float density;

    public EditColorProgressView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditColorProgressView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The margin runs from 44 dp when nothing is filled (ratio 1) to 211 dp when everything is
     * (ratio 0), and -1 is returned once it would exceed 211 dp minus the label width plus 4 dp.
     * At density 1 with a 20 px label the limit is 195, so ratio 0.1 gives 194 and stays
     * right-aligned, while 0.05 gives 202 and switches left.
     */
    private float calculateTextOffset() {
        final float minOffset = 44 * this.density;
        final float range = this.density * 167;
        // The label is measured here, against this view's size, because its text was just changed
        // and its laid-out width may be stale.
        this.progressText.measure(
                MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(this.getHeight(), MeasureSpec.AT_MOST)
        );
        // scroll space
        final float space = 4 * this.density;
        final float offset = (int) (range * (1 - this.progressRatio) + minOffset);
        final float scrollMaxOffset = range + minOffset - this.progressText.getMeasuredWidth();
        final float suffice = scrollMaxOffset + space;
        return offset > suffice ? -1 : offset;
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_color_progress_2, this);
        setBackgroundResource(R.drawable.bg_rect_f0f0f0);
        progressBar = findViewById(R.id.progress_color);
        progressText = findViewById(R.id.tv_progress);
        totalText = findViewById(R.id.tv_total);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void updateProgress(int progress, int total) {
        // From here on, progress means remaining cells, not filled ones.
        progress = total - progress;
        progressRatio = progress / (float) total;
        progressText.setText(String.valueOf(progress));
        LayoutParams params = (LayoutParams) progressText.getLayoutParams();
        int offset = (int) calculateTextOffset();
        if (offset == -1) {
            params.rightMargin = 0;
            params.gravity = Gravity.LEFT;
        } else {
            params.rightMargin = offset;
            params.gravity = Gravity.RIGHT;
        }
        progressText.setLayoutParams(params);
        progressBar.setMax(total);
        progressBar.setProgress(progress);
        // lastTotal starts at -1, so the first call always writes the total; later calls write it
        // only when it changes.
        if (lastTotal != total) {
            lastTotal = total;
            totalText.setText(String.valueOf(total));
        }
    }
}
