/*
 * Opens MainActivity, switches to its second tab and checks the daily calendar against
 * DailyManager's date-to-picture map, from which the tests read each day's expected image. setUp
 * resets install state and moves the default zone to America/New_York. It also writes an offline
 * content.json that extends the daily pictures past the bundled months, then starts the stub game
 * server. tearDown leaves the app, stops the server and restores the zone. openDailyTab waits
 * until the fragment, its calendar adapter and today's cell all exist. cell finds a day's view by
 * its month page and week row, and every view check goes through it.
 */
package app.selridor;

import static com.minovex.sandbox.Driver.waitFor;
import static com.minovex.sandbox.Driver.idle;
import static com.minovex.sandbox.Driver.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.Driver;
import com.kizitonwose.calendarview.CalendarView;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.daily.v2.MedalListActivity;
import com.minovex.sandbox.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.Month;
import org.threeten.bp.YearMonth;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.ChronoUnit;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipInputStream;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.daily.DailyManager;
import app.reveal.DailyGuideDialog;
import app.reveal.RevealDrawable;
import app.dailytask.DailyTaskManagerTest;
import gameserver.GameServerStub;
import storage.CacheDirUtils;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The daily tab as MainActivity opens it: the calendar of the offline daily pictures, month
 * switching, day taps and the medal flower. The tests run in a zone west of UTC, where a daily
 * picture put on the wrong date shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyFragmentTest {

    private final GameServerStub server = new GameServerStub();
    /**
     * The default zone is saved before the switch so tearDown can put it back, because the JVM
     * default is shared by every test that runs later.
     */
    private TimeZone zone;
    private MainActivity main;
    private DailyFragment fragment;

    @Before
    public void setUp() throws Exception {
        // reward state a former test left in the singletons would show at the start
        DailyTaskManagerTest.freshInstall(1, Collections.emptyMap());
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Written before any activity starts, so the app's content load reads the extended file.
        supplyDailyPictures();
        server.start();
    }

    /**
     * The bundled content.zip holds daily pictures for a few fixed months only. When today lies past
     * them, this keeps the daily feed going up to tomorrow and the end of this month the way a content update
     * does: the bundled content.json with one more picture a day, saved where the app keeps its
     * offline content.json (read instead of the bundled zip). Each added day gets its own image id,
     * drawn like a bundled daily picture.
     */
    public static void supplyDailyPictures() throws Exception {
        JsonObject content;
        try (ZipInputStream zip = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets().open("content.zip"))) {
            // Skips entries until content.json. getNextEntry returns null at the end of the zip,
            // so the loop stops only on that entry or on an exception.
            while (!zip.getNextEntry().getName().equals("content.json")) {
            }
            // The zip stream now reads only this entry's bytes, so it can be parsed directly.
            content = JsonParser.parseReader(new InputStreamReader(zip, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject daily = content.getAsJsonObject("daily");
        JsonObject images = content.getAsJsonObject("imageDict");
        // Daily keys are yyyyMMdd, so sorting the strings sorts the dates, and the last key is the
        // latest bundled day.
        String[] bundled = daily.keySet().stream().sorted().toArray(String[]::new);
        // The first day of next month, so tomorrow is covered even on a month's last day: in a
        // 30-day month the loop runs through the 1st of the next month.
        LocalDate end = YearMonth.now().atEndOfMonth().plusDays(1);
        // Filling starts the day after the last bundled day. If that day is already past end, the
        // loop adds nothing.
        LocalDate day = LocalDate.parse(bundled[bundled.length - 1], DateTimeFormatter.BASIC_ISO_DATE).plusDays(1);
        for (int i = 0; !day.isAfter(end); day = day.plusDays(1), i++) {
            String key = day.format(DateTimeFormatter.BASIC_ISO_DATE);
            // Added day i copies the picture of bundled day i modulo the count, cycling through
            // them: with 90 bundled days, the 91st added day reuses the first one's drawing.
            // deepCopy keeps the new id out of the bundled entry.
            JsonObject image = images.getAsJsonObject(daily.get(bundled[i % bundled.length]).getAsString()).deepCopy();
            image.addProperty("id", "daily_" + key);
            images.add("daily_" + key, image);
            // The new key points at its own id, the "daily_" plus date form that id(date) rebuilds
            // in the checks.
            daily.addProperty(key, "daily_" + key);
        }
        File file = new File(CacheDirUtils.getDir(RuntimeEnvironment.getApplication(), "offline"), "content.json");
        // Written as UTF-8, the same charset the bundled entry was read with.
        try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Gson().toJson(content, out);
        }
    }

    @After
    public void tearDown() throws Exception {
        Driver.leaveApp();
        server.stop();
        TimeZone.setDefault(zone);
    }

    private void openDailyTab() throws Exception {
        // Tab 1 is the daily tab.
        main = Driver.startMain().get();
        tapTab(main, 1);
        waitFor("the daily calendar", () -> {
            // Reset on every poll; the last matching fragment wins, and one without a view is
            // skipped because calendar() reads its view.
            fragment = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DailyFragment && f.getView() != null) {
                    fragment = (DailyFragment) f;
                }
            }
            // Waiting for today's cell makes sure the current month's page is laid out, not just
            // that the adapter is set.
            return fragment != null && calendar().getAdapter() != null
                    && cell(LocalDate.now()) != null;
        });
        // the saved works load in the background; until then a saved picture would be dropped
        waitFor("the saved works", () -> LocalPixelDataManager.getInstance().getData() != null);
        // Drains any activity started while opening, so later getNextStartedActivity calls see
        // only what the test triggers.
        shadowOf(main).getNextStartedActivity();
    }

    private CalendarView calendar() {
        return fragment.getView().findViewById(R.id.calendar);
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The cell of date on its month page (weeks start on Sunday), or null while not laid out. */
    private View cell(LocalDate date) {
        // The page position is the number of months between the data's first month and date's
        // month: a first month of January and a date in March give page 2.
        YearMonth first = YearMonth.from(DailyManager.instance.getDailyData().firstMonthDay);
        RecyclerView.ViewHolder page = calendar().findViewHolderForAdapterPosition(
                (int) first.until(YearMonth.from(date), ChronoUnit.MONTHS));
        // Null while that page is not bound; the waitFor calls poll on this.
        if (page == null) {
            return null;
        }
        // getDayOfWeek runs from Monday 1 to Sunday 7, so mod 7 gives Sunday 0 and Saturday 6, the
        // number of cells before day 1. In a month starting on a Wednesday (3), day 10 gets index
        // 3 + 9 = 12, which is row 1, column 5.
        int index = date.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + date.getDayOfMonth() - 1;
        // Each page's children are week rows of seven day views.
        return ((ViewGroup) ((ViewGroup) page.itemView).getChildAt(index / 7)).getChildAt(index % 7);
    }

    private static String name(Month month) {
        // English names, compared with the month label's text.
        return month.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    private static PixelImage image(LocalDate date) {
        return DailyManager.instance.getDailyData().dateImageMap.get(date);
    }

    /** The picture the content gives date, as its daily key names it. */
    private static String id(LocalDate date) {
        return "daily_" + date.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    @Test
    public void theCalendarShowsThisMonthsPicturesAndSwitchesMonths() throws Exception {
        openDailyTab();
        LocalDate today = LocalDate.now();
        assertEquals(String.valueOf(today.getYear()), text(R.id.tv_yearmonth));
        assertEquals(name(today.getMonth()), text(R.id.tv_yearmonth_name));
        // days up to today carry their picture and can be tapped; later days are grey and cannot
        View todayCell = cell(today);
        // Each date must map to the picture keyed by that same date. In a zone west of UTC, a date
        // shifted by a day would name its neighbour's id.
        assertEquals(id(today), image(today).getId());
        assertEquals(id(today.withDayOfMonth(1)), image(today.withDayOfMonth(1)).getId());
        assertTrue(todayCell.hasOnClickListeners());
        // today's picture opens for coloring
        assertTrue(todayCell.performClick());
        fragment.getView().findViewById(R.id.tv_color).performClick();
        // Polled because the start may come from a posted step rather than during the click.
        Driver.waitFor("today's picture opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals("edit_image", edit.getStringExtra("fragment_tag"));
        // The extra is the serialized picture, so containing the id identifies it.
        assertTrue(edit.getStringExtra("pixel_image").contains(id(today)));
        LocalDate tomorrow = today.plusDays(1);
        // Skipped on the month's last day, when tomorrow is on the next page.
        if (tomorrow.getMonth() == today.getMonth()) {
            View future = cell(tomorrow);
            assertFalse(future.hasOnClickListeners());
            assertEquals(0xffB2B2B2, ((TextView) future.findViewById(R.id.tvDay)).getCurrentTextColor());
        }
        // a finished picture, reported as the coloring screen saves it, shows its thumbnail
        LocalDate earlier = today.getDayOfMonth() > 1 ? today.minusDays(1) : today;
        PixelImage done = image(earlier);
        done.setFullFill(true);
        // Saved through the same manager the coloring screen uses, with a null callback; idle then
        // lets the change reach the calendar.
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(done, null);
        idle(100);
        assertEquals(View.VISIBLE, cell(earlier).findViewById(R.id.thumb).getVisibility());

        // switching to the month before shows its name and selects its last unfinished day
        YearMonth previous = YearMonth.from(today).minusMonths(1);
        calendar().scrollToMonth(previous);
        waitFor("the month before", () -> name(previous.getMonth()).equals(text(R.id.tv_yearmonth_name)));
        // Nothing in the previous month has been finished, so its last day is the one selected.
        LocalDate last = previous.atEndOfMonth();
        // The selected day shows white text. This is polled because the selection follows the page
        // change.
        waitFor("the selection", () -> cell(last) != null
                && ((TextView) cell(last).findViewById(R.id.tvDay)).getCurrentTextColor() == Color.WHITE);
        assertEquals(View.VISIBLE, cell(last).findViewById(R.id.bg).getVisibility());
        // and each of its days holds its own date's picture
        assertTrue(cell(previous.atDay(1)).hasOnClickListeners());
        assertEquals(id(previous.atDay(1)), image(previous.atDay(1)).getId());
        assertEquals(id(last), image(last).getId());
    }

    @Test
    public void tappingADaySelectsItAndColorOpensItsPictureWhileAFinishedDayOpensItsShare() throws Exception {
        openDailyTab();
        LocalDate today = LocalDate.now();
        LocalDate day = today.getDayOfMonth() > 1 ? today.minusDays(1) : today;
        // an unfinished day is only selected by a tap
        assertTrue(cell(day).performClick());
        idle(100);
        assertEquals(Color.WHITE, ((TextView) cell(day).findViewById(R.id.tvDay)).getCurrentTextColor());
        // A tap on an unfinished day starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // "Color" opens the selected day's picture for coloring
        fragment.getView().findViewById(R.id.tv_color).performClick();
        idle(100);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(FullActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit_image", edit.getStringExtra("fragment_tag"));
        assertTrue(edit.getStringExtra("pixel_image").contains(image(day).getId()));

        // a finished day opens its picture to share at once
        PixelImage done = image(day);
        done.setFullFill(true);
        LocalPixelDataManager.getInstance().insertOrUpdatePixelImage(done, null);
        idle(100);
        // FullActivity's start methods ignore a second start within 500 ms of the clock
        Driver.awaitStartDebounce();
        // The finished day now goes straight to sharing, without the Color button.
        assertTrue(cell(day).performClick());
        idle(100);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("share_2", share.getStringExtra("fragment_tag"));
        assertTrue(share.getStringExtra("pixel_image").contains(done.getId()));
    }

    private Drawable flower() {
        return ((ImageView) fragment.getView().findViewById(R.id.iv_flower)).getDrawable();
    }

    @Test
    public void finishedDailyPicturesGrowTheMonthsFlowerAndTheMedalButtonOpensTheMedals() throws Exception {
        openDailyTab();
        LocalDate today = LocalDate.now();
        YearMonth month = YearMonth.from(today);
        // Kept to show that the reports below replace the drawable rather than change it in place.
        Drawable before = flower();
        // the coloring screen reports each finished daily picture to DailyManager
        DailyManager.instance.markImageFilled(image(today).getId());
        DailyManager.instance.markImageFilled(image(today.withDayOfMonth(1)).getId());
        idle(100);
        // each report redraws the month's flower, revealed in step with the finished count
        assertTrue(flower() instanceof RevealDrawable);
        assertNotSame(before, flower());
        // The count is 2 when today and the 1st are different days. On the 1st both calls name the
        // same picture, so the count is 1.
        assertEquals(today.getDayOfMonth() > 1 ? 2 : 1, DailyManager.instance.getFinishedCount(month));

        fragment.getView().findViewById(R.id.see_all).performClick();
        // The medal button's start is the first one after the drain in openDailyTab.
        Intent medals = shadowOf(main).getNextStartedActivity();
        assertEquals(MedalListActivity.class.getName(), medals.getComponent().getClassName());
    }

    @Test
    public void theDailyGuideShowsOnTheFirstVisitOnly() throws Exception {
        openDailyTab();
        // On the first open, the latest dialog is the daily guide.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof DailyGuideDialog);
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.tv_ok).performClick();
        assertFalse(guide.isShowing());
        tapTab(main, 0);
        tapTab(main, 1);
        // Leaving the tab and coming back shows no new dialog: the latest is still the dismissed
        // guide.
        assertSame(guide, ShadowDialog.getLatestDialog());
        assertFalse(guide.isShowing());
    }
}
