/*
 * Clips an already drawn pixel-art bitmap so that each non-background cell takes the outline of a
 * mask drawable. It also identifies a shape by its preview key. The mask is decoded on the first
 * draw and cached in a transient field, which Java serialization skips. Equality and hashing use
 * only the preview key, so two shapes with the same preview but different masks count as equal.
 */
package com.minovex.sandbox.model.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import app.core2.ResourceUtils;

public class PixelShape {
    private String previewResKey;
    private String maskResKey;
    public final String analyzeTag;// for analytics.
    // 图片最大支持的范围。
    public static final int SUPPORT_MAX_WH = 160;
    /**
     * Decoded mask cache, filled on the first draw call and reused by every later call on this
     * instance.
     */
    protected transient Bitmap mShapeBitmap;

    public PixelShape(String preview, String mask, String analyzeTag) {
        this.previewResKey = preview;
        this.maskResKey = mask;
        this.analyzeTag = analyzeTag;
    }

    /**
     * 用形状遮罩裁剪位图，背景色的格子不绘制遮罩。
     */
    public void draw(Canvas canvas, PixelImage image, Paint paint, Bitmap bitmap, float cellSize) {
        try {
            if (mShapeBitmap == null) {
                mShapeBitmap = BitmapFactory.decodeResource(App.application.getResources(), getMaskResId());
            }
            int len = image.getColorsSize();
            boolean hasBackgroundColor = image.hasBackgroundColor();
            // The offscreen layer keeps the DST_IN pass confined to the bitmap drawn just below,
            // so pixels already on the canvas are not cut. Restore composites the clipped layer
            // back.
            canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(
                    bitmap,
                    0, 0, paint);

            // DST_IN keeps destination pixels only where the mask is opaque, scaled by the mask's
            // alpha, so each cell ends up shaped like the mask.
            Xfermode sXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            paint.setXfermode(sXfermode);
            for (int i = 0; i < image.getHeight(); i++) {
                for (int j = 0; j < image.getWidth(); j++) {
                    int c = image.getNumberByPosition(j, i);
                    // When the image has a background colour, the number equal to getColorsSize()
                    // marks a background cell, and no mask is drawn there. For example, with 5
                    // colours a cell numbered 5 is skipped.
                    if (!hasBackgroundColor || c != len) {
                        // The mask is drawn at its decoded size at the cell's top-left corner. For
                        // example, column 3, row 2 at cellSize 10 lands at (30, 20).
                        canvas.drawBitmap(mShapeBitmap, j * cellSize, i * cellSize, paint);
                    }
                }
            }
            // The paint belongs to the caller, so its xfermode is cleared here or it would keep
            // cutting whatever the caller draws next.
            paint.setXfermode(null);
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (null == obj || !(obj instanceof PixelShape)) {
            return false;
        }
        PixelShape ps = (PixelShape) obj;
        // Only the preview key is compared: two null keys are equal, and the mask key and
        // analytics tag are ignored.
        return previewResKey != null ? previewResKey.equals(ps.previewResKey) : ps.previewResKey == null;
    }

    @Override
    public int hashCode() {
        return previewResKey != null ? previewResKey.hashCode() : 0;
    }

    /**
     * Looks the mask key up by name as a drawable in the app package on every call. The result is
     * not cached here, only the decoded bitmap is.
     */
    public int getMaskResId() {
        return ResourceUtils.getResourceId(App.application.getResources(), "drawable", App.getAppPackageName(), maskResKey);
    }

    public int getPreviewResId() {
        return ResourceUtils.getResourceId(App.application.getResources(), "drawable", App.getAppPackageName(), previewResKey);
    }

    public String getPreviewResKey() {
        return previewResKey;
    }
}
