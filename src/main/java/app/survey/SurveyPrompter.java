/*
 * Gates the survey behind app state held in static flags. Callers toggle the suspended, loading
 * and menu flags, and tryShowSurvey shows the survey at most once per process and once per survey
 * link across launches.
 */
package app.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.minovex.sandbox.App;

/**
 * When to check whether to show survey
 */
public class SurveyPrompter {

    private static boolean firstCall = true;
    private static boolean menuOpen;
    private static boolean surveyShown;
    private static boolean suspended;
    private static boolean loading;
    private static boolean configLoaded;
    private static SurveyHelper.SurveyConfig surveyConfig;

    private static SharedPreferences prefs() {
        App app = (App) App.application;
        return app.getSharedPreferences("pref_survey_qlink", Context.MODE_PRIVATE);
    }

    /**
     * Records the link as a key in the survey preferences, so a different link can be shown later.
     */
    private static boolean markAnswered(SharedPreferences preferences, String qLink) {
        preferences.edit()
                .putBoolean(qLink, true)
                .apply();
        return false;
    }

    private static boolean isAnswered(SharedPreferences preferences, String qLink) {
        return preferences.getBoolean(qLink, false);
    }

    public static void setSuspended(boolean suspended) {
        SurveyPrompter.suspended = suspended;
    }

    public static void setInGame(boolean gameLoading) {
        SurveyPrompter.loading = gameLoading;
    }

    public static void setMenuOpen(boolean b) {
        SurveyPrompter.menuOpen = b;
    }

    public static void reset() {
        firstCall = true;
    }

    public static void tryShowSurvey(Context context, Handler handler) {
        // The first call after start or reset only arms the prompter, so checks begin on the
        // second call.
        if(firstCall) {
            firstCall = false;
            return;
        }
        if(surveyShown) {
            return;
        }
        if(context == null || handler == null || menuOpen) {
            return;
        }
        if(loading || suspended) {
            return;
        }
        // Config is read once per process, including a null result; reset does not reload it.
        if(!configLoaded) {
            surveyConfig = SurveyHelper.loadConfig();
            configLoaded = true;
        }
        if(surveyConfig == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        if(isAnswered(prefs, surveyConfig.qLink)) {
            return;
        }
        // The link is recorded only when the dialog actually appeared, so failed checks are
        // retried on later calls.
        if(SurveyHelper.showSurvey(context, surveyConfig)) {
            markAnswered(prefs, surveyConfig.qLink);
            surveyShown = true;
        }

    }

}
