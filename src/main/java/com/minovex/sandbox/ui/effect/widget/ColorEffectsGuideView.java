/*
 * A dismissible guide banner that inflates its layout into itself when constructed. Tapping the
 * close icon only hides it. Tapping the guide text opens the color effects screen with "edit_page"
 * as the source, then hides the banner.
 */
package com.minovex.sandbox.ui.effect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.sandbox.ui.effect.ColorEffectsActivity;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ColorEffectsGuideView extends FrameLayout {

    public ColorEffectsGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Layout inflation calls this two-argument form, so it routes through the three-argument
        // constructor, and setupViews runs exactly once either way.
        this(context, attrs, -1);
    }

    public ColorEffectsGuideView(@NonNull Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // Passing this as the root attaches the inflated children to this FrameLayout and returns
        // this view, so the lookups below search those children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_color_effects_guide, this);

        view.findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });

        view.findViewById(R.id.text_guide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorEffectsActivity.start(context, "edit_page");
                // The banner is hidden after the launch, so it is already gone when the user
                // returns to this page.
                setVisibility(GONE);
            }
        });
    }
}
