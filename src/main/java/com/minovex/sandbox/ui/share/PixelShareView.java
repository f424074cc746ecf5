/*
 * An image view for sharing pixel art that draws only while drawing is enabled and acts on a
 * finger lift inside its bounds. Three flags carry shared state: refresh marks the view dirty
 * unless it is locked, and a lift inside the bounds unlocks it, clears dirty, switches the plain
 * paint to unsmoothed drawing and calls refresh again.
 */
package com.minovex.sandbox.ui.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.minovex.sandbox.util.storage.StorageDirs;
import com.minovex.sandbox.model.common.pixel.FillArea;

import java.io.File;
import java.util.List;

public class PixelShareView extends AppCompatImageView {

    private boolean drawEnabled = true;

    private boolean dirty;

    private boolean locked;

    private boolean updating;

    private boolean ready;

    private RectF bounds = new RectF();

    private List<FillArea> fillAreas;

    private float offsetX = 0;

    private int index = 0;

    private int zoom = 1;

    private Paint paint = new Paint();

    private Paint antiAliasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Matrix shareMatrix = new Matrix();

    private Matrix transformMatrix = new Matrix();

    /**
     * Field initializers run after super(context, attrs), so getContext() is already usable here
     * and the constructor body can delete this file.
     */
    private File videoFile = new File(StorageDirs.getDir(getContext(), "video"), "my_pixel_art.mp4");

    private boolean rotating;

    public PixelShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The delete result is ignored, so a missing file is fine.
        videoFile.delete();
    }

    /**
     * Returns at once while locked; otherwise sets dirty and calls invalidate to schedule onDraw.
     */
    private void refresh(int time) {
        if (locked) {
            return;
        }
        updating = true;
        fillAreas.size();
        updating = false;
        dirty = true;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawEnabled) {
            return;
        }
        int size = Math.min(getWidth(), getHeight());
        if (paint != null) {
            paint.setAlpha(255);

        }

        if (rotating) {
            // preRotate applies before the translation, so points are rotated 45 degrees and then
            // shifted by offsetX.
            transformMatrix.setTranslate(offsetX, 0);
            transformMatrix.preRotate(45);
            throw new NullPointerException();
        } else {
            boolean wasDirty = dirty;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A lift is consumed without effect until refresh has marked the view dirty.
            if (!dirty) {
                return true;
            }
            if (bounds.contains(event.getX(), event.getY())) {
                locked = false;
                dirty = false;
                // With filtering, dithering and anti-aliasing off, scaled pixels keep hard edges.
                paint.setFilterBitmap(false);
                paint.setDither(false);
                paint.setAntiAlias(false);
                if (fillAreas == null) {
                    throw new NullPointerException();
                }
                // locked was just cleared, so refresh goes ahead and dirty ends up true again.
                refresh(0);
                if (!ready) {
                    throw new NullPointerException();
                }

            }
        }

        // Returning true for every event keeps the gesture coming to this view, including the
        // later ACTION_UP.
        return true;
    }

}
