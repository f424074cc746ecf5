/*
 * Tests the survey prompt against a splash activity whose A/B values hold a survey link, an
 * install-age setting and a finished-picture count. setUp waits for the A/B values the app
 * publishes at its start and then writes its own, so the app's values cannot overwrite them. It
 * also clears the prompter's static flags by reflection so that each test sees the state of a
 * fresh process. The test changes one condition at a time and checks that the dialog appears only
 * once they all hold. After the dialog is shown, its go button opens the link, and the link is
 * recorded so that no second prompt appears.
 */
package app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.ui.welcome.SplashActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The survey shows once, when its A/B link is set, enough pictures are finished and the install age fits. */
@RunWith(RobolectricTestRunner.class)
public class SurveyPrompterTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. It is a long, so days × DAY stays
     * exact; 10 days gives 864,000,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final GameServerStub server = new GameServerStub();
    private SplashActivity activity;
    /**
     * The prompter is handed this main-looper handler, so whatever it posts runs when the test
     * idles the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Driver.startSplash().get();
        // the A/B results the app publishes at its start come first; the test's values then stay
        Driver.awaitAbStart();
        Map<String, Object> ab = new HashMap<>();
        ab.put("survey_qlink", "https://survey.example/q1");
        // The assertions below show how this value is read: an install age of 2 days passes and 10
        // days does not.
        ab.put("survey_qday", "1,3");
        // The minimum number of finished pictures: the test shows that 1 is too few and 2 is
        // enough.
        ab.put("survey_pic", "2");
        BitColorABTestManager.getInstance().update(null, ab);
        // the prompter keeps its state for the process: start each test as a fresh process does
        for (String name : new String[]{"surveyShown", "configLoaded", "menuOpen", "loading", "suspended"}) {
            // Each named static boolean is set to false, so flags left over from an earlier test
            // in the same process cannot block the prompt.
            Field field = SurveyPrompter.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        SurveyPrompter.reset();
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the A/B values keeps the survey link out of later tests in this process.
        BitColorABTestManager.getInstance().update(null, new HashMap<>());
    }

    private static void installedDaysAgo(int days) throws Exception {
        // Takes the app's own package info, moves firstInstallTime back by the given number of
        // days and installs the result again through the shadow package manager, so the prompter
        // reads the new install age.
        PackageInfo info = App.application.getPackageManager().getPackageInfo(App.application.getPackageName(), 0);
        info.firstInstallTime = System.currentTimeMillis() - days * DAY;
        shadowOf(App.application.getPackageManager()).installPackage(info);
    }

    private boolean prompt() {
        SurveyPrompter.tryShowSurvey(activity, handler);
        // True only when the latest dialog is a SurveyDialog; after ShadowDialog.reset the latest
        // dialog is null, so the result is false until a new one is shown.
        return ShadowDialog.getLatestDialog() instanceof SurveyDialog;
    }

    @Test
    public void showsOnceWhenItsRulesHold() throws Exception {
        installedDaysAgo(2);
        // Starts one finished picture short of the two that the A/B setting requires.
        PreferenceUtils.putInt2("utag_finish", 1);
        assertFalse("the first check after the start is skipped", prompt());
        assertFalse("one finished picture is too few", prompt());
        PreferenceUtils.putInt2("utag_finish", 2);
        installedDaysAgo(10);
        assertFalse("installed too long ago", prompt());
        // With the install age and the picture count both fitting, an open menu is the only
        // condition left to block the prompt.
        installedDaysAgo(2);
        SurveyPrompter.setMenuOpen(true);
        assertFalse("not over an open menu", prompt());
        SurveyPrompter.setMenuOpen(false);

        assertTrue(prompt());
        SurveyDialog dialog = (SurveyDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_go).performClick();
        assertFalse(dialog.isShowing());
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://survey.example/q1", link.getDataString());

        // Clearing the dialog record means a null latest dialog below proves that no new dialog
        // was shown.
        ShadowDialog.reset();
        SurveyPrompter.tryShowSurvey(activity, handler);
        assertNull("shown once", ShadowDialog.getLatestDialog());
        // The link is stored as a key in its own preference file, set to true once the survey has
        // been shown.
        assertTrue(App.application.getSharedPreferences("pref_survey_qlink", 0).getBoolean("https://survey.example/q1", false));
    }
}
