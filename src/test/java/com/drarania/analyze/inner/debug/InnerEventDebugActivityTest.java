/*
 * Tests the analytics debug screen. Tapping the time switch changes the status text and stores "1"
 * under key_analyze_debug_time. A second instance built afterwards reads that value back and shows
 * the switch checked. On that instance, the crash button throws ArithmeticException straight out
 * of performClick, and the close button finishes the activity.
 */
package com.drarania.analyze.inner.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prefs.SpUtils;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The analytics debug screen stores its short-time switch, crashes on demand and closes. */
@RunWith(RobolectricTestRunner.class)
public class InnerEventDebugActivityTest {

    @Test
    public void theSwitchIsStoredAndShownAgain() {
        InnerEventDebugActivity activity = Robolectric.buildActivity(InnerEventDebugActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.time_status_text);
        // The status text shown while no value is stored.
        assertEquals("当前未设置，默认时间为30min", status.getText().toString());
        activity.findViewById(R.id.debug_time_switch).performClick();
        assertEquals("时间已重置为1min", status.getText().toString());
        assertEquals("1", SpUtils.getString(activity, "key_analyze_debug_time", ""));

        // A fresh activity reads the stored value, so its checked switch shows that the setting
        // outlives the first instance.
        InnerEventDebugActivity again = Robolectric.buildActivity(InnerEventDebugActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.debug_time_switch)).isChecked());
        // Robolectric runs the click on the test thread, so the exception reaches assertThrows.
        assertThrows(ArithmeticException.class, () -> again.findViewById(R.id.crash_button).performClick());
        again.findViewById(R.id.close_button).performClick();
        assertTrue(again.isFinishing());
    }
}
