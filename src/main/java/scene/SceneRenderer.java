/*
 * Renders a theme onto a mutable ARGB_8888 copy of its background bitmap, leaving the original
 * untouched. Each element bitmap is drawn at its x and y in list order, so later elements cover
 * earlier ones.
 */
package scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import model.LoadedElement;
import model.LoadedTheme;

public class SceneRenderer {

    public static Bitmap renderScene(LoadedTheme theme) {
        Bitmap bitmap = theme.background.bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        // Bitmap filtering is disabled, so pixels are drawn without smoothing.
        paint.setFilterBitmap(false);
        Canvas canvas = new Canvas(bitmap);

        for (LoadedElement element : theme.elements) {
            canvas.drawBitmap(element.bitmap, element.x, element.y, paint);
        }
        return bitmap;
    }
}
