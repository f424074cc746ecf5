/*
 * Shared base for the fill touch listeners: it holds the image view, the fill controller, reusable
 * point buffers and a multi-touch flag. Its own onTouch consumes nothing.
 */
package app.edit.touch;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import app.fill.PixelFillController;
import app.settings.SettingFragment;

import com.minovex.sandbox.ui.edit.widget.EditImageView;

public class BaseFillTouchListener implements View.OnTouchListener {
    protected EditImageView imageView;
    protected PixelFillController controller;
    protected PointF lastPoint;
    protected PointF tempPoint;
    protected final boolean smoothMode;

    protected boolean multiTouch;

    public BaseFillTouchListener(EditImageView imageView, PixelFillController controller) {
        this.imageView = imageView;
        this.controller = controller;
        tempPoint = new PointF();
        // Read once here, so a later change to the setting applies only to listeners created
        // afterwards.
        smoothMode = SettingFragment.isFillAnimEnabled();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
