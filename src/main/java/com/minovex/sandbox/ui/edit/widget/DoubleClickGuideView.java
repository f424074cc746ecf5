/*
 * Shows a dismissible guide banner: the close icon hides it, and the part of the guide text
 * matching the go_setting string becomes an underlined link that hides the banner and opens the
 * settings screen.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.sandbox.ui.setting.SettingActivity;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class DoubleClickGuideView extends FrameLayout {
    private ImageView closeButton;
    private TextView settingText;

    public DoubleClickGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DoubleClickGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_double_click_guide, this);

        closeButton = view.findViewById(R.id.img_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });

        settingText = view.findViewById(R.id.text_setting);

        String text = context.getString(R.string.edit_guide_double_click);
        String go_setting = context.getString(R.string.go_setting);
        SpannableString spannableString = new SpannableString(text);

        // The span covers only the first occurrence of go_setting in the guide text; the localized
        // guide string must contain it, because indexOf would otherwise give -1 and setSpan
        // rejects a negative start.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The banner is hidden before settings open, so it is already gone when the user
                // returns.
                setVisibility(GONE);
                SettingActivity.start(context, false, true);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Super is not called, so the link keeps the normal text color and only gains an
                // underline.
                ds.setUnderlineText(true);
            }
        }, text.indexOf(go_setting), text.indexOf(go_setting) + go_setting.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        settingText.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the link does not
        // respond.
        settingText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
