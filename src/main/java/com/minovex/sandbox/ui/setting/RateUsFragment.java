/*
 * Collects written feedback with a star rating and submits it. The rating arrives in the fragment
 * arguments and is read once in onCreate. The view shows a text field and a "next" button whose
 * click handler is the only action. On a click, non-empty text is sent through FeedBackManager
 * together with the screen size and the app version. The handler then marks rating as finished in
 * preferences and closes the host activity.
 */
package com.minovex.sandbox.ui.setting;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.utils.base.DisplayUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;
import com.minovex.sandbox.common.ui.BaseFragment;
import com.minovex.sandbox.model.setting.FeedBackManager;


public class RateUsFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private EditText inputEditText;
    /**
     * Stays 0 when there are no arguments; if arguments exist but lack "starCount", it becomes 3.
     */
    private int starCount;

    public static RateUsFragment newInstance(Bundle bd) {
        RateUsFragment ins = new RateUsFragment();
        ins.setArguments(bd);
        return ins;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            starCount = getArguments().getInt("starCount", 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rate_us, container, false);

        showMessage(getString(R.string.setting_item_support));

        inputEditText = (EditText) rootView.findViewById(R.id.et_input);

        rootView.findViewById(R.id.next).setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Trimming makes whitespace-only input count as empty, so nothing is written and only a
        // toast appears.
        final String content = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(App.context, R.string.feedback_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // Screen size as width then height, e.g. "1080x1920".
        String device = DisplayUtils.getScreenWidth(getContext()) + "x" + DisplayUtils.getScreenHeight(getContext());
        String version = App.getAppVersionName();
        String code = String.valueOf(App.getAppVersionCode());

        FeedBackManager manager = new FeedBackManager();
        manager.writeFeedBack(content, starCount, device, version, code, null);
        // Set only after the feedback has been handed to the manager; an empty-input click never
        // reaches here.
        PreferenceUtils.putBoolean2("key_rate_finish", true);
        Toast.makeText(App.context, R.string.rate_success, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }
}
