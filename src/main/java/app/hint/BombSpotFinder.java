/*
 * Picks a grid cell for a bomb hint by searching outward in rectangular rings from the middle of
 * the visible part of the image. If the rings find nothing, it falls back to a column-by-column
 * scan. The view's corners are mapped to image coordinates and divided by the cell side length to
 * get the visible cell range. The first ring cell that passes image.checkPositionBombableArround
 * and that the view does not report as filled is written into result as {x, y}. Both phases share
 * one start time and give up at 2500 ms and 3500 ms respectively.
 */
package app.hint;

import android.graphics.PointF;

import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.edit.widget.EditImageView;

import app.core2.DebugConfig;

/**
 * 炸弹位置查找器
 * 在当前可见区域内自中心向外按环形搜索可引爆落点，未找到时再整体遍历回退查找。
 */
public class BombSpotFinder {

    /**
     * 自视口中心向外（按环形扩散）查找满足条件的位置。
     * 条件：checkPositionBombableArround(position) 为 true，且该位置区域未被填充。
     * 找到时将坐标写入 result 并返回 true；未找到返回 false。
     * @param activeView        视图
     * @param image             像素数据
     * @param result            输出 {x, y}
     */
    public static boolean findNearestBombable(EditImageView activeView, PixelImage image, int[] result) {
        int viewHeight = activeView.getHeight();
        int viewWidth = activeView.getWidth();
        int bgSize = image.getBackgroundSideLength();

        PointF left = activeView.mapToImagePoint(0, 0);
        PointF right = activeView.mapToImagePoint(viewWidth, viewHeight);
        // Dividing by the cell side turns image coordinates into cell indices; with side 20, an x
        // of 205 becomes cell 10.
        left.y /= bgSize;
        left.x /= bgSize;
        right.y /= bgSize;
        right.x /= bgSize;
        int startY = (int) left.y;
        int startX = (int) left.x;
        int endY = (int) right.y;
        int endX = (int) right.x;


        int centerX = (startX + endX) / 2;
        int centerY = (startY + endY) / 2;
        // These are the half spans of the visible cells: columns 10 to 20 give center 15 and
        // radius 5.
        int maxRadiusX = (endX - startX) / 2;
        int maxRadiusY = (endY - startY) / 2;

        // Once the visible radius is reached, ring growth continues up to half the view size
        // measured in view pixels.
        int maxRangeX = viewWidth / 2;
        int maxRangeY = viewHeight / 2;

        // 从中心向外扩展 螺旋扫描
        int lastX = -1, lastY = -1;
        int currentX = 0, currentY = 0;
        boolean incremental = true;
        long startTime = System.currentTimeMillis();
        boolean found = false;
        // The loop ends when both radii equal their range limits or when 2500 ms have passed,
        // whichever comes first.
        while (currentX != maxRangeX || currentY != maxRangeY) {
            if (System.currentTimeMillis() - startTime > 2500) {
                break;
            }
            // 上
            int y = centerY - currentY;
            // Top and bottom rows are scanned only when the vertical radius grew since the last
            // pass. With center (15,6) and radii capped at (5,2), the pass at (3,2) skips the rows
            // and checks only columns 12 and 18 for rows 5 to 7.
            if (lastY != currentY) {
                for (int x = centerX - currentX; x <= centerX + currentX; x++) {
                    if (image.checkPositionBombableArround(x, y) && !activeView.isAreaFilled(x, y)) {
                        result[0] = x;
                        result[1] = y;
                        found = true;
                        break;
                    }
                }
                if (found) return true;
            }

            // 下
            y = centerY + currentY;
            if (lastY != currentY) {
                for (int x = centerX - currentX; x <= centerX + currentX; x++) {
                    if (image.checkPositionBombableArround(x, y) && !activeView.isAreaFilled(x, y)) {
                        result[0] = x;
                        result[1] = y;
                        found = true;
                        break;
                    }
                }
                if (found) return true;
            }

            // 左
            int x = centerX - currentX;
            if (lastX != currentX) {
                // Side columns exclude the top and bottom rows, which the row scans already cover.
                // At radius 0 this range is empty, so the center is checked only by the row scans.
                for (y = centerY - currentY + 1; y <= centerY + currentY - 1; y++) {
                    if (image.checkPositionBombableArround(x, y) && !activeView.isAreaFilled(x, y)) {
                        result[0] = x;
                        result[1] = y;
                        found = true;
                        break;
                    }
                }
                if (found) return true;
            }

            // 右
            x = centerX + currentX;
            if (lastX != currentX) {
                for (y = centerY - currentY + 1; y <= centerY + currentY - 1; y++) {
                    if (image.checkPositionBombableArround(x, y) && !activeView.isAreaFilled(x, y)) {
                        result[0] = x;
                        result[1] = y;
                        found = true;
                        break;
                    }
                }
                if (found) return true;
            }

            lastX = currentX;
            lastY = currentY;
            // During growth each radius stops at its visible limit, and incremental switches off
            // only when both have reached theirs. For radii (3,1), the steps go (1,1), (2,1),
            // (3,1) and then switch.
            if (incremental) {
                if (currentX < maxRadiusX) {
                    currentX++;
                }
                if (currentY < maxRadiusY) {
                    currentY++;
                }
                if (currentX == maxRadiusX && currentY == maxRadiusY) {
                    incremental = false;
                }
            } else {
                // After the switch, each radius grows by one per pass until it reaches half the
                // view size.
                if (currentX < maxRangeX) {
                    currentX++;
                }
                if (currentY < maxRangeY) {
                    currentY++;
                }
            }
        }

        if (!found) {
            // The fallback uses image.isEmpty and image.isFilled instead of the ring checks,
            // walking i across columns and j down each column from 0.
            for (int i = 0; i < viewWidth && !found; i++) {
                for (int j = 0; j < viewHeight; j++) {
                    // The clock is read only when i and j are both multiples of 4, which is one
                    // cell in sixteen. The 3500 ms limit counts from the same start as the ring
                    // search.
                    if (i % 4 == 0 && j % 4 == 0 && System.currentTimeMillis() - startTime > 3500) {
                        return false;
                    }
                    if (!image.isEmpty(i, j) && !image.isFilled(i, j)) {
                        result[0] = i;
                        result[1] = j;
                        found = true;
                        break;
                    }
                }
            }
        }

        if (found) {
            return true;
        }

        // Logs through DebugConfig when neither phase found a cell.
        DebugConfig.logDebugMessage("未找到可用位置");
        return false;
    }
}
