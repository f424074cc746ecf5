/*
 * Starts the app through Driver with a GameServerStub running for each test, opens the library's
 * pack category and checks the single pack cell. It then taps that cell, rebuilds FullActivity
 * from the Intent that was started and checks its level list.
 */
package app.alravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.local.PixelLevelInfo;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The library's pack page lists the shipped pack; a tap on it shows its levels, the last one locked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelFragmentTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own stub, started in
     * setUp and stopped in tearDown.
     */
    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLibrarysPackPageListsTheShippedPackAndATapShowsItsLevelsWithTheLastLocked() throws Exception {
        // the program's start: the splash, the main screen, its library tab, the pack category
        MainActivity main = Driver.startMain().get();
        Driver.tapTab(main, 0);
        RecyclerView packs = Driver.tapCategory(main, "Packs");
        // the pack branch lists the content's pack as one cell: its name, progress and cover level
        assertEquals(1, packs.getChildCount());
        View cell = packs.getChildAt(0);
        // Cells keep their model as a view tag under R.id.pixel_image, which lets the test read
        // the pack object directly.
        PixelPack pack = (PixelPack) cell.getTag(R.id.pixel_image);
        assertEquals("pack_garden", pack.id);
        assertEquals("Garden", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("0/3", ((TextView) cell.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("pack_garden_tree", pack.getCoverLevel().pixelImage.getId());

        cell.performClick();
        // The tap only yields an Intent; the test reads it back and builds the activity from it
        // below.
        Intent opened = Driver.nextStarted(FullActivity.class);
        assertEquals("pack", opened.getStringExtra("fragment_tag"));
        assertEquals("pack_garden", opened.getStringExtra("pixel_image"));

        // setup takes the activity through create, start, resume and visible, so its fragment and
        // views exist before the checks.
        FullActivity full = Robolectric.buildActivity(FullActivity.class, opened).setup().get();
        Driver.idle(500);
        assertTrue(full.getSupportFragmentManager().findFragmentById(R.id.root_framelayout) instanceof LevelFragment);
        assertEquals("Garden", ((TextView) full.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView levels = full.findViewById(R.id.recyclerView);
        // getChildCount counts only laid-out rows, so all three levels must fit on screen for this
        // to hold.
        assertEquals(3, levels.getChildCount());
        assertEquals("pack_garden_tree", ((PixelLevelInfo) levels.getChildAt(0).getTag(R.id.pixel_image)).pixelImage.getId());
        // the last level stays locked until the others are finished
        TextView lockedText = levels.getChildAt(2).findViewById(R.id.tv_desc);
        // Row index 2 is the last of the three; its description holds the complete_all_artwork
        // string.
        assertEquals(full.getString(R.string.complete_all_artwork), lockedText.getText().toString());
    }
}
