/*
 * Thin static helpers over Android text classes: three names for the same null-or-empty test, a
 * range span wrapped in a new SpannableString, and a clock-style formatter. The aliases all
 * forward to isEmpty and highlightRange forwards to buildClickableText, so each group always gives
 * the same answers.
 */
package text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;

import java.util.Locale;

/**
 * Text checks and spans shared by screens and loggers.
 */
public final class EventFilter {

    private EventFilter() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** An empty value is filtered out: nothing to log or show. */
    public static boolean isFiltered(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isInvalid(CharSequence text) {
        return isEmpty(text);
    }

    /** The text with span over start (inclusive) to end (exclusive). */
    public static CharSequence buildClickableText(CharSequence text, int start, int end, ClickableSpan span) {
        // setSpan throws when start or end lies outside the text or start is after end.
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static CharSequence highlightRange(CharSequence text, int start, int end, ClickableSpan span) {
        return buildClickableText(text, start, end, span);
    }

    /** A duration in milliseconds as "HH:mm:ss"; negative durations show as 00:00:00. */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        // Hours do not wrap at 24: 90061000 ms is 90061 s, shown as 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
