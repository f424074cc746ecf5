/*
 * Checks the claim round trip between MainActivity and AchieveClaimActivity. In setUp three
 * finished pictures reach FINISH_PIC level 1 before the main screen starts, so the main screen
 * launches the claim screen for a result. The tests build that screen from the offered intent and
 * drive its claim, back or close control. They then feed the result back into the main screen and
 * drain the background and main queues before reading the tip count and the level state from the
 * database and the tracker.
 */
package com.minovex.sandbox.ui.achievement.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.minovex.sandbox.ui.achievement.AchievementActivity2Test.resetSingletons;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.db.table.AchieveStatDao;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


import achieve.AchieveIds;
import achieve.AnalyticsTracker;
import achieve.claim.AchieveRewardHelper;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The main screen offers a reached level; the claim screen returns it and the reward is granted. */
@RunWith(RobolectricTestRunner.class)
public class AchieveClaimActivityTest {

    private final GameServerStub server = new GameServerStub();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Singletons are reset before the three paintings are logged, so the tracker counts only
        // these.
        resetSingletons();
        for (String id : new String[]{"a", "b", "c"}) {
            AnalyticsTracker.getInstance().onImageFinished(PixelImage.PAINT_TYPE_PAINT, id);
        }
        // Drained before the splash and the main screen start, so the logged paintings are in
        // place when the main screen looks for a reached level.
        Driver.drain();
        Driver.startSplash();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetSingletons();
    }

    /**
     * Polls the main screen's started-for-result queue until a claim-screen intent turns up; each
     * poll takes one entry off the queue, so other launches are passed over. The array carries the
     * match out of the lambda.
     */
    private ShadowActivity.IntentForResult offered() throws Exception {
        ShadowActivity.IntentForResult[] next = {null};
        Driver.waitFor("the main screen offers a claim", () -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().equals(AchieveClaimActivity.class.getName()));
        return next[0];
    }

    /**
     * Runs queued background work, then idles the main looper, so results posted back to the main
     * thread are handled too.
     */
    private static void drain() throws Exception {
        Driver.drain();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void claimReturnsTheLevelAndTheMainScreenGrantsItsReward() throws Exception {
        ShadowActivity.IntentForResult offer = offered();
        // Built from the offered intent, as the system would start it, so it carries the level's
        // extras.
        AchieveClaimActivity claim = Robolectric.buildActivity(AchieveClaimActivity.class, offer.intent).setup().get();
        TextView title = claim.findViewById(R.id.tv_level_title);
        assertTrue(title.getText().toString().endsWith(" Lv1"));

        claim.findViewById(R.id.tv_claim).performClick();
        assertTrue(claim.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(claim).getResultCode());
        Intent result = shadowOf(claim).getResultIntent();
        assertEquals(AchieveIds.FINISH_PIC, result.getIntExtra("type", -1));

        // Hands the claim's result to the main screen as if the claim screen had returned; the
        // main screen is what grants the reward.
        shadowOf(main).receiveResult(offer.intent, shadowOf(claim).getResultCode(), result);
        // Two rounds, since work run in one round can queue more work for the other side.
        drain();
        drain();
        // Claiming FINISH_PIC level 1 gives two tips, and the level's state moves to 2 in both the
        // database and the tracker.
        assertEquals(2, AchieveRewardHelper.loadRewardCounts().tip);
        assertEquals(2, AchieveStatDao.create().getAchieveStats().get(AchieveIds.FINISH_PIC)[0].state);
        assertEquals(2, AnalyticsTracker.getInstance().getLevels().get(AchieveIds.FINISH_PIC)[0].state);
    }

    @Test
    public void backOrCloseCancelsAndGrantsNothing() throws Exception {
        ShadowActivity.IntentForResult offer = offered();
        AchieveClaimActivity claim = Robolectric.buildActivity(AchieveClaimActivity.class, offer.intent).setup().get();
        claim.onBackPressed();
        assertTrue(claim.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(claim).getResultCode());

        // A second instance from the same intent tests the close button apart from the back key.
        AchieveClaimActivity closed = Robolectric.buildActivity(AchieveClaimActivity.class, offer.intent).setup().get();
        closed.findViewById(R.id.f_close).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

        // A cancelled result carries no intent.
        shadowOf(main).receiveResult(offer.intent, Activity.RESULT_CANCELED, null);
        drain();
        assertEquals(0, AchieveRewardHelper.loadRewardCounts().tip);
        // State 1: the level is still reached and waiting to be claimed.
        assertEquals(1, AnalyticsTracker.getInstance().getLevels().get(AchieveIds.FINISH_PIC)[0].state);

        // without its extras the claim screen closes at once
        AchieveClaimActivity empty = Robolectric.buildActivity(AchieveClaimActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertNotNull(empty);
    }
}
