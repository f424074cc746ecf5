/*
 * Frame layout that inflates view_daily_tomorrow into itself and shows a pixel image, rendered and
 * then blurred, with its day number. It also holds a countdown view that posts FlagHolder(false)
 * when it finishes. Callers hand it an image through setPixelImage, which starts the image load
 * and sets the number text.
 */
package com.minovex.sandbox.ui.daily;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.FlagHolder;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.BlurTransformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.gallery.PixelColoringRenderer;

import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;

import sandbox.pixel.number.coloring.book.page.art.free.R;

@Deprecated
public class DailyTomorrowView extends FrameLayout {

    private Context context;
    private ImageView image;
    private CountDownTextView countDownView;
    private TextView numberText;

    public DailyTomorrowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The child views are looked up here, so they exist before setPixelImage is called.
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout, so the later findViewById calls
        // search the inflated children.
        image = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_daily_tomorrow, this)
                .findViewById(R.id.image);
        numberText = findViewById(R.id.text_number);
        countDownView = findViewById(R.id.view_count_down);
        countDownView.setOnFinishTimeListener(new CountDownTextView.FinishListener() {
            @Override
            public void onFinish() {
                EventBus.getDefault().post(new FlagHolder(false));
            }
        });
    }

    private void loadImage(PixelImage pixelImage, ImageView imageView) {
        try {
            // Nothing is loaded when the image has no fixed raw URL, and the view keeps whatever
            // it showed before. The source data is cached on disk. The pixel renderer runs before
            // the blur, and any exception is printed and dropped.
            if (pixelImage.getFixedRawUrl() != null) {
                Glide.with(context).load(pixelImage.getFixedRawUrl()).diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(new PixelColoringRenderer(App.application, pixelImage, 0),
                                new BlurTransformation(context))
                        .placeholder(R.drawable.ic_place_holder)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPixelImage(PixelImage pixelImage) {
        loadImage(pixelImage, image);
        numberText.setText(pixelImage.getStringDay());
    }

}
