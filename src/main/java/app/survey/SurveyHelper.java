/*
 * Turns remotely configured survey settings into a SurveyConfig and decides whether to show the
 * survey dialog. loadConfig builds the link and thresholds. showSurvey checks them against the
 * user's finish count and install age, shows SurveyDialog, and logs show, close and go events.
 * Confirming dismisses without logging a close and opens the link.
 */
package app.survey;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.utils.anal.SurveyDialogAnalytics;
import com.minovex.sandbox.utils.anal.UserTagAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;

import app.core2.LuidHelper;
import app.support.AppUtils;

public class SurveyHelper {

    public static class SurveyConfig {
        public String url;
        public String qLink;
        public int minDays;
        public int[] levelRange;
    }

    @Nullable
    public static SurveyConfig loadConfig() {
        BitColorABTestManager manager = BitColorABTestManager.getInstance();
        String qLink = manager.survey_qLink();
        String qDay = manager.survey_qDay();
        String qPic = manager.survey_pic();
        // No link means no survey at all, while the other values fall back to defaults instead.
        if(TextUtils.isEmpty(qLink)) {
            return null;
        }
        String url = qLink;
        String luid = LuidHelper.getLuid();
        if(luid != null && luid.length() > 0) {
            // Fills the percent-encoded {luid} placeholder with the user's id; without an id the
            // link is used unchanged.
            url = qLink.replace("%7Bluid%7D", luid);
        }


        boolean isErr = qDay == null;
        int[] dayRange = new int[2];
        if(qDay != null) {
            try {
                // Expects "min,max". A missing comma or a non-number throws and is caught. In that
                // case, as with no value, both bounds become 999, so only an install age of
                // exactly 999 days passes.
                String[] ss = qDay.split(",");
                dayRange[0] = Integer.parseInt(ss[0]);
                dayRange[1] = Integer.parseInt(ss[1]);
            } catch (Exception e) {
                e.printStackTrace();
                isErr = true;
            }
        }
        if(isErr) {
            dayRange[0] = 999;
            dayRange[1] = 999;
        }
        // The pic value is checked on its own: a missing or invalid value becomes 999, which
        // requires a finish count of at least 999.
        isErr = qPic == null;
        int pic = 0;
        if(qPic != null) {
            try {
                pic = Integer.parseInt(qPic);
            } catch (Exception e) {
                e.printStackTrace();
                isErr = true;
            }
        }
        if(isErr) {
            pic = 999;
        }
        SurveyConfig config = new SurveyConfig();
        config.url = url;
        config.qLink = qLink;
        config.levelRange = dayRange;
        config.minDays = pic;
        return config;
    }

    /**
     * Returns whether the survey dialog was shown.
     */
    public static boolean showSurvey(Context context, SurveyConfig config) {

        int finishCount = UserTagAnalytics.getFinishCount();
        if (finishCount < config.minDays) {
            return false;
        }
        int installDays = AppUtils.daysSinceAppInstall(context);
        // Install days are shifted down by one before the inclusive range check, so range 3,7
        // accepts a raw count of 4 to 8.
        installDays -= 1;
        if (installDays < config.levelRange[0] || installDays > config.levelRange[1]) {
            return false;
        }

        SurveyDialog dialog = new SurveyDialog(context, (dlg, btnIdx) -> onSurveyConfirmed(context, config, dlg, btnIdx));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SurveyDialogAnalytics.logClickClose();
            }
        });
        dialog.show();
        SurveyDialogAnalytics.logShow();

        return true;
    }

    private static void onSurveyConfirmed(Context context, SurveyConfig config, DialogInterface dlg, int btnType) {
        ((Dialog) dlg).setOnDismissListener(null);
        dlg.dismiss();
        SurveyDialogAnalytics.logClickGo();
        openSurveyLink(context, config);
    }

    private static void openSurveyLink(Context context, SurveyConfig config) {
        ContextUtils.openUri(context, config.url);
    }

}
