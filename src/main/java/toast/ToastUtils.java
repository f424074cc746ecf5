/*
 * Two makeText overloads, one for a string resource id and one for text, that swap in the
 * application context before calling Toast.makeText; the caller still has to call show.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts shown with the application context, so they outlive the screen that asked for them.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context.getApplicationContext(), resId, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }
}
