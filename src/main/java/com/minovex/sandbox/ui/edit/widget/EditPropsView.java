/*
 * A tool button for the editor that swaps its icon between checked and default looks according to
 * a numeric tool type, and hides its count label for VIP users. setCheckState stores the flag and
 * picks the drawable pair for the current type.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.PurchaseManager2;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class EditPropsView extends FrameLayout {

    private ImageView propsImage;

    private TextView countText;

    private int type;

    private boolean checked;

    public EditPropsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EditPropsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_edit_props, this);
        propsImage = view.findViewById(R.id.img_props);
        countText = view.findViewById(R.id.text_props_count);
        // VIP status is checked once, at inflation; a later change in status does not show or hide
        // the label here.
        if (PurchaseManager2.getInstance().isVip()) {
            countText.setVisibility(GONE);
        }
    }

    public void setCheckState(boolean checked) {
        this.checked = checked;
        // Types 1, 2 and 3 choose the bucket, finder and bomb icons. Any other value, including
        // the field's default of 0, leaves the current image unchanged.
        switch (type) {
            case 1:
                propsImage.setImageResource(checked ? R.drawable.ic_bucket_check : R.drawable.ic_bucket_default);
                break;
            case 2:
                propsImage.setImageResource(checked ? R.drawable.ic_finder_checked : R.drawable.ic_finder_disable);
                break;
            case 3:
                propsImage.setImageResource(checked ? R.drawable.ic_bomb_check : R.drawable.ic_bomb_default);
                break;
        }
    }
}
