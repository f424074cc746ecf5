/*
 * Plays a timed long-press tutorial overlay: a Lottie animation runs while two guide texts fade in
 * and out in three cycles 4180 ms apart. show schedules everything on one shared handler. The
 * close button appears when the second cycle starts, and the overlay hides itself after the third
 * cycle; hide cancels every pending step. The visible flag stops show from restarting a running
 * guide and stops the timed dismissal from hiding or logging after a manual close.
 */
package app.popup;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.utils.anal.LongPressGuideAnalytics;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class LongPressGuide {
    private FrameLayout container;
    private LottieAnimationView animationView;

    private TextView guideText;
    private View closeButton;


    /**
     * Created with the constructing thread's looper, so every posted step runs on that thread.
     */
    private Handler handler = new Handler();


    private boolean visible;

    public LongPressGuide(Fragment fragment, View root) {
        this.container = root.findViewById(R.id.frame_longguide);
        this.animationView = root.findViewById(R.id.lottie_longguide);
        this.closeButton = root.findViewById(R.id.close_longguide);
        this.guideText = root.findViewById(R.id.tv_longguide);
    }


    /**
     * One cycle, timed from offset: text 1 fades in over 920 ms and fades out from 920 ms. Text 2
     * fades in at 1720 ms and fades out at 2740 ms, finishing by about 3260 ms, before the next
     * cycle starts at 4180 ms.
     */
    private void scheduleTextSteps(final long offset) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideText.setText(R.string.long_click_guide_1);
                guideText.animate().alpha(1F).setDuration(920).start();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        guideText.animate().alpha(0F).setDuration(800).start();
                    }
                }, 920);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guideText.setText(R.string.long_click_guide_2);
                        guideText.animate().alpha(1F).setDuration(920).start();
                    }
                }, 1720);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guideText.animate().alpha(0F).setDuration(520).start();
                    }
                }, 2740);
            }
        }, offset);
    }


    private void showCloseButton(int type) {
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(v -> onCloseClicked(type, v));
    }


    private void autoDismiss(int type) {
        if (visible) {
            hide();
            LongPressGuideAnalytics.logClose(type);
        }
    }

    private void onCloseClicked(int type, View v) {
        hide();

        LongPressGuideAnalytics.logClose(type);
    }

    public void hide() {
        handler.removeCallbacksAndMessages(null);
        animationView.cancelAnimation();
        container.setVisibility(View.GONE);
        visible = false;
    }

    public void show(int type) {
        if (visible) {
            return;
        }

        visible = true;
        container.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        guideText.setVisibility(View.VISIBLE);
        guideText.setAlpha(0f);
        animationView.setAnimation("lot/longguide/data.json");
        // Two repeats give three plays, one for each text cycle.
        animationView.setRepeatCount(2);
        animationView.playAnimation();

        scheduleTextSteps(0);
        scheduleTextSteps(4180);
        scheduleTextSteps(4180 * 2);


        handler.postDelayed(() -> showCloseButton(type), 4180);
        // Fires at 12540 ms, after the third cycle, which starts at 8360 ms, has finished.
        handler.postDelayed(() -> autoDismiss(type), 4180 * 3);
    }


    public boolean isShowing() {
        return visible;
    }


}
