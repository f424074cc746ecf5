/*
 * A FrameLayout subclass that adds no behaviour; its only constructor, the three-argument one,
 * passes straight through to FrameLayout.
 */
package com.minovex.sandbox.ui.achievement;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AchievementProgressView extends FrameLayout {


    public AchievementProgressView( @NonNull  Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


}
