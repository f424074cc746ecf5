/*
 * Finds the scene element at or near the centre of the visible area, finds an opaque point inside
 * an element's bitmap, and loads a looping Lottie guide animation. findObjectNearCenter first
 * tests the exact centre and then probes diagonal points moving outward, using findObjectAt for
 * each probe. findObjectAt scans elements from last to first, so the element drawn on top wins.
 */
package scene;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.sandbox.App;
import com.minovex.sandbox.ui.scene.SceneView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;

import model.LoadedElement;

import java.util.List;

public class SceneHitTester {

    /**
     * Skips hidden elements and those whose pixelImage reports isFullFill, and returns null when
     * no remaining element contains the point.
     */
    @Nullable
    private static LoadedElement findObjectAt(int x, int y, final List<LoadedElement> objs,
        int size) {
        for (int i = size - 1; i >= 0; i--) {
            LoadedElement obj = objs.get(i);
            if (obj.hidden) {
                continue;
            }
            if (obj.pixelImage.isFullFill()) {
                continue;
            }
            int right = obj.x + obj.width;
            int bottom = obj.y + obj.height;
            // The bounds are strict, so edges miss: for an element with x=10 and width=20, x
            // values of 10 and 30 miss, while 11 through 29 hit.
            if (x > obj.x && x < right && y > obj.y && y < bottom) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Returns null when neither the centre nor any probed point lies inside an eligible element.
     */
    @Nullable
    public static LoadedElement findObjectNearCenter(@NonNull SceneView sceneView) {
        final List<LoadedElement> objs = sceneView.sceneObj.elements;
        int size = objs.size();
        final RectF visibleRect = sceneView.getVisibleSceneObjRect();
        int left = (int) visibleRect.left;
        int top = (int) visibleRect.top;
        int right = (int) visibleRect.right;
        int bottom = (int) visibleRect.bottom;

        int centerX = (left + right) / 2;
        int centerY = (top + bottom) / 2;

        // 找到中心后，一圈一圈带组环绕找区域，找到就算找到
        LoadedElement foundObject = findObjectAt(centerX, centerY, objs, size);
        if (foundObject != null) {
            return foundObject;
        }

        int halfRight = (int) (visibleRect.width() / 2);
        int halfBottom = (int) (visibleRect.height() / 2);

        // i and j step together, so each round probes only the four diagonal corners at that
        // offset. With halfRight 3 and halfBottom 5, offsets 1 and 2 are probed, then i reaches 3
        // and the loop ends.
        for (int i = 1, j = 1; i < halfRight && j < halfBottom; ) {
            int l = centerX - i;
            int t = centerY - j;
            foundObject = findObjectAt(l, t, objs, size);
            if (foundObject != null) {
                return foundObject;
            }
            l = centerX - i;
            int b = centerY + j;
            foundObject = findObjectAt(l, b, objs, size);
            if (foundObject != null) {
                return foundObject;
            }
            int r = centerX + i;
            foundObject = findObjectAt(r, b, objs, size);
            if (foundObject != null) {
                return foundObject;
            }
            foundObject = findObjectAt(r, t, objs, size);
            if (foundObject != null) {
                return foundObject;
            }
            i++;
            // Clamping to the half extent makes the loop condition fail once either limit is
            // reached.
            i = Math.min(halfRight, i);
            j++;
            j = Math.min(halfBottom, j);
        }
        return null;
    }

    /**
     * Reads every pixel of the element bitmap, then alternately tests one row below and one row
     * above the middle of the centre column, moving outward. It returns the first fully opaque
     * pixel in scene coordinates by adding obj.x and obj.y, or null if none is found. The middle
     * pixel itself is never tested.
     */
    public static Point findCenterPoint(LoadedElement obj) {
        Bitmap bitmap = obj.bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] colors = new int[width * height];
        bitmap.getPixels(colors, 0, width, 0, 0, width, height);
        int halfW = width / 2;
        int halfH = height / 2;
        // Walks up and down the middle column looking for a fully opaque pixel
        for (int i = 1; i <= halfH; i++) {
            int downIndex = (halfH + i) * width + halfW;
            // The row check comes before the array read and skips the out-of-range row: for height
            // 10, halfH is 5 and i=5 would reach row 10.
            if (halfH + i < height && (colors[downIndex] & 0xFF000000) == 0xFF000000) {
                return new Point(halfW + obj.x, halfH + i + obj.y);
            }

            int upIndex = (halfH - i) * width + halfW;
            if ((colors[upIndex] & 0xFF000000) == 0xFF000000) {
                return new Point(halfW + obj.x, halfH - i + obj.y);
            }
        }
        return null;
    }


    /**
     * Loads the composition synchronously from assets and returns null if loading produced an
     * exception. Otherwise the drawable takes its images from the matching folder and repeats
     * indefinitely.
     */
    public static LottieDrawable createGuideAnimation() {
        LottieResult<LottieComposition> result = LottieCompositionFactory
            .fromAssetSync(App.application, "lot/scene_guide2/data.json");
        if (result.getException() != null) {
            result.getException().printStackTrace();
            return null;
        }
        LottieDrawable lotAnimationView = new LottieDrawable();
        lotAnimationView.setImagesAssetsFolder("lot/scene_guide2/images");
        lotAnimationView.setComposition(result.getValue());
        lotAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        return lotAnimationView;
    }
}
