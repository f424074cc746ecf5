/*
 * Frame view showing a reward icon with a "+N" count, using a tablet or phone layout. The icon can
 * be set in XML through the first attribute of the AchieveGoodsView styleable, and setNumber sets
 * the count text.
 */
package com.minovex.sandbox.ui.achievement.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.minovex.sandbox.utils.base.ContextUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class AchieveGoodsView extends FrameLayout {
    private ImageView icon;
    private TextView numberText;

    public AchieveGoodsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public AchieveGoodsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, @Nullable AttributeSet attrs) {
        if (ContextUtils.isTablet(getContext())) {
            inflate(context, R.layout.view_achieve_goods_tablet, this);
        } else {
            inflate(context, R.layout.view_achieve_goods, this);
        }

        icon = findViewById(R.id.iv_goods);
        numberText = findViewById(R.id.tv_number);

        if (attrs != null) {
            Resources res = context.getResources();
            // obtainAttributes resolves only attributes written on the tag itself, with no theme
            // or style lookup. Index 0 is the styleable's first entry. The drawable is read before
            // recycle, so it stays usable afterwards.
            TypedArray ta = res.obtainAttributes(attrs, R.styleable.AchieveGoodsView);
            Drawable iconDrawable = ta.getDrawable(0);
            ta.recycle();
            // Without the attribute, the icon from the inflated layout is kept.
            if (iconDrawable != null) {
                icon.setImageDrawable(iconDrawable);
            }
        }
    }

    /**
     * Example: 5 is shown as "+5".
     */
    public void setNumber(int number) {
        numberText.setText("+" + number);
    }
}
