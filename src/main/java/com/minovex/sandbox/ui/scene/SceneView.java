/*
 * Draws a zoomable scene made of a background bitmap and a list of element bitmaps, each with
 * optional frame-driven animations, and answers hit tests against that scene. onDrawBitmap paints,
 * in order, the background (optionally revealed from gray to color), the elements in list order, a
 * diagonal shine sweep, and a Lottie guide pinned to a touched scene point. No animation has a
 * timer: each frame adds a fixed step to a progress value and calls invalidate() until the value
 * reaches 1, so lengths are counted in frames. startReveal, startShine and showGuide only set
 * state and request a redraw, while the draw pass advances and ends the animations and fires their
 * end callbacks.
 */
package com.minovex.sandbox.ui.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;

import java.util.List;

import app.gallery.ZoomImageView;

import model.LoadedElement;
import model.LoadedTheme;

public class SceneView extends ZoomImageView {
    /**
     * findItemAt, getVisibleSceneObjRect, isInsideScene and startShine dereference this without a
     * null check, so setSceneObj must run before them.
     */
    public LoadedTheme sceneObj;

    private LottieDrawable guideDrawable;
    /**
     * Scene point where the guide is drawn; null means no guide is showing, which is how hideGuide
     * and onDrawBitmap tell.
     */
    private Point sceneObjPointTouched;
    private PointF guideOffset;

    /**
     * Scratch rectangle shared by every clip in the draw pass.
     */
    private RectF clipBounds = new RectF();
    private boolean revealing;
    private float revealProgress;
    
    private final Matrix shineMatrix = new Matrix();
    private final Paint shinePaint = new Paint();
    private boolean shining;
    private float shineProgress;
    private LinearGradient shineGradient;
    
    /**
     * Read only on the frame a background reveal finishes, to choose gray or normal paint for it.
     */
    private boolean backgroundGray = true;

    /**
     * Saturation 0 makes any bitmap drawn with this paint grayscale; the single static paint is
     * shared by all instances.
     */
    private static final Paint grayPaint = new Paint();
    
    static {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        grayPaint.setFilterBitmap(false);
    }
    
    private Runnable shineEndAction;
    private Runnable revealEndAction;
    
    /**
     * Three x,y pairs each for triangle positions and texture coordinates, plus a matrix, reused
     * on every frame instead of being allocated while drawing.
     */
    private final float[] posVerts = new float[6];
    private final float[] texVerts = new float[6];
    private final Matrix tempMatrix = new Matrix();
    
    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDrawBitmap(Canvas canvas, Bitmap bitmap, Matrix matrix, Paint paint) {
        // With the supplied matrix on the canvas, everything below is drawn in scene coordinates.
        canvas.setMatrix(matrix);
        boolean revealEnd = false;

        // 揭示动画，展示逐渐出现
        if(revealing){
            // Progress is checked before drawing, so the frame that sees it reach 1 draws the full
            // bitmap once. The end action is posted, so it runs after this draw pass, and cleared
            // so it fires only once.
            if(revealProgress >= 1){
                revealEnd = true;
                revealing = false;
                if(revealEndAction != null){
                    post(revealEndAction);
                    revealEndAction = null;
                }
            }
            if(isApi28Plus()) {
                // 用 drawVertices 绘制图片
                if(revealEnd){
                    // Dropping the cached shader makes the next reveal build a fresh one.
                    sceneObj.background.revealShader = null; // 恢复资源
                    canvas.drawBitmap(bitmap, 0, 0, backgroundGray ? grayPaint : paint);
                } else {

                    canvas.drawBitmap(bitmap, 0, 0, grayPaint);

                    canvas.save();
                    
                    // Built on the first reveal frame and cached on the background object so later
                    // frames reuse it.
                    BitmapShader shader = sceneObj.background.revealShader;
                    
                    if(shader == null) {
                        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        sceneObj.background.revealShader = shader;
                    }
                    
                    float ww = bitmap.getWidth();
                    float hh = bitmap.getHeight();
                    
                    // The paint belongs to the caller, so the shader set here is cleared again
                    // right after drawVertices.
                    paint.setShader(shader);
                    clipBounds.set(0, 0, ww, hh);
                    canvas.clipRect(clipBounds);
                    
                    // 顶点坐标 - 三角形
                    float[] x = posVerts;
                    // The triangle has corners (0,0), (2w·p,0) and (0,2h·p), and its texture
                    // coordinates equal its positions, so the bitmap maps 1:1. For an 800×600
                    // bitmap at p = 0.5 the hypotenuse runs from (800,0) to (0,600), coloring the
                    // upper-left half; at p = 1 it passes through (800,600), so the clipped
                    // triangle covers the whole bitmap.
                    x[0] = 0;
                    x[1] = 0;
                    x[2] = ww * 2f * revealProgress;
                    x[3] = 0;
                    x[4] = 0;
                    x[5] = hh * 2f * revealProgress;
                    // 纹理坐标
                    float[] y = texVerts;
                    y[0] = 0;
                    y[1] = 0;
                    y[2] = ww * 2f * revealProgress;
                    y[3] = 0;
                    y[4] = 0;
                    y[5] = hh * 2f * revealProgress;
                    
                    // vertexCount 6 counts floats, so this is one triangle from three x,y pairs,
                    // with no colors or indices.
                    canvas.drawVertices(
                            Canvas.VertexMode.TRIANGLES,
                            6,
                            x,
                            0,
                            y,
                            0,
                            null,
                            0,
                            null,
                            0,
                            0,
                            paint);
                    paint.setShader(null);
                    canvas.restore();
                    
                    // A step of 0.006 makes this reveal about 167 frames long.
                    revealProgress += 0.006;
                    invalidate();
                }
            }
            else {
                if(revealEnd){
                    canvas.drawBitmap(bitmap, 0, 0, backgroundGray ? grayPaint : paint);
                } else {
                    // The color is clipped to a rectangle widening left to right: at p = 0.25 on
                    // an 800-wide bitmap, columns 0 to 200 show in color over the gray copy.
                    clipBounds.set(0,0, bitmap.getWidth() * revealProgress, bitmap.getHeight());
                    // A step of 0.008 gives about 125 frames, so this path runs faster than the
                    // drawVertices one.
                    revealProgress += 0.008;
                    
                    // 画灰色背景
                    canvas.drawBitmap(bitmap, 0, 0, grayPaint);
                    
                    canvas.save();
                    canvas.clipRect(clipBounds);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    canvas.restore();
                    
                    invalidate();
                }
            }
        } else {
            // Outside a reveal the caller's paint is used whatever backgroundGray holds.
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        
        if (sceneObj != null) {

            // List order is draw order, so later elements cover earlier ones; findItemAt searches
            // in the reverse order.
            for (LoadedElement sceneImgObj : sceneObj.elements) {

                Bitmap imageBitmap = sceneImgObj.bitmap;

                if (imageBitmap != null && sceneImgObj.hidden == false) {

                    if (sceneImgObj.revealing) {
                        // 揭示动画，展示逐渐出现
                        if(isApi28Plus()) {
                            // 用 drawVertices 绘制图片
                            float progress = sceneImgObj.revealProgress;

                            // Reaching 1 ends the reveal and frees the shader, and that same frame
                            // draws the element plainly.
                            if (progress >= 1) {
                                sceneImgObj.revealing = false;
                                sceneImgObj.revealShader = null; // 恢复资源
                                progress = 1;
                            } else {
                                if(sceneImgObj.revealShader == null) {
                                    sceneImgObj.revealShader = new BitmapShader(sceneImgObj.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                }
                                sceneImgObj.revealProgress += 0.008f;
                            }

                            if (progress == 1) {
                                canvas.drawBitmap(sceneImgObj.bitmap, sceneImgObj.x, sceneImgObj.y, paint);
                            } else {
                                canvas.save();
                                
                                float t = progress;
                                int sx = sceneImgObj.x;
                                int sy = sceneImgObj.y;
                                float ww = sceneImgObj.width;
                                float hh = sceneImgObj.height;
                                
                                canvas.drawBitmap(sceneImgObj.bitmap, sx, sy, grayPaint);
                                // Moving the origin to the element's corner lets the clip and
                                // triangle use element-local coordinates, with the same geometry
                                // as the background reveal.
                                canvas.translate(sx, sy);
                                
                                clipBounds.set(0,0, ww, hh);
                                paint.setShader(sceneImgObj.revealShader);
                                canvas.clipRect(clipBounds);
                                
                                // 顶点坐标 - 三角形
                                float[] x = posVerts;
                                x[0] = 0;
                                x[1] = 0;
                                x[2] = ww * 2f * t;
                                x[3] = 0;
                                x[4] = 0;
                                x[5] = hh * 2f * t;

                                // 纹理坐标
                                float[] y = texVerts;
                                y[0] = 0;
                                y[1] = 0;
                                y[2] = ww * 2f * t;
                                y[3] = 0;
                                y[4] = 0;
                                y[5] = hh * 2f * t;

                                canvas.drawVertices(
                                        Canvas.VertexMode.TRIANGLES,
                                        6,
                                        x,
                                        0,
                                        y,
                                        0,
                                        null,
                                        0,
                                        null,
                                        0,
                                        0,
                                        paint);
                                
                                canvas.restore();
                                paint.setShader(null);
                                invalidate();
                            }
                        } else {
                            // 普通方式
                            canvas.drawBitmap(sceneImgObj.bitmap, sceneImgObj.x, sceneImgObj.y, grayPaint);
                            
                            canvas.save();
                            float progress = sceneImgObj.revealProgress;
                            if (progress >= 1) {
                                sceneImgObj.revealing = false;
                                progress = 1;
                            } else {
                                sceneImgObj.revealProgress += 0.008f;
                            }
                            clipBounds.set(sceneImgObj.x, sceneImgObj.y,
                                    sceneImgObj.x + sceneImgObj.width * progress,
                                    sceneImgObj.y + sceneImgObj.height
                            );
                            canvas.clipRect(clipBounds);
                            canvas.drawBitmap(sceneImgObj.bitmap, sceneImgObj.x, sceneImgObj.y, paint);
                            canvas.restore();
                            
                            invalidate();
                        }
                    } else {
                        // 缩放动画，延迟结束后开始

                        if(sceneImgObj.scaling) {
                            // scaleDelay counts frames; while it is above 0 the element is not
                            // drawn at all and only a redraw is requested.
                            if(sceneImgObj.scaleDelay > 0) {
                                -- sceneImgObj.scaleDelay;
                                invalidate();
                            } else {
                                float progress = sceneImgObj.scaleProgress;

                                if (progress >= 1) {
                                    progress = 1;
                                    sceneImgObj.scaling = false;
                                }

                                if(progress == 1) {
                                    canvas.drawBitmap(imageBitmap, sceneImgObj.x, sceneImgObj.y, paint);
                                } else {

                                    // Stepping 0.016 after reading progress brings the element to
                                    // full size about 63 frames after the delay ends.
                                    sceneImgObj.scaleProgress += 0.016f;
                                    // The scale comes from the shared interpolator plus 0.01. The
                                    // matrix first moves the bitmap to (x, y), then postScale
                                    // scales it about (x + w/2, y + h/2), so the element's center
                                    // stays fixed while it grows.
                                    float t = LoadedElement.scaleInterpolator.getInterpolation(progress);
                                    tempMatrix.reset();
                                    tempMatrix.setTranslate(sceneImgObj.x, sceneImgObj.y);
                                    t += 0.01f;
                                    tempMatrix.postScale(t, t,
                                            sceneImgObj.x + sceneImgObj.width/2f,
                                            sceneImgObj.y + sceneImgObj.height/2f
                                    );
                                    canvas.drawBitmap(sceneImgObj.bitmap, tempMatrix, paint);
                                    invalidate();
                                }
                            }

                        } else {
                            canvas.drawBitmap(imageBitmap, sceneImgObj.x, sceneImgObj.y, paint);
                        }
                    }
                }
            }
        }
        
        if(shining) {
            // Unlike the reveal's end action, this one runs inline during the draw pass.
            boolean endShine = false;
            if(shineProgress >= 1) {
                shineProgress = 1;
                shineGradient = null;
                endShine = true;
                if(shineEndAction != null) {
                    shineEndAction.run();
                    shineEndAction = null;
                }
            } else {
                // A step of 0.014 gives a sweep of about 72 frames.
                shineProgress += 0.014;
            }
            
            if(!endShine) {
                // This clip to the background's bounds is not wrapped in save/restore, so it also
                // bounds the guide drawn later in the same frame.
                float ww = bitmap.getWidth();
                clipBounds.set(0,0, ww, bitmap.getHeight());
                canvas.clipRect(clipBounds);
                
                // The band starts between -w/4 and 0, just left of the scene, and translating by
                // 1.3·w·progress carries it past the right edge: on a 1000-wide scene it ends at
                // 1050 to 1300. The 25-degree rotation about the origin then tilts it, and
                // drawPaint fills the clip with that shader.
                shineMatrix.setTranslate(ww * 1.3f * shineProgress, 0);
                shineMatrix.postRotate(25);
                shineGradient.setLocalMatrix(shineMatrix);
                canvas.drawPaint(shinePaint);
                
                invalidate();
            }
        }

        if (sceneObjPointTouched != null) {
            canvas.save();

            // Inverting the scale keeps the guide at the same on-screen size at any zoom.
            float viewScale = 1 / getScale();

            // guideOffset is in the guide's own units, so scaling it by viewScale puts that point
            // of the guide on the touched scene point. With getScale() at 2, the offset (57, 63)
            // becomes (28.5, 31.5) in scene units, again (57, 63) on screen.
            float x = sceneObjPointTouched.x - guideOffset.x * viewScale;
            float y = sceneObjPointTouched.y - guideOffset.y * viewScale;

            canvas.translate(x, y);
            canvas.scale(viewScale, viewScale);

            guideDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Nullable
    public LoadedElement findItemAt(float x, float y) {

        List<LoadedElement> sceneImgObjs = sceneObj.elements;
        for (int i = sceneImgObjs.size() - 1; i >= 0; i--) {
            LoadedElement sceneImgObj = sceneImgObjs.get(i);

            if (sceneImgObj.hidden == false) {

                // point touched is in the sceneImageObject boundaries
                if (x >= sceneImgObj.x &&
                        x < sceneImgObj.x + sceneImgObj.width &&
                        y >= sceneImgObj.y &&
                        y < sceneImgObj.y + sceneImgObj.height) {

                    /*
                      If I am in the boundary it means the coordinate of the image I have to check is,
                      from the original one in UI, x - sceneImgObj.x (x of the view - x of the image),
                      again for the y
                    */
                    int pixel = sceneImgObj.bitmap
                            .getPixel(
                                    (int) (x - sceneImgObj.x),
                                    (int) (y - sceneImgObj.y));

                    // The arithmetic shift keeps the sign, so an opaque pixel gives -1 rather than
                    // 255; only whether the value is zero matters here.
                    int alpha = pixel >> 24;
                    if (alpha != 0) {
                        return sceneImgObj;
                    }
                }
            }
        }
        return null;

    }

    public void hideGuide() {
        // Clearing the callback and unscheduling stops Lottie frames from reaching this view.
        // postInvalidate, usable off the UI thread, schedules a redraw without the guide.
        if (sceneObjPointTouched != null) {
            sceneObjPointTouched = null;
            guideDrawable.setCallback(null);
            guideDrawable.stop();
            unscheduleDrawable(guideDrawable);
            postInvalidate();
        }
    }

    /**
     * The part of the scene on screen, in scene units. The scene rectangle is mapped through the
     * scale and the translation from getTranslation; left and top come from how far it extends
     * past the view's origin, right and bottom from the view size, clamped to the scene size. With
     * scale 2, translation x -300, a 1080-wide view and a 1000-wide scene: left = 300 / 2 = 150
     * and right = (1080 + 300) / 2 = 690.
     */
    public RectF getVisibleSceneObjRect() {
        float scale = getScale();
        RectF r = new RectF();
        r.set(0, 0, sceneObj.width, sceneObj.height);
        PointF topLeft = new PointF();
        getTranslation(topLeft);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(topLeft.x, topLeft.y);
        matrix.mapRect(r);

        RectF rectF = new RectF();
        // left
        if (r.left > 0) {
            // When the scene starts inside the view, nothing is cut off on that side.
            rectF.left = 0;
        } else {
            rectF.left = -r.left / scale;
        }
        // right
        rectF.right = (getWidth() - topLeft.x) / scale;
        if(rectF.right > sceneObj.width) {
            rectF.right = sceneObj.width;
        }
        // top
        if (r.top > 0) {
            rectF.top = 0;
        } else {
            rectF.top = -r.top / scale;
        }
        // bottom

        rectF.bottom = (getHeight() - topLeft.y) / scale;
        if(rectF.bottom > sceneObj.height) {
            rectF.bottom = sceneObj.height;
        }
        return rectF;
    }

    public boolean isInsideScene(float x, float y, PointF out) {
        // out is written even when the point falls outside; these bounds are inclusive at both
        // ends, unlike findItemAt.
        out.set(mapToImagePoint(x, y));
        return out.x >= 0 && out.x <= sceneObj.width &&
                out.y >= 0 && out.y <= sceneObj.height;
    }

    public void showGuide(Point point) {
        // The point is kept by reference in scene coordinates. setCallback(this), together with
        // verifyDrawable, lets the animated drawable redraw this view.
        sceneObjPointTouched = point;
        guideDrawable.stop();
        guideDrawable.setCallback(this);
        guideDrawable.start();
        postInvalidate();
    }
    
    public void startShine(Runnable endRunnable) {
        float ww = sceneObj.width;
        shinePaint.reset();
        shinePaint.setAntiAlias(true);
        // Along x from -w/4 to 0 the band goes transparent, half-opaque near-white, transparent;
        // CLAMP extends the transparent ends, so the rest of the paint is clear.
        shineGradient = new LinearGradient(
                -ww/4, 0, 0, 0,
                new int[]{0x00FAFAFA, 0x80FAFAFA, 0x00FAFAFA},
                new float[]{0, 0.5f, 1},
                Shader.TileMode.CLAMP);
        shinePaint.setShader(shineGradient);

        shining = true;
        // Calling again mid-sweep restarts it and replaces the earlier end action without running
        // it.
        shineMatrix.reset();
        shineProgress = 0;
        shineEndAction = endRunnable;
        invalidate();
    }
    
    public void startReveal(Runnable onEndAction) {
        // A call during a reveal or before a background bitmap exists is ignored, and its callback
        // never runs.
        if(revealing || bitmap == null) {
            return;
        }
        clipBounds.set(0,0,0,0);
        revealProgress = 0;
        revealing = true;
        // Cleared so the last reveal frame draws in color unless setBackgroundGray(true) is called
        // before it ends.
        backgroundGray = false;
        revealEndAction = onEndAction;
        invalidate();
    }

    public void setGuideLottieDrawable(LottieDrawable drawable) {
        guideDrawable = drawable;
        float viewWidth = 188;
        // Scales the guide so its bounds become 188 wide; a composition 94 wide gives scaleBy 2.
        float scaleBy = viewWidth / guideDrawable.getIntrinsicWidth();
        guideDrawable.setBounds(0, 0, (int) viewWidth, (int) (guideDrawable.getIntrinsicHeight() * scaleBy));
        // Point of the guide, in its bounds units, that onDrawBitmap places on the touched scene
        // point.
        int x = 57;
        int y = 63;
        guideOffset = new PointF(x, y);
    }

    public void setSceneTouchListener(SceneTouchListener listener) {
        // The listener ignores touches until this back reference is set, so taps need attachment
        // through this method.
        listener.sceneView = this;
        setOnTouchListener(listener);
    }

    public static boolean isApi28Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setBackgroundGray(boolean backgroundGray) {
        this.backgroundGray = backgroundGray;
    }

    public void setSceneObj(LoadedTheme sceneObj) {
        this.sceneObj = sceneObj;
    }

    /**
     * Starts the scene afresh once its object and background are set: no reveal or shine running,
     * and the background fitted into the view.
     */
    public void initScene() {
        revealing = false;
        shining = false;
        setImage(bitmap);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable drawable) {
        // Accepting the guide drawable lets its invalidation and frame scheduling reach this view.
        return super.verifyDrawable(drawable) || drawable == guideDrawable;
    }
}
