/*
 * Tests the A/B config path: a config is fetched from the game server stub, and
 * AbCenterHelper.calculate places the user in at most one group of each experiment. The first test
 * loads the config through AbConfigLoader and forces a group on the debug screen. It then feeds
 * that group id into calculate and checks that the group's parameters win. The second test parses
 * the same JSON directly and checks the bucket split, the country filter, the publish flag and the
 * percent rule, using tag data for the US and for France.
 */
package com.drarania.abcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.AbTestManager;
import com.minovex.abtest.business.remote.AbConfigLoader;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.sandbox.Driver;
import com.minovex.sandbox.ui.setting.TestUpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The A/B config is fetched from the game server and each user is placed in one group. */
@RunWith(RobolectricTestRunner.class)
public class AbCenterHelperTest {

    /**
     * Config used by both tests. Its top-level default is turntable=off. exp1 splits users 50/50
     * between turntable a and b. exp2 gives hint=3 to all US users but is not published. exp3
     * gives bomb=1 to 0 percent of users.
     */
    private static final String CONFIG = "{\"versionCode\":5,\"params\":{\"turntable\":\"off\"},\"experiments\":["
            + "{\"id\":\"exp1\",\"groups\":[{\"id\":\"exp1_a\",\"tag\":\"1001\",\"percent\":50,\"params\":{\"turntable\":\"a\"}},"
            + "{\"id\":\"exp1_b\",\"tag\":\"1002\",\"percent\":50,\"params\":{\"turntable\":\"b\"}}]},"
            + "{\"id\":\"exp2\",\"publish\":false,\"userTag\":{\"country\":[\"us\"]},"
            + "\"groups\":[{\"id\":\"exp2_a\",\"tag\":\"2001\",\"percent\":100,\"params\":{\"hint\":3}}]},"
            + "{\"id\":\"exp3\",\"groups\":[{\"id\":\"exp3_a\",\"tag\":\"3001\",\"percent\":0,\"params\":{\"bomb\":1}}]}]}";

    private final GameServerStub server = new GameServerStub();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        // The stub serves CONFIG for the A/B params request that the loader makes.
        server.setAbConfig(CONFIG);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRemoteConfigComesFromTheGameServerAndTheOverrideScreenPicksTheGroup() throws Exception {
        AtomicReference<AbFullConfig> fetched = new AtomicReference<>();
        // The callback receives both the raw JSON and the parsed config, and only the parsed
        // config is kept; it runs off the test thread, hence the AtomicReference and the wait.
        new AbConfigLoader(new AbInitParams().setContext(app).setProductionId("sandbox_pixel"))
                .request(0, new AbUserTagData("US", "1.0.0", ""), (json, config) -> fetched.set(config));
        Driver.waitFor("the A/B config is fetched", () -> fetched.get() != null);
        assertNotNull(fetched.get());
        assertEquals(5, fetched.get().getVersionCode());
        // Exactly one request reached the path that is built from the production id passed in
        // above.
        assertEquals(1, server.requests("/pm/abtest/v5/production/sandbox_pixel/params").size());

        // the debug screen forces group exp1_b
        TestUpdateActivity screen = Robolectric.buildActivity(TestUpdateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_GroupId)).setText("exp1_b");
        // Saving stores the typed group id, which AbTestManager.getGroupId then returns.
        screen.findViewById(R.id.txtv_save).performClick();
        String groupId = AbTestManager.getInstance().getGroupId(app);
        assertEquals("exp1_b", groupId);

        AbCenterHelper helper = new AbCenterHelper(app, AbCenterHelper.From.ABTEST_SDK);
        // With the group id set to exp1_b, calculate takes exp1_b's params instead of bucketing
        // the user, so turntable is b.
        AbFinalData result = helper.calculate(fetched.get(), new AbUserTagData("US", "1.0.0", groupId));
        assertEquals("b", result.getData().get("turntable"));
    }

    @Test
    public void groupsFollowTheBucketCountryPublishAndPercentRules() {
        AbFullConfig config = AbFullConfig.getFromJson(CONFIG);
        AbCenterHelper helper = new AbCenterHelper(app, AbCenterHelper.From.ABTEST_SDK);
        // The bucket comes from the install id and the experiment id, so it is the same for this
        // install on every run; the test checks only that it falls in 0..99.
        int bucket = AbCenterHelper.bucket(AbCenterUtil.getInstallId(app), "exp1");
        assertTrue(bucket >= 0 && bucket < 100);

        AbFinalData us = helper.calculate(config, new AbUserTagData("US", "1.0.0", ""));
        // buckets 0..49 are group a, 50..99 group b
        assertEquals(bucket < 50 ? "a" : "b", us.getData().get("turntable"));
        // exp2 matches US users but is not published; exp3 holds no bucket
        assertEquals(3, ((Number) us.getData().get("hint")).intValue());
        // getData holds all params that apply, while getPublishData leaves out those of
        // experiments marked publish:false, so hint appears only in the first.
        assertFalse(us.getPublishData().containsKey("hint"));
        assertTrue(us.getPublishData().containsKey("turntable"));
        // With percent 0, exp3_a covers no bucket, so bomb is never set.
        assertNull(us.getData().get("bomb"));

        AbFinalData fr = helper.calculate(config, new AbUserTagData("FR", "1.0.0", "exp1_a"));
        assertEquals("a", fr.getData().get("turntable"));
        // The exp2 userTag lists only "us", so a French user gets no hint; the forced exp1_a still
        // yields turntable=a.
        assertNull(fr.getData().get("hint"));
    }
}
