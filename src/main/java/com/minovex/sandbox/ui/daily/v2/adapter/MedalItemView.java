/*
 * Shows one monthly medal: a "yyyy.MM" date label, a gray flower image, and a colored layer drawn
 * over it. The colored layer depends on how far the month has progressed. A full month plays the
 * animated flower. A partial month shows a bottom slice of the colored still image. A month with
 * no progress shows nothing on that layer. All three images come from
 * DailyFlowerAnimator.flowerDrawables, indexed by the month of data.yearMonth.
 */
package com.minovex.sandbox.ui.daily.v2.adapter;

import app.selridor.DailyFlowerAnimator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.threeten.bp.format.DateTimeFormatter;

import app.daily.MedalItem;

import pl.droidsonroids.gif.GifDrawable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class MedalItemView extends ConstraintLayout {

    /**
     * Both images are filled by setData. The colored one is meant to sit over the gray one, so a
     * partial colored slice reveals gray above it.
     */
    public ImageView grayImage, coloredImage;
    public TextView dateText;
    public View medalView;

    public MedalItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_medal_item, this, true);
        grayImage = findViewById(R.id.gray);
        coloredImage = findViewById(R.id.colored);
        dateText = findViewById(R.id.date);
        medalView = findViewById(R.id.medal_view);
    }

    /**
     * Can be called again on the same view. Each branch sets coloredImage, so no image from an
     * earlier call is left behind.
     */
    public void setData(MedalItem data) {
        dateText.setText(data.yearMonth.format(DateTimeFormatter.ofPattern("yyyy.MM")));

        // flowerDrawables holds three entries per month value: (month-1)*3 is the animated gif, +1 the
        // gray image, +2 the colored still. For month 2 these are 3, 4 and 5, so the month must be at
        // least 1.
        grayImage.setImageResource(DailyFlowerAnimator.flowerDrawables[(data.yearMonth.getMonthValue() - 1) * 3 + 1]);
        // The month counts as complete only when progress equals the number of days in the month
        // exactly.
        if (data.getDaysInMonth() == data.progress) {
            GifDrawable drawable = GifDrawable
                    .createFromResource(getContext().getResources(),
                            DailyFlowerAnimator.flowerDrawables[(data.yearMonth.getMonthValue() - 1) * 3]);
            coloredImage.setImageDrawable(drawable);
            if (drawable != null) {
                // In this GIF library a loop count of 0 means loop forever, so the finished medal
                // keeps animating.
                drawable.setLoopCount(0);
                drawable.start();
            }
        } else {
            if (data.progress != 0) {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory of the
                // decoded still.
                bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeResource(
                        getContext().getResources(),
                        DailyFlowerAnimator.flowerDrawables[(data.yearMonth.getMonthValue() - 1) * 3 + 2],
                        bitmapOptions);
                // show only the bottom part of the colored medal, in proportion to the progress
                int height = bitmap.getHeight() * (data.progress + 1) / (data.getDaysInMonth() + 1);
                // The slice keeps the full width and is cut from the bottom. With a 300 px bitmap,
                // progress 14 and 30 days: height = 300*15/31 = 145, so rows 155 to 299 are shown.
                // Multiplying before dividing keeps integer precision.
                coloredImage.setImageBitmap(Bitmap.createBitmap(bitmap,
                        0, bitmap.getHeight() - height, bitmap.getWidth(), height));
            } else {
                // No progress clears the colored layer, leaving only the gray flower visible.
                coloredImage.setImageBitmap(null);
            }
        }
    }

    public MedalItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
}
