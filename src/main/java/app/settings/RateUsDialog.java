/*
 * Decides when to ask the user for a store rating and shows a bottom dialog with a star picker.
 * onImageFilled counts filled images in preferences, and shouldShowRate checks that count against
 * milestones of 1, 3 and 7, each of which prompts at most once, before opening the dialog through
 * show. In the dialog, onStarSelected stores the rating and changes the face image, and the next
 * button opens the store page and logs the rating. The SurveyPrompter menu flag is set while the
 * dialog is open and cleared when it is dismissed.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.core2.EventLogger;
import app.survey.SurveyPrompter;

import com.minovex.sandbox.common.widget.StarView;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class RateUsDialog implements StarView.OnStarSelectedListener {

    private View contentView;

    private Dialog dialog;

    private ImageView ratingImage;
    private StarView starView;
    private Button nextButton;

    private int rating;

    /**
     * Any exception while building or showing the dialog is caught and printed. Callers never see
     * a failure, and "rate_show" is logged only when showing succeeds.
     */
    public static void show(Activity activity) {
        try {
            RateUsDialog rateUsDialog = new RateUsDialog();
            rateUsDialog.initDialog(activity);
            rateUsDialog.showDialog();
            EventLogger.logSimpleEvent("rate_show");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Views are inflated and bound only the first time on this instance. A new Dialog is created
     * and shown on every call.
     */
    private void initDialog(Activity activity) {
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_fragment_rate_us, null);
            starView = contentView.findViewById(R.id.starView);
            starView.setOnItemSelectedListener(this);
            ratingImage = contentView.findViewById(com.appsflyer.R.id.image);

            nextButton = contentView.findViewById(R.id.next);
            nextButton.setOnClickListener(this::openMarket);
        }
        dialog = new Dialog(activity, R.style.RateDialog);
        dialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretches the dialog to the full screen width in pixels.
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
        SurveyPrompter.setMenuOpen(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SurveyPrompter.setMenuOpen(false);
            }
        });
    }

    /**
     * Opens this package's store page whatever star count was chosen. If no star was tapped, the
     * logged count is 0.
     */
    private void openMarket(View view) {
        Context context = ContextUtils.getActivityFromView(contentView);
        ContextUtils.openLink(context, "market://details?id=" + context.getPackageName());
        dialog.dismiss();
        EventLogger.logEventWithParams("rate_click", "count", String.valueOf(rating));
    }

    public static void onImageFilled(PixelImage image) {
        final String TODAY = "key_fill_image_times";
        // Adds one to a persistent total on each call. shouldShowRate reads this total as
        // dayCount, and nothing here resets it.
        PreferenceUtils.putInt2(TODAY, PreferenceUtils.getInt2(TODAY, 0) + 1);
    }

    /**
     * Returns false if a prompt was already shown today, if key_rate_finish is set, or if
     * key_full_fill_image is not set. Only one milestone can fire per call: with a count of 4, the
     * 1 flag set and the 3 flag unset, the second branch returns true and marks 3. With a null
     * activity the method only queries: it returns the result without setting flags, showing the
     * dialog or updating the last-shown time.
     */
    public static boolean shouldShowRate(Activity activity) {
        if (DateUtils.isToday(PreferenceUtils.getLong2("key_last_show_rate_time", 0))) {
            return false;
        }
        if (PreferenceUtils.getBoolean2("key_rate_finish", false)) {
            return false;
        }
        if (!PreferenceUtils.getBoolean2("key_full_fill_image", false)) {
            return false;
        }
        boolean result = false;
        final String TODAY = "key_fill_image_times";
        int dayCount = PreferenceUtils.getInt2(TODAY, 0);
        if (dayCount >= 1 && !PreferenceUtils.getBoolean2("key_show_rate_for_1", false)) {
            result = true;
            if (activity != null) {
                PreferenceUtils.putBoolean2("key_show_rate_for_1", true);
            }
        } else if (dayCount >= 3 && !PreferenceUtils.getBoolean2("key_show_rate_for_3", false)) {
            result = true;
            if (activity != null) {
                PreferenceUtils.putBoolean2("key_show_rate_for_3", true);
            }
        } else if (dayCount >= 7 && !PreferenceUtils.getBoolean2("key_show_rate_for_7", false)) {
            result = true;
            if (activity != null) {
                PreferenceUtils.putBoolean2("key_show_rate_for_7", true);
            }
        }
        if (result && activity != null) {
            show(activity);
            EventLogger.logSimpleEvent("rate_dialog_show");
            PreferenceUtils.putLong2("key_last_show_rate_time", System.currentTimeMillis());
        }
        return result;
    }

    @Override
    public void onStarSelected(int starCount) {
        this.rating = starCount;
        // Ratings of 1–2, 3 and 4–5 map to three different images; any other value leaves the
        // current image unchanged.
        switch (starCount) {
            case 1:
            case 2:
                ratingImage.setImageResource(R.drawable.ic_rate_bad);
                break;
            case 3:
                ratingImage.setImageResource(R.drawable.ic_rate_general);
                break;
            case 4:
            case 5:
                ratingImage.setImageResource(R.drawable.ic_rate_smile);
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        dialog.show();
    }
}
