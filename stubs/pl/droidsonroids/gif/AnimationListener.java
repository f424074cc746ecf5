// Stand-in for android-gif-drawable's AnimationListener (pl.droidsonroids.gif), whose GifDrawable
// decodes in native code the JVM host cannot load: told by a GifDrawable as each of its loops ends.
package pl.droidsonroids.gif;

public interface AnimationListener {

    /** A loop of the animation has ended; loopNumber counts the ended loops from 0. */
    void onAnimationCompleted(int loopNumber);
}
