/*
 * Builds a two-line finish message that states the user's rank and a pseudo-random percentage
 * derived from it. Both numbers are drawn in one highlight color using spans on a
 * SpannableStringBuilder.
 */
package popup;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.minovex.sandbox.App;

import java.text.DecimalFormat;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class FakeNewsText {
    public static CharSequence buildFakeNewsText(int currentRank) {
        // A rank of 0 is treated as 1, so the logarithm below is 0 rather than negative infinity.
        if (currentRank == 0) {
            currentRank = 1;
        }
        // 随数量对数增长的百分比, 上限 99.99%
        double rate = Math.log((double) currentRank) * 0.23 / Math.log(Math.E) + 0.3 +
                Math.random() * 0.05 / (double) currentRank;
        // Dividing by log(e) leaves ln(rank) * 0.23 + 0.3, plus jitter below 0.05 / rank. Rank 1
        // gives 30.00–35.00%, and rank 20 gives about 98.9–99.2%. From rank 21 on, the cap yields
        // 99.99%.
        rate = Math.min(rate, 0.9999);

        String percentStr = new DecimalFormat("0.00").format(rate * 100) + "%";

        String str = App.application.getString(R.string.finish_fake_news_1, String.valueOf(currentRank))
                + "\n"
                + App.application.getString(R.string.finish_fake_news_2, percentStr);

        String rankStr = String.valueOf(currentRank);

        // Only the first occurrence of each number in the joined text is located and colored.
        int rankStrBegin = str.indexOf(rankStr);
        int rankStrEnd = rankStrBegin + rankStr.length();

        int percentStrBegin = str.indexOf(percentStr);
        int percentStrEnd = percentStrBegin + percentStr.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF9FFF99), rankStrBegin, rankStrEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF9FFF99), percentStrBegin, percentStrEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

}
