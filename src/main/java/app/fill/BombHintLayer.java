/*
 * Keeps a list of grid cells that should show a bomb icon and draws the icon centred on each of
 * them, sized to one cell and then scaled and offset by the caller's view transform. Cells are
 * stored as flat x, y pairs in one int array that addCell, removeCell and containsCell replace or
 * scan. The constructor decodes the bitmap once and fixes the cell side length from the image, so
 * draw only does arithmetic.
 */
package app.fill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class BombHintLayer {
    // 保存要显示炸弹提示的格子 [x, y, x, y, ...]
    private int[] highlightedCells = new int[0];

    private final Bitmap bombBitmap;
    private final Rect bombSrcRect;
    private final int sideLength;
    private final Paint paint;
    private final float scale;

    public BombHintLayer(PixelImage image) {
        // 加载炸弹 drawable 资源
        bombBitmap = BitmapFactory.decodeResource(App.application.getResources(), R.drawable.ic_energy_bomb);
        bombSrcRect = new Rect(0, 0, bombBitmap.getWidth(), bombBitmap.getHeight());
        // Factor that shrinks the bitmap to one cell width; for example a side length of 20 and a
        // bitmap 80 px wide gives 0.25.
        scale = image.getBackgroundSideLength() / (float) bombBitmap.getWidth();
        sideLength = image.getBackgroundSideLength();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    // 添加要显示炸弹提示的格子
    public void addCell(int x, int y) {
        // Each add allocates an array two ints longer and copies the old one. Duplicates are not
        // checked, so a cell added twice is drawn twice and needs two removeCell calls.
        int[] newArray = new int[highlightedCells.length + 2];
        if (highlightedCells.length > 0) {
            System.arraycopy(highlightedCells, 0, newArray, 0, highlightedCells.length);
        }
        newArray[newArray.length - 2] = x;
        newArray[newArray.length - 1] = y;
        highlightedCells = newArray;
    }

    // 是否包含该格子
    public boolean containsCell(int x, int y) {
        for (int i = 0; i < highlightedCells.length; i += 2) {
            if (highlightedCells[i] == x && highlightedCells[i + 1] == y) {
                return true;
            }
        }
        return false;
    }

    // 绘制所有炸弹提示
    public void draw(Canvas canvas, float scale, float x, float y, Rect cacheRect) {
        if (highlightedCells.length > 0) {
            int length = sideLength;
            // On-screen icon size is bitmap size × view scale × cell factor; for example 80 × 3 ×
            // 0.25 = 60, which is one 20-unit cell at zoom 3.
            float bombW = bombBitmap.getWidth() * scale * this.scale;
            float bombH = bombBitmap.getHeight() * scale * this.scale;
            for (int i = 0; i < highlightedCells.length; i += 2) {
                int drawX = highlightedCells[i] * length;
                int drawY = highlightedCells[i + 1] * length;
                // Centres the icon on the cell: cell (2, 1) with length 20 has centre (50, 30); at
                // scale 3 that is (150, 90) plus the offset, so a 60-wide icon spans 120 to 180
                // before x is added.
                destRect.set((drawX + length / 2f) * scale - bombW / 2f + x, (drawY + length / 2f) * scale - bombH / 2f + y,
                        (drawX + length / 2f) * scale + bombW / 2f + x, (drawY + length / 2f) * scale + bombH / 2f + y);
                canvas.drawBitmap(bombBitmap, bombSrcRect, destRect, paint);
            }
        }
    }

    /**
     * One rectangle is reused for every cell on every draw call instead of allocating one per
     * bitmap.
     */
    private final RectF destRect = new RectF();

    // 移除单个格子
    public void removeCell(int x, int y) {
        if (highlightedCells.length == 0) return;
        // This pre-check means a match is known to exist before the shorter array is built.
        if (!containsCell(x, y)) return;

        int newLength = highlightedCells.length - 2;
        int[] newArray = new int[newLength];
        boolean found = false;

        for (int i = 0; i < highlightedCells.length; i += 2) {
            if (!found && highlightedCells[i] == x && highlightedCells[i + 1] == y) {
                found = true;
                continue;
            }

            // Once the match is skipped, later pairs move back two slots; removing (3, 4) from [1,
            // 2, 3, 4, 5, 6] copies 5, 6 into slots 2 and 3, giving [1, 2, 5, 6].
            if (found) {
                newArray[i - 2] = highlightedCells[i];
                newArray[i - 1] = highlightedCells[i + 1];
            } else {
                newArray[i] = highlightedCells[i];
                newArray[i + 1] = highlightedCells[i + 1];
            }
        }

        if (found) {
            highlightedCells = newArray;
        }
    }
}
