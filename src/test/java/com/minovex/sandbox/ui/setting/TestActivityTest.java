/*
 * Robolectric test for TestActivity, the debug menu, started from the splash activity. It checks
 * the menu's build-info label, flips the pixel-cover debug flag held by DebugConfig, and checks
 * which activity each row starts. The A/B row starts TestUpdateActivity, which is then built from
 * that intent, and saving a typed group id there stores it in AbTestManager.
 */
package com.minovex.sandbox.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.minovex.sandbox.Driver;
import com.minovex.abtest.AbTestManager;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.ui.welcome.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core2.DebugConfig;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The debug menu flips its flags and opens the other test screens; the A/B screen saves a group id. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private final GameServerStub server = new GameServerStub();
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        server.start();
        splash = Driver.startSplash().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks a row and returns the class name of the activity it started; getNextStartedActivity
     * removes the intent it returns, so each call sees only its own row's start.
     */
    private static String opened(Activity from, int row) {
        from.findViewById(row).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theMenuTogglesItsFlagsAndOpensTheTestScreens() {
        TestActivity.start(splash);
        TestActivity menu = Robolectric.buildActivity(TestActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The label text is compared exactly as this build shows it.
        assertEquals("当前安装包为：正式包", ((TextView) menu.findViewById(R.id.debugInfo)).getText().toString());

        TextView cover = menu.findViewById(R.id.pixel_cover_debug_info);
        // The pixel debug flag starts on; one click turns it off and the label text changes to
        // match.
        assertTrue(DebugConfig.isPixelDebugInfo());
        cover.performClick();
        assertFalse(DebugConfig.isPixelDebugInfo());
        assertEquals("图片封面debug信息:未开启", cover.getText().toString());

        assertEquals(ResourceTestActivity.class.getName(), opened(menu, R.id.resource_test));
        assertEquals(FindSpecPicActivity.class.getName(), opened(menu, R.id.find_spec_pic));
        // The open_subscribe row starts FullActivity.
        assertEquals(FullActivity.class.getName(), opened(menu, R.id.open_subscribe));
        menu.findViewById(R.id.abTest).performClick();
        Intent abTest = shadowOf(menu).getNextStartedActivity();
        assertEquals(TestUpdateActivity.class.getName(), abTest.getComponent().getClassName());

        TestUpdateActivity groups = Robolectric.buildActivity(TestUpdateActivity.class, abTest).setup().get();
        ((EditText) groups.findViewById(R.id.edit_GroupId)).setText("g42");
        // Saving stores the typed group id, which AbTestManager then reads back for the
        // application.
        groups.findViewById(R.id.txtv_save).performClick();
        assertEquals("g42", AbTestManager.getInstance().getGroupId(App.application));
    }
}
