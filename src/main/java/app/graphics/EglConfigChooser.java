/*
 * Picks an EGL framebuffer configuration for a GLSurfaceView by trying a ranked list of specs,
 * from 8-bit colour with 24-bit depth and stencil down to RGB565 with no depth buffer.
 * chooseConfig walks the specs in list order and returns the first config EGL reports for one.
 * findConfig queries eglChooseConfig twice, first for the match count and then for the configs. If
 * no spec matches, it falls back to any ES3-renderable config, then any ES2-renderable config,
 * then the first config the display lists, and finally null.
 */
package app.graphics;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLSurfaceView;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.DisplayUtils;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * Order is the preference: chooseConfig stops at the first spec that yields a config, so
     * earlier entries win.
     */
    private static List<ConfigSpec> configs = new LinkedList<>();

    static {
        // Arguments are red, green, blue, alpha, depth, sample, stencil.
        configs.add(new ConfigSpec(8, 8, 8, 8, 24, 2, 8));

        configs.add(new ConfigSpec(8, 8, 8, 8, 24, 1, 8));
        configs.add(new ConfigSpec(8, 8, 8, 8, 24, 0, 0));

        configs.add(new ConfigSpec(8, 8, 8, 0, 24, 0, 8));

        configs.add(new ConfigSpec(8, 8, 8, 8, 16, 0, 0));
        configs.add(new ConfigSpec(8, 8, 8, 8, 16, 0, 0));

        // The RGB565 entries lower the requested depth buffer step by step, from 16 to 8 to 0
        // bits.
        configs.add(new ConfigSpec(5, 6, 5, 0, 16, 0, 0));
        configs.add(new ConfigSpec(5, 6, 5, 0, 16, 0, 0));
        configs.add(new ConfigSpec(5, 6, 5, 0, 8, 0, 0));
        configs.add(new ConfigSpec(5, 6, 5, 0, 0, 0, 0));
    }

    /**
     * True only on devices with an ARM ABI that are not tablets.
     */
    public static boolean isCompatibleDevice() {
        return DisplayUtils.hasArmAbi() && !ContextUtils.isTablet(App.application);
    }

    private EGLConfig findConfig(EGL10 egl, EGLDisplay display, ConfigSpec configSpec) {
        // Requests ES3 renderability plus the spec's colour, depth and stencil sizes, ending with
        // EGL_NONE. EGL treats these sizes as minimums, so configs with larger buffers also match.
        int[] attributes =
            {
                EGL10.EGL_RED_SIZE,
                configSpec.redSize,
                EGL10.EGL_GREEN_SIZE,
                configSpec.greenSize,
                EGL10.EGL_BLUE_SIZE,
                configSpec.blueSize,
                EGL10.EGL_RENDERABLE_TYPE,
                EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                EGL10.EGL_DEPTH_SIZE,
                configSpec.depthSize,
                EGL10.EGL_STENCIL_SIZE,
                configSpec.stencilSize,
                EGL10.EGL_NONE
            };

        int[] numConfig = new int[1];
        // With a null array and a size of 0, EGL only writes the match count into numConfig, so
        // the array below can be sized exactly.
        egl.eglChooseConfig(display, attributes, null, 0, numConfig);

        int count = numConfig[0];
        if (count == 0) {
            return null;
        }

        EGLConfig[] possibleConfigs = new EGLConfig[count];
        egl.eglChooseConfig(display, attributes, possibleConfigs, count, numConfig);

        // EGL returns matches in its own sort order, so the first entry is its preferred config
        // for this spec.
        return possibleConfigs[0];
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig matchedEglConfig;
        for (ConfigSpec configSpec : configs) {
            matchedEglConfig = findConfig(egl, display, configSpec);
            if (matchedEglConfig != null) {
                applyConfig(matchedEglConfig, display, egl);
                return matchedEglConfig;
            }
        }

        // Reached only when no spec matched; this accepts any ES3-renderable config whatever its
        // buffer sizes.
        int[] attributes = {
            EGL10.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR, EGL10.EGL_NONE
        };
        EGLConfig[] possibleConfigs;

        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, attributes, null, 0, numConfig);

        int count = numConfig[0];
        if (count != 0) {
            possibleConfigs = new EGLConfig[count];
            egl.eglChooseConfig(display, attributes, possibleConfigs, count, numConfig);
            return possibleConfigs[0];
        }

        // Try with EGL_OPENGL_ES2_BIT instead of ES3
        attributes = new int[]{
            EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE
        };
        numConfig = new int[1];
        egl.eglChooseConfig(display, attributes, null, 0, numConfig);

        count = numConfig[0];
        if (count != 0) {
            possibleConfigs = new EGLConfig[count];
            egl.eglChooseConfig(display, attributes, possibleConfigs, count, numConfig);
            return possibleConfigs[0];
        }

        // Last resort ignores the renderable type and takes the first config the display lists;
        // the caller gets null if the display reports none.
        possibleConfigs = new EGLConfig[1];
        numConfig = new int[1];
        egl.eglGetConfigs(display, possibleConfigs, 1, numConfig);

        return numConfig[0] != 0 ? possibleConfigs[0] : null;
    }

    private void applyConfig(EGLConfig finalConfig, EGLDisplay display, EGL10 egl) {
    }

    /**
     * Holds one candidate's bit sizes. toString gives a compact form; for the first entry it is
     * Config{r=8, g=8, b=8, a=8, d=24, s=2, st=8}.
     */
    private static class ConfigSpec {
        int redSize;
        int greenSize;
        int blueSize;
        int alphaSize;
        int depthSize;
        int sampleSize;
        int stencilSize;

        private ConfigSpec(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int sampleSize,
            int stencilSize) {
            this.redSize = redSize;
            this.greenSize = greenSize;
            this.blueSize = blueSize;
            this.alphaSize = alphaSize;
            this.depthSize = depthSize;
            this.sampleSize = sampleSize;
            this.stencilSize = stencilSize;
        }

        @Override
        public String toString() {
            return "Config{" +
                "r=" + redSize +
                ", g=" + greenSize +
                ", b=" + blueSize +
                ", a=" + alphaSize +
                ", d=" + depthSize +
                ", s=" + sampleSize +
                ", st=" + stencilSize +
                '}';
        }
    }
}
