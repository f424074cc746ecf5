/*
 * Java callbacks handed to the native object through Entry.setCallback, marked @Keep so shrinking
 * keeps their names for JNI lookup. The touch flags and the thing flags both use the values 1 to 3
 * but are separate sets; the thing set matches the mode numbers ThingController uses.
 */
package com.obritor.pixel.three;

import androidx.annotation.Keep;

@Keep
public interface NCallback {
    static final int NATIVE_CB_FLAG_LONG_TOUCH_START = 1;
    static final int NATIVE_CB_FLAG_LONG_TOUCH_END = 2;
    static final int NATIVE_CB_FLAG_PAN_START = 3;
    static final int NATIVE_CB_FLAG_ROTATE_START = 4;
    static final int NATIVE_CB_FLAG_ANIM_END = 100;
    static final int NATIVE_CB_FLAG_THING_BOMB = 1;
    static final int NATIVE_CB_FLAG_THING_BUCKET = 2;
    static final int NATIVE_CB_FLAG_THING_NONE = 3;

    @Keep
    public void onAnimStateChanged(int type);

    @Keep
    public void onTouchStateChanged(int type);

    @Keep
    public void onColorWrongClick(int colorIndex);

    @Keep
    public void onColorFilled(int colorIndex);

    @Keep
    public void onFirstTouchAutoScaleFired();

    @Keep
    public boolean ensureThingsEnable(int type);

    @Keep
    public void onThingsUsed(int type);
}
