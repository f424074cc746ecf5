/*
 * Draws a picture thumbnail and overlays status badges onto it. After the base image, onDraw adds
 * either a daily-list corner with the day text, or a top-left status badge plus a top-right bonus
 * mark, and a bottom-right video icon when the picture is locked. bindImage supplies the picture,
 * the list type and the new-badge choice, and it caches whether a local display file exists.
 * onFinishInflate must run before any drawing, because it creates the paints, drawables and
 * dp-derived sizes and decodes the badge bitmaps. Those bitmaps are shared by all instances
 * through static fields. The flag setters let callers suppress individual badges or scale the
 * video icon.
 */
package com.minovex.sandbox.common.widget.pixel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.DensityUtils;

import app.core.PurchaseManager2;

import app.core2.ResourceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class PixelImageView extends AppCompatImageView {
    /**
     * Shared by all instances and used only for the pack-name text that onDraw draws when no
     * picture is bound.
     */
    private final static Paint debugTextPaint = new Paint();
    static {
        debugTextPaint.setTextSize(30);
        debugTextPaint.setColor(Color.RED);
    }
    private PixelImage pixelImage;
    private PixelPack pixelPack;
    private Paint numberPaint;
    private Paint dailyPaint;
    /**
     * Static and decoded lazily in onFinishInflate only while still null, so every instance draws
     * the same bitmap objects.
     */
    private static Bitmap newBitmap;
    private static Bitmap fullFillBitmap;
    private static Bitmap coloredBitmap;
    private static Bitmap crossStitchBitmap;
    private static Bitmap facebookMarkBitmap;
    /**
     * Cached result of the file check; it is refreshed only by bindImage, not on each draw.
     */
    private boolean localFileExists;
    private static Bitmap videoBitmap;
    private static Bitmap bitmap3d;
    private boolean showNewBadge;
    private Drawable dailyCornerGreen;
    private Drawable dailyCornerGray;

    private int cornerSize;
    private int cornerHeight;
    private int textOffset;
    private int badgeMargin;

    private String dailyText;
    private String listType;
    private boolean drawTopCorner = true;
    private boolean drawDailyCorner = true;
    private boolean drawBonus = true;
    //视频角标的缩放
    private float videoScale = 1.f;
    private boolean showSmall = false;
    /**
     * Read once when the view is built. When false, setShowSmall has no effect and the image
     * always draws at full size.
     */
    private final boolean reducePicture;

    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    public PixelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reducePicture = BitColorABTestManager.getInstance().pictureReduce();
    }

    /**
     * Keeps the icon anchored to the bottom-right corner. A scale other than 1 maps the whole
     * bitmap into a smaller or larger box; for example, a 40px icon at scale 0.5 in a 200×200 view
     * fills (180,180)–(200,200).
     */
    private void drawVideoIcon(Canvas canvas) {
        if (videoScale != 1.f) {
            srcRect.set(0, 0, videoBitmap.getWidth(), videoBitmap.getHeight());
            dstRect.set((int) (getWidth() - videoBitmap.getWidth() * videoScale),
                    (int) (getHeight() - videoBitmap.getHeight() * videoScale),
                    getWidth(),
                    getHeight());
            canvas.drawBitmap(videoBitmap, srcRect, dstRect, numberPaint);
        } else {
            canvas.drawBitmap(videoBitmap, getWidth() - videoBitmap.getWidth(), getHeight() - videoBitmap.getHeight(), numberPaint);
        }

    }


    /**
     * If neither a picture nor a pack is set, the flag keeps its previous value.
     */
    private void refreshLocalFileFlag() {
        if (pixelImage != null) {
            localFileExists = pixelImage.getDisplayImageLocalStorageFile().exists();
        } else if (pixelPack != null) {
            localFileExists = pixelPack.getCoverLevel().pixelImage.getDisplayImageLocalStorageFile().exists();
        }
    }

    /**
     * When no picture is bound, this returns true. Otherwise access needs a free picture or the
     * cached VIP state.
     */
    private boolean isAccessible() {
        if (pixelImage == null) {
            return true;
        }
        return pixelImage.getFreeFlag() || PurchaseManager2.getInstance().isVipCached();
    }

    public void bindImage(PixelImage pixelImage, boolean showNewBadge, String listType) {
        this.pixelImage = pixelImage;
        this.showNewBadge = showNewBadge;
        // dailyText is replaced only for daily pictures, so a reused view keeps the last daily
        // text it was given.
        if (pixelImage.isDaily()) {
            dailyText = pixelImage.getStringDay();
        }
        this.listType = listType;
        refreshLocalFileFlag();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showSmall) {
            int i = canvas.save();
            // Shrinks only the base image, about the view's center, by 81/144 (0.5625); for
            // example, a 144px view shows an 81px image. Restoring the canvas afterwards keeps all
            // badges at full size.
            canvas.scale(81f / 144f, 81f / 144f, getWidth() / 2f, getHeight() / 2f);
            super.onDraw(canvas);
            canvas.restoreToCount(i);
        } else {
            super.onDraw(canvas);
        }

        if (pixelImage != null) {
            boolean fullFill = pixelImage.isFullFill();
            if ("daily_list".equals(listType)) {
                // A negative group position skips the daily corner and the video icon alike.
                if (pixelImage.getPositionInGroup() < 0) return;
                if (drawDailyCorner) {
                    // The corner occupies a cornerSize-wide strip at the top-right. It is green
                    // once the picture is fully filled and gray otherwise.
                    int x = getWidth() - cornerSize;
                    if (fullFill) {
                        dailyCornerGreen.setBounds(x, 0, getWidth(), cornerHeight);
                        dailyCornerGreen.draw(canvas);
                    } else {
                        dailyCornerGray.setBounds(x, 0, getWidth(), cornerHeight);
                        dailyCornerGray.draw(canvas);
                    }
                    // The text is centered on the corner, nudged right by textOffset. Adding a
                    // third of the text size to the half-corner y lowers the baseline so the
                    // glyphs sit near the vertical middle.
                    canvas.drawText(dailyText, x + cornerSize / 2f + textOffset, cornerSize / 2f + dailyPaint.getTextSize() / 3, dailyPaint);
                }

                if (!isAccessible() && !pixelImage.isUnlock() && !localFileExists) {
                    drawVideoIcon(canvas);
                }
            } else {
                // Only one top-left badge is drawn, in this priority: full-fill, then 3D, then the
                // colored or cross-stitch badge (square_list only), then new.
                if (fullFill) {
                    if (drawTopCorner) {
                        canvas.drawBitmap(fullFillBitmap, badgeMargin, badgeMargin, numberPaint);
                    }
                } else {
                    if (pixelImage.is3D()) {
                        if (drawTopCorner) {
                            canvas.drawBitmap(bitmap3d, badgeMargin, badgeMargin, numberPaint);
                        }
                    } else if (pixelImage.isColored() && "square_list".equals(listType)) {
                        if (drawTopCorner) {
                            Bitmap bt = coloredBitmap;
                            if (pixelImage.isCrossStitch()) {
                                bt = crossStitchBitmap;
                            }
                            canvas.drawBitmap(bt, badgeMargin, badgeMargin, numberPaint);
                        }

                    } else if (pixelImage.isNew() && showNewBadge) {
                        if (drawTopCorner) {
                            canvas.drawBitmap(newBitmap, badgeMargin, badgeMargin, numberPaint);
                        }
                    }

                    // Here the video icon is reachable only for pictures that are not fully
                    // filled. It needs the picture to be inaccessible, not unlocked and without a
                    // local file.
                    if (!isAccessible() && !pixelImage.isUnlock() && !localFileExists) {
                        drawVideoIcon(canvas);
                    }
                }
                // The bonus mark goes at the top-right inset by badgeMargin, whatever the fill
                // state.
                if (pixelImage.isBonus() && drawBonus) {
                    canvas.drawBitmap(facebookMarkBitmap, getWidth() - facebookMarkBitmap.getWidth()
                            - badgeMargin, badgeMargin, numberPaint);
                }
            }
        } else if (pixelPack != null) {
            canvas.drawColor(0x999999);
            // A pack without a picture gets its generated name drawn near the center, offset by
            // 10px.
            canvas.drawText(pixelPack.generatedName, getWidth() / 2 - 10, getHeight() / 2 - 10, debugTextPaint);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setTextSize(DensityUtils.dp2px(App.application, 16));
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTypeface(ResourceUtils.loadTypeface(getContext(), R.font.nunito_bold));
        dailyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dailyPaint.setTextSize(DensityUtils.dp2px(App.application, 12));
        dailyPaint.setTextAlign(Paint.Align.CENTER);
        dailyPaint.setColor(Color.WHITE);
        dailyPaint.setTypeface(ResourceUtils.loadTypeface(getContext(), R.font.pixel_font));

        if (newBitmap == null)
            newBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_new);

        if (fullFillBitmap == null)
            fullFillBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_full_fill);

        if (videoBitmap == null)
            videoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video);

        if (bitmap3d == null)
            bitmap3d = BitmapFactory.decodeResource(getResources(), R.drawable.ic_3d);

        float density = getResources().getDisplayMetrics().density;

        // Unlike the bitmaps, these drawables are loaded per instance, and onDraw sets their
        // bounds.
        dailyCornerGreen = getResources().getDrawable(R.drawable.shape_daily_corner_green);
        dailyCornerGray = getResources().getDrawable(R.drawable.shape_daily_corner_gray);
        // Sizes are truncated to whole pixels. At density 3, cornerSize is 75 and cornerHeight is
        // 77 (from 77.1).
        cornerSize = (int) (25 * density);
        cornerHeight = (int) (25.7f * density);
        textOffset = (int) (1 * density);

        if (facebookMarkBitmap == null)
            facebookMarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_facebook_mark);

        if (coloredBitmap == null) {
            coloredBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_colored);
        }

        if (crossStitchBitmap == null) {
            crossStitchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cross);
        }

        // One inset serves as both the x and y offset of the top-left badges and as the inset of
        // the bonus mark.
        badgeMargin = DensityUtils.dp2px(App.application, 4);
    }

    public void setShowSmall(boolean showSmall) {
        if (reducePicture) {
            this.showSmall = showSmall;
        }
    }

    public void setDrawBonusFlag(boolean drawBonus) {
        this.drawBonus = drawBonus;
    }

    public void setDrawDailyCornerFlag(boolean drawOrNot) {
        this.drawDailyCorner = drawOrNot;
    }

    public void setDrawTopCornerFlag(boolean drawTopCorner) {
        this.drawTopCorner = drawTopCorner;
    }

    /**
     * A value of exactly 1 draws the icon at its natural size; any other value goes through the
     * scaled path in drawVideoIcon.
     */
    public void setVideoFlagScale(float videoScale) {
        this.videoScale = videoScale;
    }

}
