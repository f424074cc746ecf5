/*
 * Loads the app's name string from the generated R class, which shows that the app's resources are
 * merged into the test build.
 */
package sandbox.pixel.number.coloring.book.page.art.free;

import static org.junit.Assert.assertEquals;

import android.content.Context;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application replaces the app's own, so none of the app's start-up code runs for this
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void theAppsResourcesLoadThroughTheGeneratedR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Pixel Color by Number", context.getString(R.string.app_name));
    }
}
