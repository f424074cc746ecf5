/*
 * Hands GLSurfaceView rendering to native code: a surface size change calls setup, and each frame
 * calls drawFrame.
 */
package com.obritor.pixel.three.temp;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TempRenderer implements GLSurfaceView.Renderer {

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {

  }

  static {
    // Loads the native library when the class initialises, before any native method runs.
    System.loadLibrary("opixel");
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    setup(width, height);
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    drawFrame();
  }

  public static native void drawFrame();

  public static native void setup(int width, int height);
}
