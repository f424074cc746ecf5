/*
 * Opens the feedback page the way the app does: startRateUs is called on a splash activity, and
 * SecondLevelActivity is built from the intent it started. The test then drives the page's input
 * and send button against the stub game server. A blank entry must bring the empty-input toast and
 * keep the page open. A typed entry must finish the page, reach the server trimmed with star 5,
 * and set the flag that keeps the rate prompt away.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.SecondLevelActivity;
import com.minovex.sandbox.ui.welcome.SplashActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The settings' feedback page sends the typed text; an empty text only asks for one. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEmptyTextIsRefusedAndATypedOneReachesTheServer() throws Exception {
        SplashActivity splash = Driver.startSplash().get();
        SecondLevelActivity.startRateUs(splash);
        // Under Robolectric the start is only recorded, so the page is built from that intent by
        // hand.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        SecondLevelActivity page = Robolectric.buildActivity(SecondLevelActivity.class, intent).setup().get();
        EditText input = page.findViewById(R.id.et_input);

        // Spaces only: the text is trimmed before the empty check.
        input.setText("   ");
        page.findViewById(R.id.next).performClick();
        assertEquals(App.application.getString(R.string.feedback_input_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        // The trailing space checks that the trim also applies to the text that is sent.
        input.setText("The bucket misses a cell ");
        page.findViewById(R.id.next).performClick();
        assertTrue(page.isFinishing());
        assertEquals(App.application.getString(R.string.rate_success), ShadowToast.getTextOfLatestToast());
        // Sending happens in the background, so the test polls until the stub has the text.
        Driver.waitFor("the server receives the feedback", () -> !server.feedbackTexts().isEmpty());
        assertEquals(Collections.singletonList("The bucket misses a cell"), server.feedbackTexts());
        // The form's star field goes with the feedback request, as the first /feedback request
        // shows.
        assertEquals("5", server.requests("/feedback").get(0).form().get("star"));
        // feedback given: the rate prompt does not come back
        assertTrue(PreferenceUtils.getBoolean2("key_rate_finish", false));
    }
}
