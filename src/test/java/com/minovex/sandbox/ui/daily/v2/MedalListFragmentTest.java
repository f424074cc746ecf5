/*
 * Checks the medal list, which has one medal per month from the first daily month up to the
 * current one, newest first. The default time zone is pinned for each test and restored
 * afterwards, so LocalDate.now and the daily calendar agree on the day. loadDailyData, also used
 * by other tests, loads and installs the daily pictures. The test marks pictures finished through
 * DailyManager, builds MedalListActivity and reads the date labels and colored medal images from
 * the list's holders. It opens a new activity after a change, because the earlier list was bound
 * to the old data.
 */
package com.minovex.sandbox.ui.daily.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.model.daily.DailyData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.TimeZone;

import pl.droidsonroids.gif.GifDrawable;

import app.core.OfflineManager;
import app.daily.DailyDataBuilder;
import app.daily.DailyManager;
import gameserver.GameServerStub;
import app.selridor.DailyFragmentTest;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The medal list: one medal per month of daily pictures, newest first, each filled in step with the
 * month's finished pictures; a complete month's medal is animated.
 */
@RunWith(RobolectricTestRunner.class)
public class MedalListFragmentTest {

    private final GameServerStub server = new GameServerStub();
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // The previous default is kept in zone and put back in tearDown, so other tests are not
        // affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        Driver.leaveApp();
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** Starts the app at its splash and loads the daily data as the daily tab does. */
    public static void loadDailyData() throws Exception {
        DailyFragmentTest.supplyDailyPictures();
        Driver.startSplash();
        OfflineManager.getInstance().init(RuntimeEnvironment.getApplication(), null);
        DailyData data = (DailyData) OfflineManager.getInstance().buildDailyObservable().blockingFirst();
        DailyManager.instance.setDailyData(DailyDataBuilder.buildDailyData(data));
    }

    /**
     * Casts the colored view's drawable to BitmapDrawable, so a drawable must be present; a month
     * with nothing finished still has one, and its bitmap is null.
     */
    private static Bitmap colored(View medal) {
        return ((BitmapDrawable) ((ImageView) medal.findViewById(R.id.colored)).getDrawable()).getBitmap();
    }

    @Test
    public void theListShowsOneMedalPerMonthFilledByItsFinishedPictures() throws Exception {
        loadDailyData();
        LocalDate today = LocalDate.now();
        // Today's picture is finished, so the current month has exactly one finished picture and
        // last month has none.
        DailyManager.instance.markImageFilled(
                DailyManager.instance.getDailyData().dateImageMap.get(today).getId());

        MedalListActivity activity = Robolectric.buildActivity(MedalListActivity.class).setup().get();
        // Gives the list 100 ms to lay out and bind its holders before they are read.
        Driver.idle(100);
        RecyclerView list = activity.findViewById(R.id.medal_list);
        YearMonth first = YearMonth.from(DailyManager.instance.getDailyData().firstMonthDay);
        // Counts months inclusive: for a first month in January and a current month in March,
        // until gives 2 and the list holds 3 medals.
        assertEquals(first.until(YearMonth.from(today), ChronoUnit.MONTHS) + 1, list.getAdapter().getItemCount());
        View thisMonth = list.findViewHolderForAdapterPosition(0).itemView;
        View lastMonth = list.findViewHolderForAdapterPosition(1).itemView;
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy.MM");
        assertEquals(YearMonth.from(today).format(format), ((TextView) thisMonth.findViewById(R.id.date)).getText().toString());
        assertEquals(YearMonth.from(today).minusMonths(1).format(format),
                ((TextView) lastMonth.findViewById(R.id.date)).getText().toString());
        // a month with a finished picture shows part of its colored medal, one without shows none
        assertNotNull(colored(thisMonth));
        assertNull(colored(lastMonth));

        // tapping a medal shows it large over the list, hiding the back button
        thisMonth.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shader).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.anim_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.back).getVisibility());

        // once all of last month's pictures are finished, its medal plays its GIF, in the list and large
        YearMonth last = YearMonth.from(today).minusMonths(1);
        // Marks every day of last month, which expects dateImageMap to hold a picture for each of
        // those days.
        for (int day = 1; day <= last.lengthOfMonth(); day++) {
            DailyManager.instance.markImageFilled(
                    DailyManager.instance.getDailyData().dateImageMap.get(last.atDay(day)).getId());
        }
        // A new activity, because the first one's list was bound before these pictures were
        // finished.
        activity = Robolectric.buildActivity(MedalListActivity.class).setup().get();
        Driver.idle(100);
        lastMonth = ((RecyclerView) activity.findViewById(R.id.medal_list)).findViewHolderForAdapterPosition(1).itemView;
        assertTrue(((ImageView) lastMonth.findViewById(R.id.colored)).getDrawable() instanceof GifDrawable);
        lastMonth.performClick();
        assertTrue(((ImageView) activity.findViewById(R.id.anim_colored)).getDrawable() instanceof GifDrawable);
    }
}
