/*
 * Reads the screen size from the resources' display metrics and checks the device's supported
 * ABIs.
 */
package com.minovex.sandbox.utils.base;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen size and device ABI queries.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // widthPixels follows the current orientation, so width and height swap when the device
        // rotates.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * True when the device supports an ARM ABI (armeabi, armeabi-v7a or arm64-v8a).
     */
    public static boolean hasArmAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null) {
            return false;
        }
        for (String abi : abis) {
            // The prefix test matches armeabi, armeabi-v7a and arm64-v8a but not x86 or x86_64;
            // one ARM entry anywhere in the list is enough.
            if (abi != null && abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }
}
