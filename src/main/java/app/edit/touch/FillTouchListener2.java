/*
 * Handles fill taps that cost nothing. A tap on a cell whose number differs from the view's
 * current number is passed to the controller's handleTap with the current color. A tap on a
 * matching cell flood-fills every connected cell of that number with the cell's color. The search
 * uses the same eight-direction region growth as the bucket listener, runs on a background thread
 * and is applied on the UI thread, where busy is cleared.
 */
package app.edit.touch;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import app.fill.PixelFillController;

import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.edit.widget.EditImageView;

import java.util.ArrayList;
import java.util.List;

public class FillTouchListener2 implements View.OnTouchListener {
    private EditImageView imageView;
    private PixelFillController controller;
    private PixelImage pixelImage;
    private List<Point> region;
    private boolean busy;
    private int cellSize;
    private final int[][] directions = new int[][]{
            {-1, 0}, {1, 0}, {0, -1}, {0, 1}, // horizontal and vertical neighbours
            {-1, -1}, {1, -1}, {-1, 1}, {1, 1} // diagonal neighbours
    };

    public FillTouchListener2(EditImageView view, PixelFillController controller, PixelImage pixelImage) {
        this.imageView = view;
        this.controller = controller;
        this.pixelImage = pixelImage;
        region = new ArrayList<>();
        cellSize = this.pixelImage.getBackgroundSideLength();
    }

    private void collectNeighbors(int index) {
        Point pos = region.get(index);
        int currentNumber = pixelImage.getNumberByPosition(pos.x, pos.y);
        for (int[] direction : directions) {
            int nextNumber = pixelImage.getNumberByPosition(pos.x + direction[0], pos.y + direction[1]);
            if (nextNumber != 0 && nextNumber == currentNumber) {
                Point nextPos = new Point(pos.x + direction[0], pos.y + direction[1]);
                if (!region.contains(nextPos)) {
                    region.add(nextPos);
                }
            }
        }
    }

    private void floodFill(int col, int row) {
        clearRegion();
        region.add(new Point(col, row));
        for (int i = 0; i < region.size(); i++) {
            collectNeighbors(i);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (busy) {
            return false;
        }
        PointF p = imageView.mapToImagePoint(ev.getX(), ev.getY());
        if (p == null) {
            return false;
        }
        int col = (int) (p.x / cellSize);
        int row = (int) (p.y / cellSize);

        if (pixelImage.isEmpty(col, row)) {
            return false;
        }

        // For a mismatched number, handleTap receives the tapped image point rather than a cell
        // index, and the touch ends there.
        if (imageView.getCurNumber() != pixelImage.getNumberByPosition(col, row) && controller != null) {
            controller.handleTap(p, imageView.getCurColor(), true, 1);
            return false;
        }

        int newColor = pixelImage.getColorByPosition(col, row);
        FillArea area = controller.findArea(col, row);
        // Areas already showing this color are skipped, so busy is never set for a fill that would
        // change nothing.
        if (area != null && area.colorWithoutAlpha == newColor) {
            return false;
        }

        // Set before the thread starts and cleared only in applyFill, so a second tap cannot
        // restart the search on the shared list while one is running.
        busy = true;
        new Thread() {
            private void applyFill(int newColor) {
                controller.fillPoints(region, newColor);
                busy = false;
                clearRegion();
            }

            @Override
            public void run() {
                floodFill(col, row);
                imageView.post(() -> applyFill(newColor));
            }
        }.start();

        return false;
    }

    public void clearRegion() {
        region.clear();
    }
}
