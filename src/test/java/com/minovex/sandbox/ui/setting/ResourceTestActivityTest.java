/*
 * Robolectric test for ResourceTestActivity, run after the server stub and the splash screen have
 * started. The screen fetches the stub's test pool with one request to /test_pool, lists the three
 * pictures in its adapter, and finishes when its back button is clicked.
 */
package com.minovex.sandbox.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.model.common.pixel.PixelImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The resource test screen lists the server's test pool; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTestActivityTest {

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
        Driver.startSplash();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheTestPool() throws Exception {
        ResourceTestActivity activity = Robolectric.buildActivity(ResourceTestActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.data_list);
        // the list shows once the pictures' files are fetched or given up
        Driver.waitFor("the list shows", () -> list.getAdapter().getItemCount() >= 3);
        assertEquals(3, activity.adapter.getDisplayList().size());
        assertEquals("test_pool_1", ((PixelImage) activity.adapter.getDisplayList().get(0)).getId());
        // Exactly one request to /test_pool shows that the screen fetched the pool once and did
        // not fetch it again.
        assertEquals(1, server.requests("/test_pool").size());

        activity.findViewById(R.id.back).performClick();
        // Clicking back finishes the activity, which isFinishing reports.
        assertTrue(activity.isFinishing());
    }
}
