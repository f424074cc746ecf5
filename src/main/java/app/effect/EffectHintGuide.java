/*
 * Shows a bubble hint about effects in the given TextView at most once. It shows nothing while the
 * app is within its first day of install. After the hint is shown, a preference flag stops it from
 * showing again.
 */
package app.effect;

import android.view.View;
import android.widget.TextView;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import app.support.AppUtils;

public class EffectHintGuide {
    /*return true if show*/
    public static boolean showEffectHint(TextView view) {
        if (PreferenceUtils.getBoolean2("key_effect_set_guide", false)) {
            return false;
        }
        // A result of 0 or 1 days skips the hint without setting the flag, so it can still appear
        // on a later day.
        if (AppUtils.daysSinceAppInstall(App.application) <= 1) {
            return false;
        }
        view.setBackgroundResource(R.drawable.bg_bubble_2);
        view.setText(R.string.effect_view_hint);
        view.setVisibility(View.VISIBLE);
        PreferenceUtils.putBoolean2("key_effect_set_guide", true);
        return true;
    }
}
