/*
 * Shows a short celebratory banner when colouring progress crosses 10%, 33%, 66% or 90%.
 * onProgressChanged compares the new value with the stored one and calls showBanner. showBanner
 * plays a sound, picks a random title and slides the banner into place. It then chains corner
 * fades and text pulses through animator end actions and handler posts, and makes the banner
 * invisible a second later. All posts share one handler, so cancelAnimations, and therefore a new
 * banner, drops the queued steps of the previous one.
 */
package app.popup;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.MusicPlayer;

import com.minovex.sandbox.utils.base.DensityUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class WonderfulBanner {

    private final RelativeLayout root;
    private TextView descText, titleText;

    /**
     * Titles picked at random for each banner.
     */
    private static final int[] progressMessages = {
            R.string.edit_progress_1,
            R.string.edit_progress_2,
            R.string.edit_progress_3,
            R.string.edit_progress_4,
            R.string.edit_progress_5,
            R.string.edit_progress_6};

    private View topLeftView, topRightView, bottomLeftView, bottomRightView;

    private Handler handler;

    /**
     * Last progress seen, as a fraction from 0 to 1. A threshold fires only when progress moves
     * from below it to at or above it.
     */
    private float progress = 0;


    public void cancelAnimations() {
        root.clearAnimation();
        descText.clearAnimation();
        titleText.clearAnimation();
        topLeftView.clearAnimation();
        bottomLeftView.clearAnimation();
        topRightView.clearAnimation();
        bottomRightView.clearAnimation();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts at 1% size at y and grows to full size while moving to y2 over 240 ms. The pulse is
     * posted from the end action rather than started inside it.
     */
    private void slideIn(final int y, final int y2) {
        root.setScaleX(0.01f);
        root.setScaleY(0.01f);
        root.setVisibility(View.VISIBLE);

        root.setY(y);

        root.animate()
                .y(y2)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(240)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                pulseText();
                            }
                        });
                    }
                })
                .start();
    }

    private void fadeOutCorners() {
        bottomLeftView.animate().alpha(0f).setDuration(120).start();

        topRightView.animate().alpha(0f).setDuration(120).withEndAction(this::fadeInCorners).start();
    }

    /**
     * The corners start fully visible. Over 120 ms the text grows to 110% while the top-left and
     * bottom-right corners fade out. Then everything returns over 80 ms, and the other diagonal
     * pair fades out and back in through fadeOutCorners and fadeInCorners.
     */
    private void pulseText() {
        topLeftView.setAlpha(1f);
        bottomLeftView.setAlpha(1f);
        topRightView.setAlpha(1f);
        bottomRightView.setAlpha(1f);

        descText.animate().scaleX(1.1f).scaleY(1.1f).setDuration(120).start();
        titleText.animate().scaleX(1.1f).scaleY(1.1f).setDuration(120).withEndAction(new Runnable() {
            @Override
            public void run() {
                titleText.animate().scaleX(1f).scaleY(1f).setDuration(80).withEndAction(() -> postCornerFade()).start();
                descText.animate().scaleX(1f).scaleY(1f).setDuration(80).start();

                topLeftView.animate().alpha(1f).setDuration(80).start();
                bottomRightView.animate().alpha(1f).setDuration(80).start();
            }

            private void startCornerFade() {
                fadeOutCorners();
            }

            private void postCornerFade() {
                handler.post(() -> startCornerFade());
            }
        }).start();

        topLeftView.animate().alpha(0f).setDuration(120).start();
        bottomRightView.animate().alpha(0f).setDuration(120).start();
    }

    private void fadeInCorners() {
        bottomLeftView.animate().alpha(1f).setDuration(80).start();

        topRightView.animate().alpha(1f).setDuration(80).withEndAction(this::onDelayedHide).start();


    }

    private void onDelayedHide() {
        handler.post(() -> hideBanner());
    }

    private void hideBanner() {
        hideLater();
    }


    /**
     * Final step of the chain. If a new banner starts within this second, its cancelAnimations
     * call removes this pending hide.
     */
    private void hideLater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                WonderfulBanner.this.root.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }


    public WonderfulBanner(View root) {
        this.root = root.findViewById(R.id.parent_wonderful);
        this.titleText = this.root.findViewById(R.id.tv_wonderful);
        this.descText = this.root.findViewById(R.id.tv_wonderful_desc);
        this.topLeftView = this.root.findViewById(R.id.v_left_top);
        this.bottomLeftView = this.root.findViewById(R.id.v_left_bottom);
        this.topRightView = this.root.findViewById(R.id.v_right_top);
        this.bottomRightView = this.root.findViewById(R.id.v_right_bottom);
        this.root.setVisibility(View.INVISIBLE);

        handler = new Handler();
    }

    /**
     * Sets the baseline without showing anything, so thresholds already passed do not fire later.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }


    public void onProgressChanged(float progress, View bottomText) {

        // Checked from the highest threshold down, so a jump across several thresholds shows only
        // the highest; for example, going from 0.2 to 0.7 shows "66%".
        if (this.progress < 0.9f && progress >= 0.9f) {
            showBanner("90%", (int) bottomText.getY(), DensityUtils.dpToPxInt(73));
        } else if (this.progress < 0.66f && progress >= 0.66f) {
            showBanner("66%", (int) bottomText.getY(), DensityUtils.dpToPxInt(73));
        } else if (this.progress < 0.33f && progress >= 0.33f) {
            showBanner("33%", (int) bottomText.getY(), DensityUtils.dpToPxInt(73));
        } else if (this.progress < 0.1f && progress >= 0.1f) {
            showBanner("10%", (int) bottomText.getY(), DensityUtils.dpToPxInt(73));
        }

        this.progress = progress;
    }

    public void showBanner(String text, int yFrom, int yTo) {

        cancelAnimations();

        MusicPlayer.getInstance().playRaw(R.raw.color_progress_wonderful);

        root.setVisibility(View.VISIBLE);

        // Math.random is below 1, so index stays in the range 0 to 5.
        int index = (int) (Math.random() * progressMessages.length);

        int resId = progressMessages[index];
        titleText.setText(resId);

        // text fills the completed_s format, for example "66%".
        descText.setText(descText.getResources().getString(R.string.completed_s, text));

        topLeftView.setAlpha(0f);
        bottomLeftView.setAlpha(0f);
        topRightView.setAlpha(0f);
        bottomRightView.setAlpha(0f);

        slideIn(yFrom, yTo);
    }
}
