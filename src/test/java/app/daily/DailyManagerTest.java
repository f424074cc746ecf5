/*
 * Checks the daily-picture bookkeeping of the DailyManager singleton against last month's daily
 * data, which MedalListFragmentTest.loadDailyData loads. Events subscribes to the default EventBus
 * and records every PositionedPixelHolder and UserHolder posted, so the test can count progress
 * posts and medal posts separately. The default time zone is fixed for the test and restored
 * afterwards, because months and days come from the local date.
 */
package app.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.daily.v2.MedalListFragmentTest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.model.PositionedPixelHolder;
import app.model.UserHolder;

/** Finishing daily pictures: each counts once toward its month, and a full month earns its medal once. */
@RunWith(RobolectricTestRunner.class)
public class DailyManagerTest {

    /**
     * Keeps every event in arrival order; it is registered in setUp and unregistered in tearDown
     * because the default bus outlives the test.
     */
    public static class Events {
        public final List<Object> seen = new ArrayList<>();

        @Subscribe
        public void onProgress(PositionedPixelHolder event) {
            seen.add(event);
        }

        @Subscribe
        public void onMonthFinished(UserHolder event) {
            seen.add(event);
        }
    }

    private final Events events = new Events();
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // Kept so tearDown can restore it; the default zone is process-wide, and leaving it
        // changed would shift dates in later tests.
        zone = TimeZone.getDefault();
        // Set before the daily data loads, so the data and the test read dates in the same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        MedalListFragmentTest.loadDailyData();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() throws Exception {
        Driver.leaveApp();
        EventBus.getDefault().unregister(events);
        TimeZone.setDefault(zone);
    }

    @Test
    public void aFullMonthEarnsItsMedalOnceAndRepeatsDoNotCount() {
        DailyManager manager = DailyManager.instance;
        // The loop below needs a picture for every day of this month; a missing day would end the
        // test with a NullPointerException.
        YearMonth month = YearMonth.now().minusMonths(1);
        List<String> ids = new ArrayList<>();
        // Walks from day 1 through the last day inclusive, so ids gets lengthOfMonth entries, for
        // example 30 for a 30-day month.
        for (LocalDate day = month.atDay(1); !day.isAfter(month.atEndOfMonth()); day = day.plusDays(1)) {
            PixelImage image = manager.getDailyData().dateImageMap.get(day);
            ids.add(image.getId());
        }
        // The same id twice and then an id not in the data: only the first call counts, which
        // gives one finished picture and one event.
        manager.markImageFilled(ids.get(0));
        manager.markImageFilled(ids.get(0));
        manager.markImageFilled("not_a_daily_picture");
        assertEquals(1, manager.getFinishedCount(month));
        assertEquals(1, events.seen.size());
        // unfilling a picture does not take back its count
        manager.markImageUnfilled(ids.get(0));
        assertEquals(1, manager.getFinishedCount(month));

        // Filling every id, including the one already counted, brings the count to the month's
        // length.
        for (String id : ids) {
            manager.markImageFilled(id);
        }
        assertTrue(manager.isMonthRewarded(month));
        assertFalse(manager.isMonthRewarded(YearMonth.now()));
        assertEquals(month.lengthOfMonth(), manager.getFinishedCount(month));
        // Only UserHolder events are medal posts; the PositionedPixelHolder ones are progress.
        long medals = events.seen.stream().filter(e -> e instanceof UserHolder).count();
        assertEquals(1, medals);
        // filling again posts no second medal
        manager.markImageFilled(ids.get(3));
        assertEquals(1, events.seen.stream().filter(e -> e instanceof UserHolder).count());
        // The medal item at index 1 reports the month's full length as its progress.
        assertEquals(month.lengthOfMonth(), manager.getMedalItems().get(1).progress);
    }
}
