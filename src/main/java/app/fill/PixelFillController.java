/*
 * Coordinates coloring on a numbered pixel grid. handleTap turns an image-space touch into a cell,
 * classifies the tap and hands accepted fills to FillLayer, while bomb cells held in BombHintLayer
 * are consumed and passed to the view's bomb fill instead. draw builds each frame in a fixed order
 * (number labels, fill layer, bomb hints, animations and an optional riddle cover) and records the
 * matrix values and zoom it used. buildHighlight and shouldShowRiddle read those saved values, so
 * they reflect the last drawn frame. Hint search stores its result in targetPoint, which scanLine
 * and buildHighlight read, so findNearestPoint has to run first.
 */
package app.fill;

import org.greenrobot.eventbus.EventBus;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import app.model.EnergyBombEvent;
import app.model.NumberFilledEvent;


import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.edit.widget.EditImageView;

import java.util.ArrayList;
import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * Main fill controller orchestrating tap handling and layer rendering.
 *
 * Manages the complete fill pipeline: cell selection -> color matching ->
 * layer rendering with animation, blur fill, auto-fill, riddle mode, fill
 * rules (bomb rules), and zoom scaling.
 */
public class PixelFillController {
    /**
     * Zoom below which the riddle cover is fully opaque; zoomLevel minus 1 in riddle mode,
     * otherwise 0.
     */
    public final float riddleThreshold;

    private PixelImage pixelImage;
    private EditImageView imageView;
    private NumberLabelDrawer numberDrawer;
    private FillAreaAnimator overlay;
    private FillLayer layer;
    /**
     * Zoom at which number labels appear and the initial image starts fading; set by updateLayout.
     */
    private float zoomLevel;
    /**
     * Filled from the view matrix on each draw call and reused by buildHighlight to turn cells
     * into screen points.
     */
    private float[] matrixValues = new float[9];
    /**
     * When set, the next correct fill is done as a bomb fill.
     */
    private boolean autoFillNext;
    /**
     * Cleared by releaseRiddle; draw only covers the image while it is true.
     */
    private boolean riddleMode;
    private Bitmap riddleBitmap;
    private Paint riddlePaint;
    private BombHintLayer fillRules;
    /**
     * Area of the previous handled tap, recorded even when the result is -3; the precision check
     * for taps that are not single clicks reads it.
     */
    private FillArea lastArea;
    /**
     * Set by findNearestPoint, read by scanLine and buildHighlight.
     */
    private Point targetPoint = null;
    /**
     * Zoom of the last draw call, used by shouldShowRiddle.
     */
    private float lastScale = 0;
    /**
     * Number of wrong or rejected fills.
     */
    private int mistakeCount = 0;


    /**
     * updateLayout must run first: it creates the layer and number drawer that later calls use,
     * and it sets the zoomLevel from which riddleThreshold is derived.
     */
    public PixelFillController(EditImageView imageView, PixelImage pixelImage) {
        this.pixelImage = pixelImage;
        this.imageView = imageView;
        updateLayout(imageView.getMaxScale() / 2);
        overlay = new FillAreaAnimator(imageView, this);
        riddleMode = pixelImage.isRiddle();
        if (riddleMode) {
            riddleBitmap = BitmapFactory.decodeResource(imageView.getResources(), R.drawable.img_riddle_new);
            // Scaled to the view bitmap's size so that, drawn at the origin under the bitmap
            // matrix, it covers the whole image.
            riddleBitmap = Bitmap.createScaledBitmap(riddleBitmap, imageView.getBitmap().getWidth(), imageView.getBitmap().getHeight(), false);
            riddlePaint = new Paint();
            riddleThreshold = zoomLevel - 1;
        } else {
            riddleThreshold = 0;
        }
        fillRules = new BombHintLayer(pixelImage);
    }

    /**
     * Only the last area forces a redraw, so earlier cells collect in the layer's pending list and
     * the bitmap is rebuilt once. fillAt also fires any bomb on each cell, and its result does not
     * stop the fill.
     */
    public void fillAreas(List<FillArea> areas) {
        for (int i = 0; i < areas.size(); i++) {
            final FillArea area = areas.get(i);
            fillAt(area.x, area.y);
            layer.applyFill(area, i == areas.size() - 1);
        }
        EventBus.getDefault().post(new NumberFilledEvent(-1));
    }

    /**
     * Same batching as fillAreas, with one color used both as the area color and the selected
     * color.
     */
    public void fillPoints(List<Point> points, int color) {
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            fillAt(point.x, point.y);
            layer.applyFill(new FillArea(color, point.x, point.y, color),
                    i == points.size() - 1);
        }
        EventBus.getDefault().post(new NumberFilledEvent(-1));
    }

    /**
     * After release, draw no longer paints the cover and shouldShowRiddle returns false.
     */
    public void releaseRiddle() {
        if (riddleMode) {
            riddleMode = false;
            if (riddleBitmap != null) {
                riddleBitmap.recycle();
                riddleBitmap = null;
            }
        }
    }

    /**
     * Changes which cells are dimmed as targets and which labels are drawn bold.
     */
    public void setSelectedNumber(int number) {
        layer.loadNumber(number);
        numberDrawer.setHighlightNumber(number);
    }

    /**
     * Marks the cell as holding a bomb for fillAt and handleTap to consume.
     */
    public void resetAt(int x, int y) {
        fillRules.addCell(x, y);
    }

    /**
     * Removes the bomb before firing, so it cannot fire twice. EnergyBombEvent 1 is posted now and
     * EnergyBombEvent 2 from the callback handed to fillBomb. Returns false and does nothing when
     * the cell has no bomb.
     */
    public boolean fillAt(int x, int y) {
        if (fillRules.containsCell(x, y)) {
            fillRules.removeCell(x, y);
            EventBus.getDefault().post(new EnergyBombEvent(1, x, y));
            imageView.fillBomb(x, y, new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new EnergyBombEvent(2, x, y));
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns true if fill rules exist at the given cell.
     */
    public boolean canFillAt(int x, int y) {
        return fillRules.containsCell(x, y);
    }


    /**
     * Returns a Point for the cell nearest to the canvas center with matching number
     * that isn't filled correctly yet, and keeps it as the target point.
     */
    public Point findNearestPoint(int number) {
        // One FillArea is reused as the lookup key, carrying only the position set by set(x, y).
        FillArea area = new FillArea();
        List<FillArea> areas = layer.getFilledAreas();
        double closestDist = -1;
        Point result = null;
        double centerX = pixelImage.getWidth() / 2f;
        double centerY = pixelImage.getHeight() / 2f;
        for (int y = 0; y < pixelImage.getHeight(); y++) {
            for (int x = 0; x < pixelImage.getWidth(); x++) {
                int num = pixelImage.getNumberByPosition(x, y);
                if (num == number) {
                    int index = areas.indexOf(area.set(x, y));
                    if (index < 0 || !areas.get(index).isRightColor()) {
                        // Squared distance in cell units; e.g. on a 10x10 image the center is
                        // (5,5) and cell (4,6) scores 1+1=2. The strict comparison keeps the first
                        // cell in row-major order on ties.
                        double dist = Math.pow(Math.abs(x - centerX), 2) + Math.pow(Math.abs(y - centerY), 2);
                        if (closestDist < 0 || dist < closestDist) {
                            closestDist = dist;
                            result = new Point(area.x, area.y);
                        }
                    }
                }
            }
        }
        // Null when every matching cell is already right; later scanLine calls then return null.
        return targetPoint = result;
    }

    /**
     * Returns the first cell with matching number that hasn't been filled correctly yet.
     */
    public Point findFirstPoint(int number) {
        FillArea area = new FillArea();
        List<FillArea> areas = layer.getFilledAreas();
        for (int y = 0; y < pixelImage.getHeight(); y++) {
            for (int x = 0; x < pixelImage.getWidth(); x++) {
                int num = pixelImage.getNumberByPosition(x, y);
                if (num == number) {
                    int index = areas.indexOf(area.set(x, y));
                    if (index < 0 || !areas.get(index).isRightColor()) {
                        return new Point(area.x, area.y);
                    }
                }
            }
        }
        // Null when the number does not occur or every cell with it is already right.
        return null;
    }

    /**
     * Scans a line in a given direction and returns the segment of consecutive
     * same-number cells around the target point.
     */
    public List<Point> scanLine(boolean xInc, boolean yInc, boolean slope, int number) {
        // Without a target point there is nothing to scan.
        if (targetPoint == null) return null;
        int x = targetPoint.x;
        int y = targetPoint.y;
        List<Point> points = new ArrayList<>();
        Point begin = new Point(x, y);
        Point last = new Point(x, y);
        int a = 0;
        int b = 0;
        // Each walk checks at most four cells including the target, so a segment spans at most
        // seven cells.
        int count = 4;
        // The first walk lets x fall by i when xInc is set, and lets y fall by i when yInc and
        // slope are set or rise when only yInc is set. It keeps the farthest matching cell in
        // last; e.g. from (5,5) horizontally, if (4,5) and (3,5) match but (2,5) does not, last
        // ends at (3,5).
        for (int i = 0; i < count; i++) {
            a = xInc ? (x - i) : x;
            if (slope) {
                b = yInc ? (y - i) : y;
            } else {
                b = yInc ? (y + i) : y;
            }
            // The walk ends at the first cell that fails this bounds check or carries another
            // number.
            if (a > 0 && b > 0 && a < pixelImage.getWidth() && b < pixelImage.getHeight()) {
                int targetNum = pixelImage.getNumberByPosition(a, b);
                if (targetNum != number) {
                    break;
                } else {
                    last.x = a;
                    last.y = b;
                }
            } else {
                break;
            }
        }
        // The second walk mirrors the first, so begin holds the farthest match on the opposite
        // side.
        for (int i = 0; i < count; i++) {
            a = xInc ? (x + i) : x;
            if (slope) {
                b = yInc ? (y + i) : y;
            } else {
                b = yInc ? (y - i) : y;
            }
            if (a > 0 && b > 0 && a < pixelImage.getWidth() && b < pixelImage.getHeight()) {
                int targetNum = pixelImage.getNumberByPosition(a, b);
                if (targetNum != number) {
                    break;
                } else {
                    begin.x = a;
                    begin.y = b;
                }
            } else {
                break;
            }
        }

        // Index 0 is the end reached by falling x, or falling y for the vertical scan, and index 1
        // the other end; both stay at the target when no neighbor matches.
        points.add(last);
        points.add(begin);
        return points;
    }

    /**
     * Finds the longest guideline segment (horizontal, vertical, or diagonal)
     * through the target point for highlight rendering. Converts cell coords to screen pixels.
     */
    public List<Point> buildHighlight() {
        // Reads targetPoint without a null check, so findNearestPoint must have found a cell;
        // matrixValues must come from a previous draw.
        int targetNum = pixelImage.getNumberByPosition(targetPoint.x, targetPoint.y);
        // The candidates are horizontal, vertical, main diagonal and anti-diagonal. Spans are
        // measured along x except for the vertical line, which uses y, and a later direction wins
        // only if it is strictly longer.
        List<Point> resultLine = scanLine(true, false, true, targetNum);
        int maxLoc = resultLine.get(1).x - resultLine.get(0).x;
        List<Point> tmpLine = scanLine(false, true, true, targetNum);
        int tmpLoc = tmpLine.get(1).y - tmpLine.get(0).y;
        if (tmpLoc > maxLoc) {
            maxLoc = tmpLoc;
            resultLine = tmpLine;
        }
        tmpLine = scanLine(true, true, true, targetNum);
        tmpLoc = tmpLine.get(1).x - tmpLine.get(0).x;
        if (tmpLoc > maxLoc) {
            maxLoc = tmpLoc;
            resultLine = tmpLine;
        }
        tmpLine = scanLine(true, true, false, targetNum);
        tmpLoc = tmpLine.get(1).x - tmpLine.get(0).x;
        if (tmpLoc > maxLoc) {
            resultLine = tmpLine;
        }
        // Each end is mapped to the screen center of its cell as translation + (cell * side + side
        // / 2) * scale; e.g. side 10, scale 2, translation 30 and cell 3 give 30 + 35 * 2 = 100.
        int width = imageView.getPixelImage().getBackgroundSideLength();
        float scaleX = matrixValues[0];
        float scaleY = matrixValues[4];

        // The points from scanLine are overwritten in place, so the returned list holds screen
        // pixels, not cells.
        resultLine.get(0).x = (int) (matrixValues[2] + (resultLine.get(0).x * width + width / 2f) * scaleX);
        resultLine.get(0).y = (int) (matrixValues[5] + (resultLine.get(0).y * width + width / 2f) * scaleY);

        resultLine.get(1).x = (int) (matrixValues[2] + (resultLine.get(1).x * width + width / 2f) * scaleX);
        resultLine.get(1).y = (int) (matrixValues[5] + (resultLine.get(1).y * width + width / 2f) * scaleY);
        return resultLine;
    }

    /**
     * Uses the zoom of the last draw; before any draw lastScale is 0, so in riddle mode the cover
     * counts as shown whenever riddleThreshold is positive.
     */
    public boolean shouldShowRiddle() {
        if (!riddleMode) {
            return false;
        } else {
            return lastScale < riddleThreshold;
        }
    }

    /**
     * Later layers paint over earlier ones, so labels sit under the fill layer and the riddle
     * cover goes on top. FillLayer.drawLayer changes and restores the scale entries of the shared
     * matrixValues in place.
     */
    public void draw(Canvas canvas, Bitmap realBitmap, Matrix bitmapMatrix, Paint paint, Rect clipRect) {
        bitmapMatrix.getValues(matrixValues);
        float scale = matrixValues[0];
        float dx = matrixValues[2];
        float dy = matrixValues[5];
        numberDrawer.drawNumbers(canvas, scale, dx, dy, clipRect);
        layer.drawLayer(canvas, bitmapMatrix, matrixValues, paint, clipRect);
        fillRules.draw(canvas, scale, matrixValues[2], matrixValues[5], clipRect);
        overlay.drawAnimations(canvas, bitmapMatrix);
        if (riddleMode) {
            // The cover is drawn in image coordinates under the bitmap matrix.
            canvas.setMatrix(bitmapMatrix);
            if (scale < riddleThreshold) {
                riddlePaint.setAlpha(255);
                canvas.drawBitmap(riddleBitmap, 0.0f, 0.0f, riddlePaint);
            } else if (scale < riddleThreshold + 1) {
                // Fades out over one zoom unit above the threshold; e.g. threshold 3 and scale
                // 3.25 give alpha 255 * 0.75, about 191.
                riddlePaint.setAlpha((int) (255 * (riddleThreshold + 1 - scale)));
                canvas.drawBitmap(riddleBitmap, 0.0f, 0.0f, riddlePaint);
            }
        }
        lastScale = scale;
    }

    /**
     * Main entry point for all tap-to-fill interactions.
     * <p>
     * Converts a touch point in image coordinates to a grid cell, applies color-aware blur matching,
     * checks fill rules, and initiates fill animations.
     *
     * <b>Return values:</b>
     * <ul>
     *   <li>8: Bomb cell hit, bomb fill started</li>
     *   <li>-1: Taps not accepted by the view, or cell outside the image or empty</li>
     *   <li>-2: Touch too far from the cell to count</li>
     *   <li>-3: Cell already filled with the right color</li>
     *   <li>1: Unfilled cell filled with the right color</li>
     *   <li>2: Unfilled cell filled with a wrong color</li>
     *   <li>3: Wrong fill cleared by tapping it again with the same color (click count 1)</li>
     *   <li>4: Wrong fill replaced with the right color</li>
     *   <li>5: Wrong fill replaced with another wrong color (click count 1)</li>
     *   <li>6: Wrong fill tapped again with the same color</li>
     *   <li>7: Wrong fill replaced with a different wrong color</li>
     * </ul>
     */
    public int handleTap(PointF point, int selectedColor, boolean longPress, int clickCount) {
        if (imageView.isLayerCompleted()) {
            return -1;
        }
        float touchX = point.x;
        float touchY = point.y;
        int cellSize = pixelImage.getBackgroundSideLength();
        // The point is in image pixels, and truncating division yields the cell; e.g. cellSize 10
        // and touch (37.5, 12) give cell (3,1), with in-cell fractions 0.75 and 0.2 used below.
        int cellX = (int) (touchX / cellSize);
        int cellY = (int) (touchY / cellSize);
        if (cellX < 0 || cellY < 0 || pixelImage.isEmpty(cellX, cellY)) {
            return -1;
        }
        int colorInArea = pixelImage.getFinalColor_c(selectedColor, cellX, cellY);
        FillArea targetArea = new FillArea(colorInArea, cellX, cellY, selectedColor);
        // A bomb cell takes precedence over any color check: it is consumed as in fillAt and
        // returns 8 without touching the layer.
        if (fillRules.containsCell(cellX, cellY)) {
            fillRules.removeCell(cellX, cellY);
            EventBus.getDefault().post(new EnergyBombEvent(1, cellX, cellY));
            imageView.fillBomb(targetArea.x, targetArea.y, new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new EnergyBombEvent(2, cellX, cellY));
                }
            });
            return 8;
        }
        boolean isRight = targetArea.isRightColor();
        boolean shouldFill = true;
        // With a single click a wrong color is not final. The image may pick a replacement area
        // from the touch's position inside the cell, the current number and the existing fills;
        // null rejects the tap as -2 and counts a mistake.
        if (clickCount == 1) {
            if (!isRight) {
                float percentX = (float) (touchX / cellSize - cellX);
                float percentY = (float) (touchY / cellSize - cellY);
                targetArea = pixelImage.getBiggerBlurFilArea(targetArea, cellX, cellY, percentX, percentY, imageView.getCurNumber(), selectedColor, layer.getFilledAreas());
                if (targetArea == null) {
                    mistakeCount++;
                    return -2;// 误差太大不涂色
                } else {
                    isRight = targetArea.isRightColor();
                }
            }
        } else {
            // Otherwise, right after a right fill, a wrong tap must land in the middle 0.3..0.7
            // band of the cell on both axes; e.g. a fraction of 0.75 is rejected as -2.
            if (lastArea != null && lastArea.isRightColor() && !isRight) {
                float percentX = (float) (touchX / cellSize - cellX);
                float percentY = (float) (touchY / cellSize - cellY);
                if (percentX < 0.3f || percentX > 0.7f || percentY < 0.3f || percentY > 0.7f) {
                    mistakeCount++;
                    return -2;// 误差太大不涂色
                }
            }
        }
        List<FillArea> filledAreas = layer.getFilledAreas();
        // targetArea may now be a cell other than the tapped one, so the existing entry is looked
        // up for it.
        int areaIndex = filledAreas.indexOf(targetArea);
        int resultType;
        if (areaIndex < 0) {
            resultType = isRight ? 1 : 2;
        } else {
            FillArea existingArea = filledAreas.get(areaIndex);
            if (existingArea.isRightColor()) {
                resultType = -3;
                shouldFill = false;
            } else if (clickCount == 1 && existingArea.color == targetArea.color) {
                resultType = 3;
                targetArea.color = 0;
            } else {
                if (isRight) {
                    resultType = 4;
                } else {
                    if (clickCount == 1) {
                        resultType = 5;
                    } else {
                        if (existingArea.color == targetArea.color) {
                            resultType = 6;
                        } else {
                            resultType = 7;
                        }
                    }
                }
            }
        }
        // Recorded even for -3, so the next precision check sees this tap's area.
        lastArea = targetArea;
        if (shouldFill) {
            // The animation runs for a long press or when the feedback flag is on.
            if (longPress || BitColorABTestManager.getInstance().longPressFeedback()) {
                overlay.startFillAnimation(targetArea, clickCount);
            }

            // A pending auto-fill is one-shot and only spent on a right fill; that cell then goes
            // to fillBomb instead of applyFill.
            if (autoFillNext && isRight) {
                int finalCellX = targetArea.x;
                int finalCellY = targetArea.y;
                autoFillNext = false;
                EventBus.getDefault().post(new EnergyBombEvent(1, finalCellX, finalCellY));
                imageView.fillBomb(targetArea.x, targetArea.y, new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new EnergyBombEvent(2, finalCellX, finalCellY));
                    }
                });
            } else {
                // Colored images force an immediate rebuild so the colored picture is masked onto
                // the cell at once, instead of the cell showing as a plain pending square.
                layer.applyFill(targetArea, pixelImage.isColored());
            }
            try {
                imageView.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.logClick(targetArea.isRightColor());
        }
        // Counted together with the -2 rejections above; results -3, 1, 3, 4, 6 and 8 add no
        // mistake.
        if (resultType == 2 || resultType == 5 || resultType == 7) {
            mistakeCount++;
        }
        return resultType;
    }

    public void releaseOverlay() {
        if (overlay != null) {
            overlay.loadEffect();
        }
    }

    /**
     * Picks the zoom at which labels appear and the fade starts, from the image width in cells: 90
     * or more adds 1.6, 70..89 adds 1.3, 60..69 adds 1.0, smaller adds 0.5; e.g. scaleOff 2 and
     * width 80 give 3.3. The layer and the number drawer get the same value, so labels appear just
     * as the initial image begins to fade.
     */
    public void updateLayout(float scaleOff) {
        if (pixelImage.getWidth() >= 90) {
            zoomLevel = scaleOff + 1.6f;
        } else if (pixelImage.getWidth() >= 70) {
            zoomLevel = scaleOff + 1.3f;
        } else if (pixelImage.getWidth() >= 60) {
            zoomLevel = scaleOff + 1.0f;
        } else {
            zoomLevel = scaleOff + 0.5f;
        }
        // The first call creates the layer and drawer; later calls only move their thresholds and
        // keep their fill state.
        if (layer == null) {
            layer = new FillLayer(pixelImage, zoomLevel, imageView);
        } else {
            layer.setScale(zoomLevel);
        }

        if (numberDrawer == null) {
            numberDrawer = new NumberLabelDrawer(pixelImage, zoomLevel);
        } else {
            numberDrawer.setMinScale(zoomLevel);
        }
    }

    /**
     * Returns the stored entry itself, not the key built from x and y; null when the cell has not
     * been filled.
     */
    public FillArea findArea(int x, int y) {
        FillArea targetArea = new FillArea(x, y);
        List<FillArea> filledAreas = layer.getFilledAreas();
        for (FillArea area : filledAreas) {
            if (area.equals(targetArea)) {
                return area;
            }
        }
        return null;
    }

    /**
     * Live list shared with the layer.
     */
    public List<FillArea> getAreas() {
        return layer.getFilledAreas();
    }

    public FillLayer getLayer() {
        return layer;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Counts -2 rejections and results 2, 5 and 7.
     */
    public int getMistakeCount() {
        return mistakeCount;
    }

    /**
     * Arms a one-shot bomb fill for the next right-color tap.
     */
    public void enableAutoFill() {
        this.autoFillNext = true;
    }

    /**
     * Changes what the next tap that is not a single click is checked against.
     */
    public void setLastArea(FillArea lastArea) {
        this.lastArea = lastArea;
    }
}
