/*
 * Runs the free-prop offer under Robolectric through BonusPropHelper and OpenBonusDialog, each
 * test getting its activity from a fresh splash start. The first test changes one condition at a
 * time (install age, A/B flag, free picture, closed today) and checks whether showBonusDialog gets
 * as far as stamping the image's adShowId. The second clicks the dialog's two buttons, then checks
 * that grantProp changes only the stored count of the prop it is given. tearDown leaves the app
 * and empties the A/B values, so a flag set here cannot turn the offer on in later tests.
 */
package app.reward2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dailytask.DailyTaskManagerTest;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The free-prop offer before coloring: the gates that keep it away, the offer dialog's buttons, and
 * the two props it gives. The offer itself needs a loaded rewarded video; the ad SDK does not finish
 * starting under Robolectric, so showBonusDialog stops at AdManager.isAdReady there.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusPropHelperTest {

    /**
     * Collects what showBonusDialog passes to its callback; it is cleared before each call, so
     * every check sees one call's answers only.
     */
    private final List<Boolean> answers = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        Driver.leaveApp();
        BitColorABTestManager.getInstance().update(null, Collections.emptyMap());
    }

    private AppCompatActivity activity() {
        return Driver.startSplash().get();
    }

    /** Whether the offer passed every gate up to the video check, which stamps the image. */
    private boolean reachesTheVideo(PixelImage image) {
        answers.clear();
        // Cleared first, so a stamp left by an earlier case cannot make this case look like it
        // passed.
        image.adShowId = null;
        assertNull(BonusPropHelper.showBonusDialog(activity(), answers::add, image));
        // Every path ends here without a video, so exactly one false answer is expected whichever
        // gate stops the offer.
        assertEquals(Collections.singletonList(false), answers);
        return image.adShowId != null;
    }

    @Test
    public void theOfferReachesTheVideoOnlyPastItsGates() throws Exception {
        PixelImage image = new PixelImage();
        image.setFree(true);
        // the A/B test is off
        DailyTaskManagerTest.freshInstall(3, Collections.emptyMap());
        // A finish is recorded once, up front, so in each case below only the gate being tested
        // changes.
        PreferenceUtils.putInt2("utag_finish", 1);
        BonusPropHelper.recordFinishedPicDate();
        assertFalse(reachesTheVideo(image));
        // installed today
        DailyTaskManagerTest.freshInstall(0, Collections.singletonMap("open_prop", true));
        assertFalse(reachesTheVideo(image));
        // days after the install, with a picture finished today
        DailyTaskManagerTest.freshInstall(3, Collections.singletonMap("open_prop", true));
        // Only this state passes every gate: the flag is on, the install was days ago, the picture
        // is free and the offer was not closed today.
        assertTrue(reachesTheVideo(image));
        // a picture that is not free
        image.setFree(false);
        assertFalse(reachesTheVideo(image));
        // Made free again, so the next case differs only by the closed-today mark.
        image.setFree(true);
        // the offer was closed today
        BonusPropHelper.onBonusClosed();
        assertFalse(reachesTheVideo(image));
    }

    @Test
    public void theOfferDialogsButtonsAndTheGrantedProps() throws Exception {
        List<String> heard = new ArrayList<>();
        // Records which callback fires, so each click is shown to call exactly one of them.
        OpenBonusDialog.Listener listener = new OpenBonusDialog.Listener() {
            @Override
            public void onDismissed(OpenBonusDialog dialog) {
                heard.add("dismissed");
            }

            @Override
            public void onConfirm(OpenBonusDialog dialog) {
                heard.add("confirm");
            }
        };
        OpenBonusDialog dialog = new OpenBonusDialog(activity(), 2, listener);
        dialog.show();
        dialog.findViewById(R.id.btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("confirm"), heard);
        heard.clear();
        // A new dialog is needed because the confirm click closed the first one.
        dialog = new OpenBonusDialog(activity(), 2, listener);
        dialog.show();
        dialog.findViewById(R.id.close).performClick();
        assertEquals(Collections.singletonList("dismissed"), heard);

        // the rewarded video's close grants two of the offered prop, and only of it
        int hints = PreferenceUtils.getInt2("key_tip_count", 2);
        // Both counts are read with the same default that the checks use, so the sums hold whether
        // or not the keys were stored before.
        int buckets = PreferenceUtils.getInt2("key_bucket_count", 2);
        BonusPropHelper.grantProp(2);
        assertEquals(hints + 2, PreferenceUtils.getInt2("key_tip_count", 2));
        assertEquals(buckets, PreferenceUtils.getInt2("key_bucket_count", 2));
        BonusPropHelper.grantProp(1);
        // Prop 1 adds two buckets, just as prop 2 added two hints.
        assertEquals(buckets + 2, PreferenceUtils.getInt2("key_bucket_count", 2));
    }
}
