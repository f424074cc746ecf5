/*
 * Robolectric test for FindSpecPicActivity, run after the server stub and the splash screen have
 * started. An empty id only shows a toast, and an id with no cached offline content starts
 * nothing. Once content.json in the offline cache directory lists the id, saving starts
 * FullActivity with that picture's JSON in the pixel_image extra.
 */
package com.minovex.sandbox.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.FullActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import storage.CacheDirUtils;

/** The find-picture screen opens the typed picture of the cached offline content. */
@RunWith(RobolectricTestRunner.class)
public class FindSpecPicActivityTest {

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
    public void opensTheTypedPictureAndAsksForAnId() throws Exception {
        FindSpecPicActivity activity = Robolectric.buildActivity(FindSpecPicActivity.class).setup().get();
        EditText id = activity.findViewById(R.id.edit_GroupId);
        activity.findViewById(R.id.txtv_save).performClick();
        // Clicking save with the field empty shows this toast and starts no activity.
        assertEquals("id shouldn't be null", ShadowToast.getTextOfLatestToast());

        id.setText("pic-7");
        activity.findViewById(R.id.txtv_save).performClick();
        // With no content file in the cache yet, the typed id finds no picture and nothing is
        // started.
        assertNull("no offline content cached yet", Driver.nextStarted(FullActivity.class));

        // A minimal content file is enough: an imageDict keyed by the id, whose entry holds only
        // that id.
        File content = new File(CacheDirUtils.getDir(App.application, "offline"), "content.json");
        try (FileOutputStream out = new FileOutputStream(content)) {
            out.write("{\"imageDict\":{\"pic-7\":{\"id\":\"pic-7\"}}}".getBytes(StandardCharsets.UTF_8));
        }
        activity.findViewById(R.id.txtv_save).performClick();
        Intent edit = Driver.nextStarted(FullActivity.class);
        assertEquals(FullActivity.class.getName(), edit.getComponent().getClassName());
        // The extra is checked only for containing the quoted id, so the JSON's other fields and
        // their order do not matter.
        assertTrue(edit.getStringExtra("pixel_image").contains("\"pic-7\""));
    }
}
