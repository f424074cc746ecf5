/*
 * Reads the stored number from the adsdk_sample preferences, or draws one with Random on first use
 * and stores it.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.adsdk.common.AppHolder;

import java.util.Random;

/**
 * This install's sample number, 0 to 99: drawn once and kept, so events can be sampled by it.
 */
public final class SampleCounter {
    public static synchronized int getSampleNumber() {
        Context context = AppHolder.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("adsdk_sample", Context.MODE_PRIVATE);
        int number = prefs.getInt("sample_number", -1);
        // -1 marks the unset state because drawn numbers are never negative; the class lock keeps
        // two first calls from drawing different numbers.
        if (number < 0) {
            number = new Random().nextInt(100);
            prefs.edit().putInt("sample_number", number).apply();
        }
        return number;
    }
}
