/*
 * Drives AchievementActivity2 with a fresh AnalyticsTracker and DatabaseHelper for each test,
 * reached by clearing their static instance fields. One test finishes four paintings, then reads
 * the first card's level pages and claims the reached level. It checks the reward tip, the badge
 * count, the stored level state and the tracker's unclaimed count. The other test checks where the
 * list is scrolled when the page opens, first with a target card from startWithTarget and then
 * with none. Across these tests a level's state reads 0 when not reached, 1 when reached but
 * unclaimed and 2 when claimed.
 */
package com.minovex.sandbox.ui.achievement;

import static com.minovex.sandbox.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.db.table.AchieveStatDao;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.achievement.widget.AchieveCard;
import com.minovex.sandbox.ui.welcome.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import achieve.AchieveIds;
import achieve.AnalyticsTracker;
import app.store.DatabaseHelper;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The achievements page shows the groups with their progress, claims a reached level and scrolls to a card. */
@RunWith(RobolectricTestRunner.class)
public class AchievementActivity2Test {

    private final GameServerStub server = new GameServerStub();
    /**
     * The splash activity is the context from which startWithTarget launches the page.
     */
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Runs before the splash starts, so the app comes up on freshly created singletons.
        resetSingletons();
        splash = Driver.startSplash().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetSingletons();
    }

    /** Tracker and database helper are app-wide singletons: each test starts on its own database and leaves none behind. */
    public static void resetSingletons() throws Exception {
        // Pending work is drained first, so nothing still queued runs against the instances being
        // cleared.
        Driver.drain();
        for (Class<?> type : new Class<?>[]{AnalyticsTracker.class, DatabaseHelper.class}) {
            // Reflection on the static field named instance; a class without one makes this throw
            // NoSuchFieldException.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static RecyclerView cards(AchievementActivity2 activity) {
        return activity.findViewById(R.id.recycler);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProgressAndClaimingAReachedLevelGrantsItsReward() throws Exception {
        // Four finished paintings: FINISH_PIC level 1 needs one, so it shows 1/1, and level 2
        // shows 4/6 further down.
        for (String id : new String[]{"a", "b", "c", "d"}) {
            AnalyticsTracker.getInstance().onImageFinished(PixelImage.PAINT_TYPE_PAINT, id);
        }
        AchievementActivity2 activity = Robolectric.buildActivity(AchievementActivity2.class).setup().get();
        // Waits for one card per id in AchieveIds.ALL and for the first card to be bound, since
        // its holder is read next.
        waitFor("the cards", () -> cards(activity).getAdapter().getItemCount() == AchieveIds.ALL.length
                && cards(activity).findViewHolderForAdapterPosition(0) != null);
        View root = activity.getWindow().getDecorView();
        waitFor("no badge won", () -> text(root, R.id.tv_sub_title).equals("You have won 0 badges"));
        // Nothing is claimed yet, so the goods tip reads +0.
        assertEquals("+0", text(activity.findViewById(R.id.title_goods_tip), R.id.tv_number));

        AchieveCard card = cards(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card);
        // The pager's first child is a RecyclerView whose holders are the level pages, which gives
        // each level's view.
        RecyclerView pages = (RecyclerView) card.getViewPager().getChildAt(0);
        View firstLevel = pages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1/1", text(firstLevel, R.id.tv_progress));
        assertEquals("x2", text(firstLevel, R.id.tv_btn_number));

        // Level 1 is reached, so the tap claims it; x2 above is the size of its reward.
        firstLevel.performClick(); // reached: claims two hints
        waitFor("two hints claimed", () -> text(activity.findViewById(R.id.title_goods_tip), R.id.tv_number).equals("+2"));
        waitFor("one badge won", () -> text(root, R.id.tv_sub_title).equals("You have won 1 badges"));
        // State 2 marks the claim in the stored stats as well as in the tracker.
        assertEquals(2, AchieveStatDao.create().getAchieveStats().get(AchieveIds.FINISH_PIC)[0].state);
        assertEquals(0, AnalyticsTracker.getInstance().getUnclaimedCount());

        // the next level is not reached: a tap only tells what is missing
        View secondLevel = pages.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("4/6", text(secondLevel, R.id.tv_progress));
        secondLevel.performClick();
        assertEquals("+2", text(activity.findViewById(R.id.title_goods_tip), R.id.tv_number));
        // Level 2 keeps state 0, and the goods tip above is still +2, so the tap granted nothing.
        assertEquals(0, AnalyticsTracker.getInstance().getLevels().get(AchieveIds.FINISH_PIC)[1].state);
    }

    @Test
    public void opensScrolledToTheTargetCardOrTheFirstClaimableOne() throws Exception {
        // FINISH_BONUS is expected to be the last card, so scrolling to it shows position
        // ALL.length - 1.
        AchievementActivity2.startWithTarget(splash, AchieveIds.FINISH_BONUS, 0);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(AchievementActivity2.class.getName(), intent.getComponent().getClassName());
        AchievementActivity2 activity = Robolectric.buildActivity(AchievementActivity2.class, intent).setup().get();
        waitFor("scrolled to the target card", () -> ((LinearLayoutManager) cards(activity).getLayoutManager())
                .findLastVisibleItemPosition() == AchieveIds.ALL.length - 1);

        // without a target the first claimable level's card is the one scrolled to
        AnalyticsTracker.getInstance().logShare("shared-1");
        AchievementActivity2 second = Robolectric.buildActivity(AchievementActivity2.class).setup().get();
        int shared = 3; // SHARE_PIC's place in AchieveIds.ALL
        // Guards the fixed index 3 against a change in the order of AchieveIds.ALL.
        assertEquals(AchieveIds.SHARE_PIC, AchieveIds.ALL[shared]);
        waitFor("scrolled to the first claimable card", () -> ((LinearLayoutManager) cards(second).getLayoutManager())
                .findLastVisibleItemPosition() >= shared);
        assertNotNull(cards(second).findViewHolderForAdapterPosition(shared));
    }
}
