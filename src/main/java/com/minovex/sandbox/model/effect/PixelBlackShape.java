/*
 * Shapes an already drawn image cell by cell with a mask bitmap. The original bitmap is drawn
 * first. Then, under DST_IN blending, the mask is drawn at each non-background grid cell, so the
 * drawn pixels there keep only the alpha where the mask is opaque. Any exception is caught and
 * printed.
 */
package com.minovex.sandbox.model.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;

/**
 * 用遮罩图按像素裁剪原图的图形样式，背景色像素不绘制
 */
public class PixelBlackShape extends PixelShape {

    public PixelBlackShape(String shapeName, String maskString, String fillString) {
        super(shapeName, maskString, fillString);
    }

    @Override
    public void draw(Canvas canvas, PixelImage pixelImage, Paint paint, Bitmap originBitmap, float blockWidth) {

        try {
            //------检查并加载图片-----start
            if (mShapeBitmap == null) {
                // Decodes the mask once and reuses it on later draws. Each copy is placed at its
                // natural size, so cells line up only when that size equals blockWidth.
                mShapeBitmap = BitmapFactory.decodeResource(App.application.getResources(), getMaskResId());
            }
            //------检查并加载图片-----end

            int colorsSize = pixelImage.getColorsSize();
            boolean isBack = pixelImage.hasBackgroundColor();
            canvas.drawBitmap(originBitmap, 0, 0, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            for (int y = 0; y < pixelImage.getHeight(); y++) {
                for (int x = 0; x < pixelImage.getWidth(); x++) {
                    int colorNumber = pixelImage.getNumberByPosition(x, y);
                    // A color number equal to the color count marks a background cell when the
                    // image has a background color. Such cells get no mask.
                    if (isBack && colorNumber == colorsSize) {
                    } else {
                        canvas.drawBitmap(mShapeBitmap, blockWidth * x, blockWidth * y
                                , paint);
                    }
                }
            }
            // Resets the blend mode so later drawing with the same paint uses normal blending.
            paint.setXfermode(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
