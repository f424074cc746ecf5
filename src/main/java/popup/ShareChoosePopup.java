/*
 * Small popup with two buttons, one for picture download and one for video download, shown
 * centered just above an anchor. The constructor fixes its size at 114 by 65 dp, and showAnchored
 * uses that size to compute the offsets. createAndShow shows it and re-applies immersive mode to
 * the anchor's activity window right after showing and again on dismiss. Each click passes this
 * popup to the listener; the popup itself does not close on click.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.WindowUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ShareChoosePopup extends PopupWindow {
    private final int height;
    private final int width;
    public interface ShareChooseListener {
        void onDownloadPic(ShareChoosePopup popupWindow);

        void onDownloadVideo(ShareChoosePopup popupWindow);
    }

    public ShareChoosePopup(Context context, ShareChooseListener listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 this gives 130px high and 228px wide.
        height = (int) (density * 65f);
        width = (int) (114f * density);

        View root = LayoutInflater.from(context).inflate(R.layout.pop_share_choose, null);
        setContentView(root);

        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a background drawable set, focusable plus outside-touchable lets a touch outside
        // the popup dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        root.findViewById(R.id.iv_download_pic).setOnClickListener(v -> onPicClicked(listener, v));
        root.findViewById(R.id.iv_download_video).setOnClickListener(v -> onVideoClicked(listener, v));
    }

    public static ShareChoosePopup createAndShow(View anchor, ShareChooseListener listener) {
        ShareChoosePopup popup = new ShareChoosePopup(anchor.getContext(), listener);
        popup.showAnchored(anchor);

        WindowUtils.setImmersiveMode(ContextUtils.getActivityFromView(anchor).getWindow());
        popup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowUtils.setImmersiveMode(ContextUtils.getActivityFromView(anchor).getWindow());
            }
        });

        return popup;
    }

    private void onPicClicked(ShareChooseListener listener, View view) {
        listener.onDownloadPic(this);
    }

    private void onVideoClicked(ShareChooseListener listener, View view) {
        listener.onDownloadVideo(this);
    }

    protected void showAnchored(View anchor) {
        // showAsDropDown starts at the anchor's bottom-left corner. The x offset centers the
        // popup: at density 2, a 228px popup over a 100px anchor gives -64, so the popup's center
        // lands at 50, the anchor's center. The y offset lifts it by the anchor height plus its
        // own height, so its bottom meets the anchor's top.
        showAsDropDown(anchor, -(width - anchor.getWidth()) / 2, -anchor.getHeight() - height);
    }

}
