/*
 * One instance is shared by the dialog's watch, buy and close views. It carries the values
 * captured when the dialog was built and forwards each click, with the clicked view, to
 * UnlockDialog.handleButtonClick, which picks the action from the view id.
 */
package rewarddialog;

import android.view.View;

import com.minovex.sandbox.common.widget.WatchVideoButton;
import com.minovex.sandbox.model.common.pixel.PixelImage;

public final class ButtonClickListener implements View.OnClickListener {

    public final WatchVideoButton button;
    public final PixelImage image;
    public final String categoryId;
    public final String adRouteKey;
    public final String categoryName;
    public final String position;
    public final Runnable completion;

    public final UnlockDialog owner;

    public ButtonClickListener(UnlockDialog owner, WatchVideoButton button, PixelImage image,
                        String categoryId, String adRouteKey, String categoryName,
                        String position, Runnable completion) {
        this.owner = owner;
        this.button = button;
        this.image = image;
        this.categoryId = categoryId;
        this.adRouteKey = adRouteKey;
        this.categoryName = categoryName;
        this.position = position;
        this.completion = completion;
    }

    @Override
    public final void onClick(View v) {
        UnlockDialog.handleButtonClick(owner, button, image, categoryId, adRouteKey, categoryName,
                position, completion, v);
    }
}
