package app.alravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.local.LocalPackDataManager;
import com.minovex.sandbox.model.common.local.PixelAlraVikInfo;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** A pack opened the way a tap on it opens it shows its levels, the last one locked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlraVikFragmentTest {

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The pack as OfflineManager builds it from a content pack entry and hands it to LocalPackDataManager. */
    private static PixelPack publishPack() {
        PixelPack pack = JsonUtils.fromJson("{\"id\":\"pack_garden\",\"name\":{\"en\":\"Garden\"},\"imageList\":["
                + "{\"id\":\"pic_tree\",\"requiredNumber\":0},{\"id\":\"pic_flower\",\"requiredNumber\":0},"
                + "{\"id\":\"pic_sun\",\"requiredNumber\":2}]}", PixelPack.class);
        pack.levelInfoList = new ArrayList<>();
        Map<String, String> imageToPack = new HashMap<>();
        for (int i = 0; i < pack.imageList.size(); i++) {
            PixelPack.Image level = pack.imageList.get(i);
            PixelAlraVikInfo info = new PixelAlraVikInfo();
            info.pixelImage = JsonUtils.fromJson("{\"id\":\"" + level.id + "\",\"raw\":\"sandboxsvc/" + level.id
                    + ".png\",\"isFree\":true,\"paintType\":3,\"width\":16,\"height\":16}", PixelImage.class);
            info.pixelImage.setPositionInGroup(i);
            info.requiredCount = level.requiredNumber;
            pack.levelInfoList.add(info);
            imageToPack.put(level.id, pack.id);
        }
        pack.calculateLevelState();
        pack.generateName("en");
        LocalPackDataManager.getInstance().setData(Collections.singletonMap(pack.id, pack), imageToPack,
                new ArrayList<>(), new HashSet<>());
        return pack;
    }

    @Test
    public void aPackShowsItsLevelsWithTheLastLocked() throws Exception {
        PixelPack pack = publishPack();
        // the program's start: the splash, then the main screen that lists packs
        Activity host = Driver.startMain().get();
        FullActivity.startPack(host, "square_list", "lib_pack", pack);
        Intent opened = Driver.nextStarted(FullActivity.class);
        assertEquals("pack", opened.getStringExtra("fragment_tag"));

        FullActivity full = Robolectric.buildActivity(FullActivity.class, opened).setup().get();
        Driver.idle(500);
        assertTrue(full.getSupportFragmentManager().findFragmentById(R.id.root_framelayout) instanceof AlraVikFragment);
        assertEquals("Garden", ((TextView) full.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView levels = full.findViewById(R.id.recyclerView);
        assertEquals(3, levels.getChildCount());
        assertEquals(pack.levelInfoList.get(0), levels.getChildAt(0).getTag(R.id.pixel_image));
        // the last level stays locked until the others are finished
        TextView lockedText = levels.getChildAt(2).findViewById(R.id.tv_desc);
        assertEquals(full.getString(R.string.complete_all_artwork), lockedText.getText().toString());
    }
}
