/*
 * Drives a GLSurfaceView frame loop for a native renderer and the native pixel object from Entry.
 * The constructor creates the renderer handle, and setData must supply the model and save-state
 * paths before the first onSurfaceCreated. That call loads the object, or reattaches it after
 * onEglContextDestroy, uploads a background texture and reports the object's color regions through
 * OnCreateCallback. onSurfaceChanged and onDrawFrame forward size and touch state to the renderer.
 * Most public setters need the object handle and throw until it exists; onActivityDestroy frees
 * both handles once.
 */
package com.obritor.pixel.three;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import androidx.annotation.Keep;

import app.coloring.palette.ColorRegion;

import com.minovex.sandbox.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import touch.TouchInput;

@Keep
public class MyRenderer implements GLSurfaceView.Renderer {
    public static final String TAG = "MyRenderer";
    private static final String ASSET_FONT_FILE = "arial.ttf";
    public static native long nCreateRenderer();
    /**
     * Native renderer handle from nCreateRenderer; freed only by onActivityDestroy.
     */
    private final long mPtr;
    private String modelFile, saveStateFile;
    /**
     * Native pixel-object handle: 0 until the first onSurfaceCreated. It is kept across EGL
     * context loss, so the next surface creation reactivates the object instead of reloading it.
     */
    private long mPixelObj;
    /**
     * Shared 512x512 ARGB_8888 target for renderToBitmap; every call returns this same instance,
     * so its pixels change on the next render.
     */
    private Bitmap bitmapThumb;
    private final TouchInput mTouchInput;
    private int width, height;
    private OnCreateCallback mOnCreateCallback;
    private final NCallback nCallback;

    private final float density;

    /**
     * Volatile so that a second onActivityDestroy from any thread sees the first one and does not
     * free the handles again.
     */
    private volatile boolean destroyed;

    /**
     * Last padding sent to native code, returned by getPixelObjPaddingBottom without a native
     * call.
     */
    private int pixelObjPaddingBottom;

    public MyRenderer(Context ctx, OnCreateCallback callback, NCallback nCallback) {
        mPtr = nCreateRenderer();
        density = ctx.getResources().getDisplayMetrics().density;
        mTouchInput = new TouchInput();
        mOnCreateCallback = callback;
        this.nCallback = nCallback;
        bitmapThumb = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
    }

    public static native void nSurfaceChanged(long ptr, int w, int h, float density);

    public static native int nQuickGenerateTexture(long ptr, Bitmap bitmap);

    public static native void nSetBackgroundObjVisible(long ptr, boolean visible);

    public static native void nShowSimpleRectAlphaAnim(long ptr, int align, int color,
                                                       int left, int top, int right, int bottom,
                                                       float r, float g, float b, long delayMillis);

    public static native void nSurfaceCreated(long ptr, long pixelObj, int bgTex);

    public static native void nDispatchTouchInput(long ptr, int action, float x, float y, float dx, float dy, int pointerCount, int modifiers, long timestamp);

    public static native void nDrawFrame(long ptr);

    public static native void nDestroyRenderer(long ptr);

    /**
     * Guard for calls that need the pixel object; it throws before onSurfaceCreated has loaded it.
     */
    private void checkPixelObj() {
        if (mPixelObj == 0) {
            throw new RuntimeException("mPixelObj not init");
        }
    }

    public void debug_fillall() {
        checkPixelObj();
        Entry.debugFillAll(mPixelObj);
    }

    /**
     * Builds one ColorRegion per native bean, numbered from 1 by position. For bean i,
     * numbers[2i+1] is the filled count and numbers[2i] is added to it to get the total; e.g. the
     * pair {7, 3} gives filledCount 3 and totalCount 10.
     */
    private List<ColorRegion> getColorBeans() {
        checkPixelObj();
        int len = Entry.nGetColorBeanCount(mPixelObj);
        int[] colorIndexes = new int[len];
        // two counts per color bean
        int[] numbers = new int[len * 2];
        Entry.nGetColorBeans(mPixelObj, colorIndexes, numbers);
        List<ColorRegion> beans = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            ColorRegion colorRegion = new ColorRegion(colorIndexes[i], i + 1);
            colorRegion.filledCount = numbers[i * 2 + 1];
            colorRegion.totalCount = colorRegion.filledCount + numbers[i * 2];
            beans.add(colorRegion);
        }
        return beans;
    }

    /**
     * Reads the four shader sources from raw resources and copies the font asset into the cache
     * directory if it is not there yet. It then creates the native object and attaches nCallback.
     * It runs from onSurfaceCreated, where the GL context is current.
     */
    private void loadObj(String model, String fontFile, String saveStateFile) {
        Resources res = App.application.getResources();
        final String vert0 = ResourceUtils.loadRawText(res, R.raw.shader_pixelobj_vert);
        final String frag0 = ResourceUtils.loadRawText(res, R.raw.shader_pixelobj_frag);
        final String vert1 = ResourceUtils.loadRawText(res, R.raw.shader_pixeltext_vert);
        final String frag1 = ResourceUtils.loadRawText(res, R.raw.shader_pixeltext_frag);
        File ttfFile = new File(App.application.getCacheDir(), fontFile);
        ResourceUtils.copyAssetIfMissing(fontFile, ttfFile);
        mPixelObj = Entry.loadObj(model, ttfFile.getAbsolutePath(), saveStateFile, vert0, frag0, vert1, frag1);
        Entry.setCallback(mPixelObj, nCallback);
    }

    /**
     * Reattaches the existing object using the font copy that loadObj left in the cache directory,
     * then registers the callback again.
     */
    private void reactiveObj() {
        File ttfFile = new File(App.application.getCacheDir(), ASSET_FONT_FILE);
        Entry.reactiveObj(ttfFile.getAbsolutePath(), mPixelObj);
        Entry.setCallback(mPixelObj, nCallback);
    }

    public void setPixelObjUseOutsideBackground(boolean b) {
        checkPixelObj();
        Entry.nSetOnlyViewMode(mPixelObj, b);
    }

    public void cancelTransformAnim() {
        checkPixelObj();
        Entry.nCancelTransformAnim(mPixelObj);
    }

    /**
     * Forwards the given input on the caller's thread without taking any lock, unlike the
     * per-frame dispatch in onDrawFrame.
     */
    public void dispatchTouchInput(TouchInput touchInput) {
        nDispatchTouchInput(mPtr,
                touchInput.action, touchInput.x, touchInput.y, touchInput.dx, touchInput.dy,
                touchInput.pointerCount, touchInput.modifiers, touchInput.timestamp);
    }

    public void setBackgroundColor(float r, float g, float b, float a) {
        checkPixelObj();
        Entry.nSetBackgroundColor(mPixelObj, r, g, b, a);
    }

    public void animReposition() {
        if (mPixelObj != 0) {
            Entry.nAnimateToOrigin(mPixelObj);
        }
    }

    /**
     * Repeated calls do nothing because of the destroyed flag; the renderer is destroyed before
     * the pixel object is unloaded.
     */
    public void onActivityDestroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        nDestroyRenderer(mPtr);
        if (mPixelObj != 0) {
            Entry.unloadObj(mPixelObj);
        }
    }

    /**
     * Only deactivates the object and keeps its handle, so the following onSurfaceCreated takes
     * the reactiveObj branch.
     */
    public void onEglContextDestroy() {
        if (mPixelObj != 0) {
            Entry.deactiveObj(mPixelObj);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The touch fields are read under their lock, so a writer holding the same lock can't
        // leave a half-updated event for this frame.
        synchronized (mTouchInput.lock) {
            nDispatchTouchInput(mPtr,
                    mTouchInput.action, mTouchInput.x, mTouchInput.y, mTouchInput.dx, mTouchInput.dy,
                    mTouchInput.pointerCount, mTouchInput.modifiers, mTouchInput.timestamp);
        }
        nDrawFrame(mPtr);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // Density has a floor of 2.0 before it reaches native code: a 1.5 display passes 2.0 and a
        // 3.0 display passes 3.0.
        nSurfaceChanged(mPtr, width, height, Math.max(2.0f, density));
    }

    public void animTransform(TransformState stat, long animLength) {
        animTransform(stat, animLength, 0);
    }

    /**
     * Turns the state into a float array and lets native code animate to it after delayMillis.
     */
    public void animTransform(TransformState state, long animLength, long delayMillis) {
        checkPixelObj();
        float[] stat = state.toArray();
        Entry.nAnimToTransformStat(mPixelObj, stat, animLength, delayMillis);
    }

    public void setPixelDrawablePaddingBottom(int paddingBottom) {
        checkPixelObj();
        Entry.nSetPaddingBottom(mPixelObj, paddingBottom);
        pixelObjPaddingBottom = paddingBottom;
    }

    public TransformState getTransformStat() {
        checkPixelObj();
        // Native code fills five floats, which TransformState.fromArray turns back into a state.
        final float[] stat = new float[5];
        Entry.nGetTransformStat(mPixelObj, stat);
        return TransformState.fromArray(stat);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        boolean hasExistPixelObj;
        // A zero handle means first creation, so the object is loaded; otherwise the context was
        // lost and the object is reactivated.
        if (mPixelObj == 0) {
            loadObj(modelFile, ASSET_FONT_FILE, saveStateFile);
            hasExistPixelObj = false;
        } else {
            reactiveObj();
            hasExistPixelObj = true;
        }

        final BitmapFactory.Options o = new BitmapFactory.Options();
        // Decode at the resource's own pixel size, without density scaling.
        o.inScaled = false;
        Bitmap bitmap = null;
        // Decode failures, including OutOfMemoryError, are logged and leave bitmap null; tex[0]
        // then stays 0 and is passed to the renderer as the texture id.
        try {
            bitmap = BitmapFactory.decodeResource(App.application.getResources(), R.drawable.bg_share, o);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        int[] tex = new int[1];
        if (bitmap != null) {
            tex[0] = nQuickGenerateTexture(mPtr, bitmap);
            // The bitmap is recycled right after upload and must not be used past this point.
            bitmap.recycle();
        }
        nSurfaceCreated(mPtr, mPixelObj, tex[0]);
        List<ColorRegion> colorBeans = getColorBeans();
        // Reported on the GL thread; hasExistPixelObj is true only when the object was
        // reactivated.
        mOnCreateCallback.onCreated(hasExistPixelObj, colorBeans);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setThingMode(int mode) {
        checkPixelObj();
        Entry.nSetThingMode(mPixelObj, mode);
    }

    public void saveStateToFile() {
        checkPixelObj();
        // Writes to the path given by setData; a negative native result becomes a
        // RuntimeException.
        if (Entry.nWriteSaveStateToFile(mPixelObj, saveStateFile) < 0) {
            throw new RuntimeException("save failed");
        }
    }

    public void setTransform(TransformState stat) {
        checkPixelObj();
        float[] stats = stat.toArray();
        Entry.nSetTransformStat(mPixelObj, stats);
    }

    public void locateToHintPosition(int hintPosition) {
        checkPixelObj();
        // The native return value is ignored.
        Entry.nLocateToHintPosition(mPixelObj, hintPosition);
    }

    public void scheduleSelectColorByIndex(int index) {
        checkPixelObj();
        Entry.nScheduleSelectColorByIndex(mPixelObj, index);
    }

    public void setData(String modelFile, String saveStateFile) {
        this.modelFile = modelFile;
        this.saveStateFile = saveStateFile;
    }

    public int getPixelObjPaddingBottom() {
        return pixelObjPaddingBottom;
    }

    public void setBackgroundTextureVisible(boolean visible) {
        nSetBackgroundObjVisible(mPtr, visible);
    }

    /**
     * Converts the red, green and blue channels of fillColor to 0..1 floats and drops its alpha;
     * e.g. 0xFF808080 gives 128/255, about 0.502, for each channel. color and align pass through
     * unchanged.
     */
    public void setShowRect(Rect rect, int align, int color, int fillColor, long millis) {
        float r = Color.red(fillColor) / 255.0f;
        float g = Color.green(fillColor) / 255.0f;
        float b = Color.blue(fillColor) / 255.0f;
        nShowSimpleRectAlphaAnim(mPtr, align, color, rect.left, rect.top, rect.right, rect.bottom, r, g, b, millis);
    }

    public void setForceHandleNextClickToScale(boolean b) {
        Entry.nSetForceHandleNextClickToScale(mPixelObj, b);
    }

    public Bitmap renderToBitmap() {
        // With no object yet, the bitmap is returned as it last was.
        if (mPixelObj != 0) {
            Entry.nRenderBitmap(mPixelObj, bitmapThumb);
        }
        return bitmapThumb;
    }

    public interface OnCreateCallback {
        public void onCreated(boolean hasExistPixelObj, List<ColorRegion> colorBeans);
    }
}
