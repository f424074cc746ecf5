/*
 * Stores one unfinished picture as JSON in preferences and reads it back only if it still looks
 * unfinished. onImageShown and onImageFinished, along with their aliases, write or clear that
 * single entry. getImage parses the entry and rejects it when the stored copy or the local fill
 * records mark it as done. fetchDailyPuzzle runs getImage on a background executor and stamps the
 * day whenever it hands a picture out.
 */
package app.puzzle;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.minovex.sandbox.model.common.local.LocalPixelData;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import threads.ThreadPools;

/**
 * The picture the user last opened for colouring and has not finished. The colouring screen
 * records it when the picture is shown and clears it when the picture is finished; reminders and
 * the library's once-a-day "continue" offer read it back.
 */
public final class DailyPuzzle {

    /**
     * A single slot, so each newly shown picture replaces the previous record.
     */
    private static final String KEY_IMAGE = "key_daily_puzzle_image";
    /**
     * The yyyyMMdd string of the day a picture was last offered.
     */
    private static final String KEY_OFFER_DAY = "key_daily_puzzle_offer_day";

    public interface Callback {
        void onResult(@Nullable PixelImage image);
    }

    private DailyPuzzle() {
    }

    public static void onImageShown(PixelImage image) {
        // Finished pictures are never recorded, so showing one leaves any earlier record in place.
        if (image == null || image.isFullFill()) {
            return;
        }
        PreferenceUtils.putString2(KEY_IMAGE, JsonUtils.toJson(image));
    }

    public static void onImageFinished() {
        PreferenceUtils.putString2(KEY_IMAGE, null);
    }

    /**
     * The 3D screen's names for onImageShown and onImageFinished.
     */
    public static void recordPuzzle(PixelImage image) {
        onImageShown(image);
    }

    public static void completePuzzle() {
        onImageFinished();
    }

    /**
     * Null when nothing is recorded or the recorded picture has been finished since.
     */
    @Nullable
    public static PixelImage getImage() {
        String json = PreferenceUtils.getString2(KEY_IMAGE);
        if (json == null) {
            return null;
        }
        PixelImage image = JsonUtils.fromJson(json, PixelImage.class);
        // The stored copy's own flag is checked first, then the live fill list, which can show the
        // picture as finished after it was recorded.
        if (image == null || image.isFullFill()) {
            return null;
        }
        LocalPixelData data = LocalPixelDataManager.getInstance().getData();
        if (data != null && data.getFullFillIdList() != null && data.getFullFillIdList().contains(image.getId())) {
            return null;
        }
        return image;
    }

    /**
     * Reads the unfinished picture off the main thread and hands it to the callback on the
     * handler's thread, at most once per calendar day; otherwise the callback gets null.
     */
    public static void fetchDailyPuzzle(Handler handler, Callback callback) {
        ThreadPools.backgroundExecutor.submit(() -> {
            // Uses the device's local date with US digits, so the stamp matches days as they fall
            // in the current time zone.
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            PixelImage image = null;
            // If today is already stamped, getImage is skipped and the callback receives null.
            if (!today.equals(PreferenceUtils.getString2(KEY_OFFER_DAY))) {
                image = getImage();
                // The day is stamped only when a picture is found, so a day with nothing to offer
                // can still offer one later that day.
                if (image != null) {
                    PreferenceUtils.putString2(KEY_OFFER_DAY, today);
                }
            }
            final PixelImage result = image;
            // Posted to the handler so the callback always runs on its thread, including when the
            // result is null.
            handler.post(() -> callback.onResult(result));
        });
    }
}
