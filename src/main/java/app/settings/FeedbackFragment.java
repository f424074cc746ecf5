/*
 * Sends the user's feedback text together with a star rating, the screen size and the app version,
 * then closes the host activity. onCreate reads the rating from the arguments, onCreateView binds
 * the input, and onClick combines both when the next button is pressed.
 */
package app.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.VisibleFragment;
import com.minovex.sandbox.model.setting.FeedBackManager;
import com.minovex.sandbox.utils.base.DisplayUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import toast.ToastUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class FeedbackFragment extends VisibleFragment implements View.OnClickListener {

    private EditText feedbackInput;

    private int starCount;
    private View rootView;

    public static FeedbackFragment newInstance(Bundle args) {
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Input that is only whitespace trims to empty, so it counts as no input and nothing is
        // sent.
        String content = feedbackInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.makeText(App.context, R.string.feedback_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Written as width, then "x", then height, e.g. "1080x2340".
        String size = DisplayUtils.getScreenWidth(getContext()) + "x" + DisplayUtils.getScreenHeight(getContext());
        String vName = App.getAppVersionName();
        String vCode = String.valueOf(App.getAppVersionCode());
        new FeedBackManager().writeFeedBack(content, starCount, size, vName, vCode, null);

        // Once this flag is set, RateUsDialog.shouldShowRate returns false, so the rating prompt
        // stops appearing after feedback is sent.
        PreferenceUtils.putBoolean2("key_rate_finish", true);
        ToastUtils.makeText(App.context, R.string.rate_success, Toast.LENGTH_SHORT).show();

        getActivity().finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If there are arguments but no "starCount" key, the rating defaults to 3. If there
            // are no arguments at all, it stays at the field default of 0.
            starCount = getArguments().getInt("starCount", 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rate_us, container, false);
        showMessage(getString(R.string.setting_item_support));
        feedbackInput = rootView.findViewById(R.id.et_input);
        // This fragment is the only click listener registered here, so onClick only ever handles
        // the next button.
        rootView.findViewById(R.id.next).setOnClickListener(this);

        return rootView;
    }
}
