package com.minovex.sandbox.util.common;

import android.content.Context;

import com.minovex.sandbox.utils.base.DensityUtils;

/**
 * Older name of the dp conversions; see DensityUtils.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}
