// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif), whose GifDrawable decodes
// in native code the JVM host cannot load: an ImageView that shows a GIF resource as a GifDrawable,
// and any other resource as an ImageView does.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        GifDrawable gif = GifDrawable.createFromResource(getResources(), resId);
        if (gif != null) {
            setImageDrawable(gif);
        } else {
            super.setImageResource(resId);
        }
    }
}
