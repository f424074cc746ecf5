/*
 * Tests SceneHitTester's two lookups on a SceneView built from a 100x100 scene shown 1:1.
 * findObjectNearCenter picks the element under the view's centre (50,50), passing over hidden and
 * finished ones. If none is there, it probes outwards along the diagonals. findCenterPoint walks
 * an element bitmap's middle column, outwards from the centre pixel, to the nearest fully opaque
 * pixel. It returns that pixel in scene coordinates.
 */
package scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.scene.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import model.LoadedElement;
import model.LoadedTheme;

/** Which element the guide points at: the one nearest the middle of the visible scene. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneHitTesterTest {

    /**
     * A square element of side size at (x,y). It gets a fresh PixelImage, so it starts neither
     * hidden nor finished.
     */
    private static LoadedElement element(String id, int x, int y, int size) {
        LoadedElement e = new LoadedElement();
        e.id = id;
        e.x = x;
        e.y = y;
        e.width = size;
        e.height = size;
        e.pixelImage = new PixelImage();
        return e;
    }

    /** A 100x100 scene shown 1:1 in a 100x100 view, so its centre is (50,50). */
    private static SceneView sceneWith(LoadedElement... elements) {
        LoadedTheme theme = new LoadedTheme();
        theme.width = 100;
        theme.height = 100;
        theme.elements = new ArrayList<>(Arrays.asList(elements));
        SceneView view = new SceneView(RuntimeEnvironment.getApplication(), null);
        // The view is laid out to 100x100 before the scene is set, so view and scene coordinates
        // match.
        view.layout(0, 0, 100, 100);
        view.setSceneObj(theme);
        view.setImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        return view;
    }

    @Test
    public void theTopmostOpenElementAtTheCentreWinsOtherwiseTheNearestDiagonalProbe() {
        // below spans 40..60 and above spans 45..55: both contain (50,50), and above, later in the
        // list, is the one returned.
        LoadedElement below = element("below", 40, 40, 20);
        LoadedElement above = element("above", 45, 45, 10);
        assertSame(above, SceneHitTester.findObjectNearCenter(sceneWith(below, above)));

        // hidden and finished elements are passed over
        above.hidden = true;
        assertSame(below, SceneHitTester.findObjectNearCenter(sceneWith(below, above)));
        below.pixelImage.setFullFill(true);
        assertNull(SceneHitTester.findObjectNearCenter(sceneWith(below, above)));

        // an element whose border runs through the centre is not hit there; the probes walk the
        // diagonals outwards until one lands inside it
        LoadedElement corner = element("corner", 50, 50, 20);
        assertSame(corner, SceneHitTester.findObjectNearCenter(sceneWith(corner)));
        // far spans x 5..15 and y 45..55. The diagonals through (50,50) cross y 45..55 only at x
        // 45..55, so no probe reaches it.
        LoadedElement far = element("far", 5, 45, 10);
        assertNull("off the diagonals nothing is found", SceneHitTester.findObjectNearCenter(sceneWith(far)));
    }

    @Test
    public void theCentrePointIsTheNearestOpaquePixelOfTheMiddleColumn() {
        // A 10x10 element placed at (30,40); returned points add this offset to the bitmap pixel.
        LoadedElement e = element("e", 30, 40, 10);
        e.bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // only the centre pixel is opaque: it is never tested
        e.bitmap.setPixel(5, 5, Color.RED);
        assertNull(SceneHitTester.findCenterPoint(e));

        // at equal distance the pixel below wins, and the point is in scene coordinates
        e.bitmap.setPixel(5, 3, Color.RED);
        e.bitmap.setPixel(5, 7, Color.RED);
        assertEquals(new Point(35, 47), SceneHitTester.findCenterPoint(e));

        // a half-transparent pixel does not count; the walk reaches the top row
        e.bitmap.eraseColor(Color.TRANSPARENT);
        // Alpha 0x80 is not fully opaque, so (5,6) is skipped. The walk goes on to (5,0), giving
        // (35,40).
        e.bitmap.setPixel(5, 6, 0x80FF0000);
        e.bitmap.setPixel(5, 0, Color.BLUE);
        assertEquals(new Point(35, 40), SceneHitTester.findCenterPoint(e));
    }
}
