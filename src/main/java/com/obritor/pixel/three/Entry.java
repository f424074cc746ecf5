/*
 * Declares the JNI entry points for a native pixel object addressed by a long handle. loadObj
 * creates it from a model path, font path, save-state path and four shader sources, and
 * setCallback attaches the Java listener. MyRenderer calls deactiveObj when the EGL context is
 * destroyed and reactiveObj on the next surface creation, and unloadObj frees the object. Every
 * other method reads or changes that object's transform, colors, mode or save file.
 */
package com.obritor.pixel.three;

import android.graphics.Bitmap;

public class Entry {
    public static native void nSetPaddingBottom(long obj, int paddingBottom);

    public static native void nSetForceHandleNextClickToScale(long obj, boolean force);

    public static native void nSetBackgroundColor(long obj, float r, float g, float b, float a);

    public static native void nAnimToTransformStat(long obj, float[] transform,
                                                   long durationMs, long startDelayMs);
    @Deprecated
    public static native int nLocateToHintPosition(long obj, int hintPosition);

    public static native int nScheduleSelectColorByIndex(long obj, int colorIndex);

    public static native void nSetTransformStat(long obj, float[] transform);

    public static native void nAnimateToOrigin(long obj);

    public static native void nCancelTransformAnim(long obj);

    public static native void debugFillAll(long obj);

    public static native long loadObj(String model, String fontFile, String saveStateFile,
                                      String vert1, String frag1, String vert2, String frag2);

    public static native long reactiveObj(String fontFile, long obj);

    public static native void setCallback(long obj, NCallback callback);

    public static native void deactiveObj(long obj);

    public static native void unloadObj(long obj);

    public static native int nGetColorBeanCount(long obj);

    /**
     * Fills outColorIndexes with one color index per bean and out with two counts per bean;
     * MyRenderer sizes both arrays from nGetColorBeanCount.
     */
    public static native int nGetColorBeans(long obj, int[] outColorIndexes, int[] out);

    public static native void nGetTransformStat(long obj, float[] out);

    public static native void nSetOnlyViewMode(long obj, boolean onlyViewMode);

    /**
     * MyRenderer treats a negative result as a failed write.
     */
    public static native int nWriteSaveStateToFile(long obj, String saveFile);

    public static native void nRenderBitmap(long obj, Bitmap bitmap);

    public static native void nSetThingMode(long obj, int thingMode);
}
