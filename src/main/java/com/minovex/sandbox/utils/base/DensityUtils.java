/*
 * Converts dp to pixels by multiplying by the display density and rounding, with aliases that all
 * reach the two dpToPx forms.
 */
package com.minovex.sandbox.utils.base;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px conversions. Results are rounded to the nearest pixel; the forms without a context
 * use the system display metrics.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(float dp) {
        return round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPxInt(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    private static int round(float px) {
        // Adding or subtracting 0.5 before the cast, which truncates toward zero, rounds half away
        // from zero: 1.5 dp at density 2.625 is 3.9375, plus 0.5 is 4.4375, giving 4; -3.9375
        // gives -4.
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }
}
