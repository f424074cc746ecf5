package app.fill;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.minovex.sandbox.model.common.pixel.PixelImage;

public class NumberLabelDrawer {
    // Base text size multiplier (half of cell size)
    private final float textSizeBase;
    // Numbers are drawn only above this zoom scale
    private float minVisibleScale;
    // Vertical text baseline offset for centering
    private float textBaseline;
    // Highlighted number (-1 = none)
    private int highlightNumber;
    private PixelImage pixelImage;
    private Paint strokePaint;
    private Paint textPaint;
    // Pixel cell size
    private int cellSize;
    // Whether the image has a dedicated background color
    private boolean hasBackground;
    // The "transparent / background" number index (= total color count)
    private int backgroundNumber;

    public NumberLabelDrawer(PixelImage pixelImage, float minScale) {
        this.highlightNumber = -1;
        this.pixelImage = pixelImage;
        this.cellSize = pixelImage.getBackgroundSideLength();
        setMinScale(minScale);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFAAAAAA);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textSizeBase = pixelImage.getBackgroundSideLength() / 2f;
        textPaint.setTextSize(textSizeBase);
        Rect bounds = new Rect();
        // Only the first character is measured. Half its height less 0.5 shifts the baseline down
        // so digits sit centered in the cell.
        textPaint.getTextBounds("0123456789", 0, 1, bounds);
        textPaint.setColor(Color.DKGRAY);
        textBaseline = (bounds.height() / 2f) - 0.5f;

        hasBackground = this.pixelImage.hasBackgroundColor();
        backgroundNumber = this.pixelImage.getColorsSize();
    }

    /**
     * Draws the number grid and cell squares for the currently visible viewport.
     *
     * @param scale  current zoom scale
     * @param offsetX horizontal pan offset in screen pixels
     * @param offsetY vertical pan offset in screen pixels
     * @param clipRect visible area in image pixel coordinates
     */
    public void drawNumbers(Canvas canvas, float scale, float offsetX, float offsetY, Rect clipRect) {
        // The check is strict: at exactly minVisibleScale nothing is drawn.
        if (scale <= minVisibleScale) return;

        Paint paint = textPaint;
        // Text is half a cell at scale 1; the highlighted number is 2 px larger and fake bold.
        float normalSize = textSizeBase * scale;
        float boldSize = normalSize + 2f;

        int hNum = highlightNumber;
        int bgNum = backgroundNumber;
        boolean hasBgColor = hasBackground;
        float textYAdj = textBaseline;
        int sz = cellSize;

        int startY = clipRect.top;
        // Snaps to the cell grid so partly visible cells get labels: with cell size 20, a clip top
        // of 45 starts at 40.
        if (startY % sz != 0) {
            startY = startY - (startY % sz);
        }

        int row = startY;
        while (row < clipRect.bottom) {
            int startX = clipRect.left;
            if (startX % sz != 0) {
                startX = startX - (startX % sz);
            }

            int col = startX;
            while (col < clipRect.right) {
                int cellX = col / sz;
                int cellY = row / sz;
                int num = pixelImage.getNumberByPosition(cellX, cellY);

                // Draw the number and cell border (skip background color numbers)
                if (!hasBgColor || num != bgNum) {
                    // The shared paint is reset for every cell, so size and bold never carry over
                    // to the next label.
                    if (num == hNum) {
                        paint.setFakeBoldText(true);
                        paint.setTextSize(boldSize);
                    } else {
                        paint.setFakeBoldText(false);
                        paint.setTextSize(normalSize);
                    }
                    // Centered in the cell: with cell size 20, scale 2 and offset 0, column 40
                    // gives x = 100.
                    canvas.drawText(
                        String.valueOf(num),
                        ((col + sz / 2f) * scale) + offsetX,
                        ((row + sz / 2f + textYAdj) * scale) + offsetY,
                        paint
                    );

                    float left = col * scale;
                    float top = row * scale;
                    float sizeScaled = sz * scale;
                    canvas.drawRect(
                        left + offsetX, top + offsetY,
                        left + sizeScaled + offsetX, top + sizeScaled + offsetY,
                        strokePaint
                    );
                }

                col += sz;
            }
            row += sz;
        }
    }

    public void setMinScale(float newScale) {
        minVisibleScale = newScale;
    }

    public void setHighlightNumber(int num) {
        highlightNumber = num;
    }
}
