/*
 * Unit tests of EnergyBallController against a real EnergyView, without opening the coloring
 * screen. controller() stores the finished count and the A/B groups, with way "b" throughout,
 * before building the controller. Only after that does it call updateVisibility, which shows or
 * hides the shared view. advance stands in for right fills by calling advanceProgress once per
 * fill. The test object subscribes to EventBus to record each EnergyStateEvent count. tearDown
 * clears the A/B values.
 */
package app.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.ui.edit.widget.EnergyView;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.EnergyStateEvent;

/** The energy ball's rules, with way "b" (its full bar drains into a bomb cell; way "a" swaps GIF icons). */
@RunWith(RobolectricTestRunner.class)
public class EnergyBallControllerTest {
    /**
     * One view is shared by every controller a test builds, so its visibility reflects the last
     * updateVisibility.
     */
    private final EnergyView view = new EnergyView(RuntimeEnvironment.getApplication(), null);
    private final List<Integer> states = new ArrayList<>();

    @Subscribe
    public void onState(EnergyStateEvent event) {
        states.add(event.count);
    }

    @After
    public void tearDown() {
        BitColorABTestManager.getInstance().update(null, new HashMap<>());
    }

    private EnergyBallController controller(int finished, String energy) {
        PreferenceUtils.putInt2("utag_finish", finished);
        EditImageFragmentTest.energyBallTest(energy, "b");
        // Preferences and A/B values must be set before this line. A null first argument is enough
        // for these rules.
        EnergyBallController controller = new EnergyBallController(null, new Handler(Looper.getMainLooper()), view);
        controller.updateVisibility();
        return controller;
    }

    private void advance(EnergyBallController controller, int fills) {
        for (int i = 0; i < fills; i++) {
            controller.advanceProgress();
        }
    }

    @Test
    public void theBallIsOnlyForUsersWithThreeFinishedPicturesInGroupBOrC() throws Exception {
        // Group "a" and a missing group both keep the ball off, even after 3 finished pictures.
        for (String energy : new String[] {"a", null}) {
            EnergyBallController off = controller(3, energy);
            assertFalse(off.isEnabled());
            assertEquals(View.GONE, view.getVisibility());
        }
        EnergyBallController newUser = controller(2, "c");
        assertFalse(newUser.isEnabled());
        // A disabled controller ignores fills, and the bar stays at 0.
        advance(newUser, 10);
        assertEquals(0f, EditImageFragmentTest.energy(view), 0f);
        assertTrue(controller(3, "b").isEnabled());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Group "c": the bar loses 2 % a second while loading, paused time included. */
    @Test
    public void aPausedBarDecaysWhileLoadingButAFullOneStaysFullUntilItsBomb() throws Exception {
        EventBus.getDefault().register(this);
        EnergyBallController controller = controller(3, "c");
        controller.onResume();
        advance(controller, 50);
        controller.onPause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        controller.onResume();
        // 50 fills give 0.5. Ten seconds at 2 % a second take off 0.2, leaving 0.3.
        assertEquals(0.3f, EditImageFragmentTest.energy(view), 0.001f);

        // full: one event, and no gain or decay until the bomb has gone off
        advance(controller, 75);
        assertEquals(1f, EditImageFragmentTest.energy(view), 0f);
        // Reaching full posts a single event, with count 2.
        assertEquals(List.of(2), states);
        controller.onPause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        controller.onResume();
        assertEquals(1f, EditImageFragmentTest.energy(view), 0f);
        controller.onBombTriggered();
        advance(controller, 5);
        // After the bomb, 5 more fills post no further event.
        assertEquals(List.of(2), states);
        controller.release();
        // Unregistered, so later tests do not post into this instance's list.
        EventBus.getDefault().unregister(this);
    }
}
