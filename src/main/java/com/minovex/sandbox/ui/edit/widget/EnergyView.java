/*
 * A composite energy badge made of a colorful circular background, inflated children and an
 * EnergyProgressView ring. setProgress forwards the value to the ring and redraws it, and getIcon
 * exposes the icon for callers to set.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class EnergyView extends FrameLayout {
    public EnergyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public EnergyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        setBackgroundResource(R.drawable.circle_colorful);
        inflate(getContext(), R.layout.layout_energy_view, this);

        progressView = findViewById(R.id.progress);
        bgView = findViewById(R.id.bg);
        iconView = findViewById(R.id.icon);
    }

    EnergyProgressView progressView;
    View bgView;
    ImageView iconView;

    public void setProgress(float progress) {
        progressView.setProgress(progress);
        // The ring's setProgress only stores the value, so this invalidate is what triggers the
        // redraw.
        progressView.invalidate();
    }
    public ImageView getIcon() {
        return iconView;
    }
}
