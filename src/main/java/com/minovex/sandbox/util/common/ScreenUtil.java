package com.minovex.sandbox.util.common;

import android.content.Context;

import com.minovex.sandbox.utils.base.DisplayUtils;

/**
 * Older name of the screen size queries; see DisplayUtils.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }
}
