/*
 * Lets the user pick one of three boosters (colour splash, paint hint or bomb) and collect
 * unitCount of it. onCreate inflates the layout, sizes the window, binds the three option rows and
 * pre-selects the splash option. onClick moves the selection. The collect button dismisses the
 * dialog, shows a toast with the three amounts, posts a BucketCountChangedEvent and logs the
 * chosen type. Back presses and outside taps do not close the dialog.
 */
package app.popup;

import org.greenrobot.eventbus.EventBus;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.core2.EventLogger;
import com.minovex.sandbox.common.event.BucketCountChangedEvent;
import app.support.AppUtils;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.DensityUtils;
import com.minovex.sandbox.utils.base.DisplayUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;


public class RewardDialog extends Dialog implements View.OnClickListener {

    /**
     * Amount granted for whichever option is selected; each row also shows it as its "+2" badge.
     */
    private int unitCount = 2;

    /**
     * At most one of these is non-zero at a time: the selected option holds unitCount and the
     * others hold 0.
     */
    private int splashReward, hintReward, bombReward;

    private ViewGroup splashOption, hintOption, bombOption;

    private TextView splashCountText, hintCountText, bombCountText;

    private TextView splashLabel, hintLabel, bombLabel;

    private Button collectButton;

    /**
     * Kept for the display, dimension and colour lookups in setupWindow and the option styling.
     */
    private Context context;

    private void setupWindow() {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Leaves 20 dp of margin on each side; for example, a 1080 px screen at density 3 gives
        // 1080 - 120 = 960 px.
        lp.width = DisplayUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 40);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        GradientDrawable dialogBg = new GradientDrawable();
        dialogBg.setCornerRadius(DensityUtils.dpToPx(App.application, 6));
        dialogBg.setColor(Color.WHITE);
        getWindow().setBackgroundDrawable(dialogBg);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void bindViews() {
        splashOption = findViewById(R.id.layout_color_splash);
        splashOption.setOnClickListener(this);
        hintOption = findViewById(R.id.layout_paint_hint);
        hintOption.setOnClickListener(this);
        bombOption = findViewById(R.id.layout_bomb);
        bombOption.setOnClickListener(this);

        splashLabel = findViewById(R.id.text_color_splash);
        hintLabel = findViewById(R.id.text_paint_hint);
        bombLabel = findViewById(R.id.text_bomb);


        splashCountText = findViewById(R.id.text_color_splash_num);
        splashCountText.setText("+" + unitCount);

        hintCountText = findViewById(R.id.text_paint_hint_num);
        hintCountText.setText("+" + unitCount);

        bombCountText = findViewById(R.id.text_bomb_num);
        bombCountText.setText("+" + unitCount);

        collectButton = findViewById(R.id.btn_collect);
        collectButton.setOnClickListener(this::collectRewards);
    }

    /**
     * Dismisses first, then reports. Only the option with a non-zero amount is logged, so each
     * collect sends one dlg_reward type event.
     */
    private void collectRewards(View v) {

        dismiss();


        AppUtils.showGetGoodsToast(splashReward, hintReward, bombReward, 4);

        EventBus.getDefault().post(new BucketCountChangedEvent());

        if (splashReward > 0) {
            EventLogger.logEventWithParams("dlg_reward", "type", "color_splash");
        }

        if (hintReward > 0) {
            EventLogger.logEventWithParams("dlg_reward", "type", "hint");
        }

        if (bombReward > 0) {
            EventLogger.logEventWithParams("dlg_reward", "type", "bomb");
        }
    }

    private void deselectOption(ViewGroup option, TextView label, TextView count) {
        option.setBackgroundResource(R.drawable.reward_optionbg_default);
        label.setTextColor(ContextCompat.getColor(context, R.color.text_bg_676767));
        count.setBackgroundResource(R.drawable.reward_addbg_default);
    }

    private void selectOption(ViewGroup option, TextView label, TextView count) {
        option.setBackgroundResource(R.drawable.reward_optionbg_activity);
        label.setTextColor(ContextCompat.getColor(context, com.ironsource.sdk.mediation.R.color.colorAccent));
        count.setBackgroundResource(R.drawable.reward_addbg_activity);
    }

    /**
     * Default state after inflation: splash is selected with unitCount, and the other rows keep
     * their layout appearance.
     */
    private void resetSelection() {
        splashReward = unitCount;
        hintReward = 0;
        bombReward = 0;

        selectOption(splashOption, splashLabel, splashCountText);
    }

    public RewardDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {

        // Clearing all three first leaves only the tapped option's amount non-zero.
        splashReward = 0;
        hintReward = 0;
        bombReward = 0;
        switch (v.getId()) {
            case R.id.layout_color_splash: {
                selectOption(splashOption, splashLabel, splashCountText);
                deselectOption(hintOption, hintLabel, hintCountText);
                deselectOption(bombOption, bombLabel, bombCountText);
                splashReward = unitCount;
                break;
            }
            case R.id.layout_paint_hint: {
                deselectOption(splashOption, splashLabel, splashCountText);
                selectOption(hintOption, hintLabel, hintCountText);
                deselectOption(bombOption, bombLabel, bombCountText);
                hintReward = unitCount;
                break;
            }
            case R.id.layout_bomb: {
                deselectOption(splashOption, splashLabel, splashCountText);
                deselectOption(hintOption, hintLabel, hintCountText);
                selectOption(bombOption, bombLabel, bombCountText);
                bombReward = unitCount;
                break;
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_goods);
        // setContentView must come before bindViews looks up the views, and bindViews must come
        // before resetSelection styles them.
        setupWindow();
        bindViews();
        resetSelection();

        String splashCount = String.valueOf(PreferenceUtils.getInt2("key_bucket_count", 2));
        String bombCount = String.valueOf(PreferenceUtils.getInt2("key_bomb_count", 2));
        String tipCount = String.valueOf(PreferenceUtils.getInt2("key_tip_count", 2));

        // Joined in the order tip_splash_bomb; for example, tip 5, bucket 3 and bomb 1 give
        // "5_3_1".
        String amount = tipCount + "_" + splashCount + "_" + bombCount;

        EventLogger.logEventWithParams("dlg_reward", "amount", amount);
    }
}
