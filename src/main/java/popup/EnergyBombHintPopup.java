/*
 * Shows a small non-focusable bubble with the energy bomb hint text just above an anchor view. The
 * constructor inflates and measures the content once, which fixes the popup's size. showHintAbove
 * uses that size to place the bubble above the anchor, and it shows nothing when the fragment is
 * no longer active.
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

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class EnergyBombHintPopup extends PopupWindow {

    private final Fragment fragment;

    public EnergyBombHintPopup(Fragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;

        View contentView = fragment.getLayoutInflater().inflate(R.layout.pop_energy_bomb_hint, null, false);

        TextView textView = contentView.findViewById(R.id.text);
        textView.setText(fragment.getString(R.string.energy_bomb_hint));

        setContentView(contentView);
        // The same AT_MOST spec is used for both axes, so the measured width and height, and with
        // them the popup's fixed size, are each at most 173dp.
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
        int mg8 = (int) (anchor.getResources().getDisplayMetrics().density * 6f);
        int verticalOffset = (int) (anchor.getResources().getDisplayMetrics().density * 8f);
        // showAsDropDown starts at the anchor's bottom-left corner. Lifting by the anchor height
        // plus the popup height plus 8dp leaves an 8dp gap above the anchor. For example, at
        // density 2 with a 40px anchor and a 100px popup, the y offset is -156. The x offset moves
        // the bubble 6dp to the left.
        showAsDropDown(anchor, -mg8, -(anchor.getHeight() + getHeight() + verticalOffset));
    }

}
