/*
 * Shows a small non-focusable bubble above an anchor that tells how many unlimited hints remain,
 * right-aligned with the anchor. The count is read and the content measured once in the
 * constructor, so the text and size are fixed from then on. showHintAbove shows nothing when the
 * fragment is no longer active.
 */
package popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.DensityUtils;

import app.hint.InfinityHintHelper;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class InfiniteHintPopup extends PopupWindow {

    private final Fragment fragment;

    public InfiniteHintPopup(Fragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;

        // Read only here, so a later change in the remaining count appears only in a newly built
        // popup.
        int hintCount = InfinityHintHelper.getRemainingInfinityHints();
        View contentView = fragment.getLayoutInflater().inflate(R.layout.pop_infinite_hint, null, false);

        TextView textView = contentView.findViewById(R.id.text);
        textView.setText(fragment.getString(R.string.first_n_unlimited_hint, String.valueOf(hintCount)));

        setContentView(contentView);
        // Width and height are each capped at 173dp by the shared AT_MOST spec.
        int spec = View.MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(App.application, 173f), View.MeasureSpec.AT_MOST);
        contentView.measure(spec, spec);
        setHeight(contentView.getMeasuredHeight());
        setWidth(contentView.getMeasuredWidth());

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setFocusable(false);
        setOutsideTouchable(false);
    }

    public void showHintAbove(View anchor) {
        if (!ContextUtils.isFragmentActive(fragment)) {
            return;
        }
        int verticalOffset = (int) (anchor.getResources().getDisplayMetrics().density * 8f);
        // An x offset of anchor width minus popup width lines up the right edges; for example, a
        // 200px anchor and a 150px popup give 50. The y offset puts the popup's bottom 8dp above
        // the anchor's top.
        showAsDropDown(anchor, anchor.getWidth() - getWidth(), -(anchor.getHeight() + getHeight() + verticalOffset));
    }

}
