/*
 * Starts the splash screen in setUp, then builds MainActivity and finds the privacy dialog among
 * Robolectric's shown dialogs. The test checks that the dialog's two clickable spans start view
 * intents and that back leaves it up. It also checks that the understand button closes it and
 * stores key_show_privacy_policy as false. After that, a second MainActivity shows no such dialog.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The first start asks to accept the terms; their links open, and once understood it is not asked again. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDialogTest {

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
        Driver.startSplash();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static PrivacyPolicyDialog policyDialog() {
        // Only a dialog that is still showing counts, so a dismissed one gives null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PrivacyPolicyDialog && dialog.isShowing()) {
                return (PrivacyPolicyDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void theFirstStartShowsItUntilUnderstood() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivacyPolicyDialog dialog = policyDialog();
        assertTrue("shown on the first start", dialog != null);
        TextView content = dialog.findViewById(R.id.text_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links: the terms first, then the policy.
        assertEquals(2, links.length);
        assertEquals("Terms of Service", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The span is called with its TextView directly, as a tap on the link would call it.
        links[0].onClick(content);
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.vendor.example/tos1.html", terms.getDataString());
        links[1].onClick(content);
        assertEquals("https://www.vendor.example/pp1.html", shadowOf(main).getNextStartedActivity().getDataString());

        // Back is consumed, so the terms cannot be skipped that way.
        dialog.onBackPressed();
        assertTrue("back does not close it", dialog.isShowing());
        dialog.findViewById(R.id.text_understand).performClick();
        assertFalse(dialog.isShowing());
        // Read with a default of true, so false proves the stored value.
        assertFalse(PreferenceUtils.getBoolean2("key_show_privacy_policy", true));

        // Clears the recorded dialogs, so policyDialog can only find one shown by the new
        // activity.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("not asked again", policyDialog() == null);
    }
}
