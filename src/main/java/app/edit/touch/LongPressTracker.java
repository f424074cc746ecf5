/*
 * Counts fill taps and strokes to raise a trigger level from 0 to 2. The level is stored in
 * preferences and reported through LongPressGuideAnalytics and the LevelListener. During a drag it
 * also shows a running count on the anim view and logs long_move when the count reaches five, at
 * most ten times per tracker. Use create so that init loads the saved level.
 */
package app.edit.touch;

import com.minovex.sandbox.ui.edit.widget.CombAnimView;
import com.minovex.sandbox.utils.anal.LongPressGuideAnalytics;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.core2.EventLogger;

public class LongPressTracker {

    public interface LevelListener {
        void onLevelChanged(int newLevel);
    }

    private int counter;
    private int triggerLevel;
    private LevelListener listener;
    private int moveCount;
    private CombAnimView animView;
    private int longMoveCount;

    private LongPressTracker() {
        longMoveCount = 0;
    }

    /**
     * Level 0 rises to 1 after 10 counts and level 1 to 2 after 30 more; at level 2 only the
     * counter moves. The listener is called without a null check.
     */
    private void checkTrigger() {
        counter++;
        if (triggerLevel < 2) {
            if (triggerLevel == 0) {
                if (counter >= 10) {
                    counter = 0;
                    triggerLevel = 1;
                    PreferenceUtils.putInt2("skey_longclick_trigger_count", triggerLevel);
                    LongPressGuideAnalytics.logShow(triggerLevel);
                    listener.onLevelChanged(triggerLevel);
                }
            } else if (counter >= 30) {
                counter = 0;
                triggerLevel = 2;
                PreferenceUtils.putInt2("skey_longclick_trigger_count", triggerLevel);
                LongPressGuideAnalytics.logShow(triggerLevel);
                listener.onLevelChanged(triggerLevel);
            }
        }
    }

    private void init(LevelListener listener, CombAnimView animView) {
        triggerLevel = PreferenceUtils.getInt2("skey_longclick_trigger_count", 0);
        counter = 0;
        this.listener = listener;
        this.animView = animView;
    }

    public void reset() {
        moveCount = 0;
    }


    public static LongPressTracker create(LevelListener listener, CombAnimView animView) {
        LongPressTracker tracker = new LongPressTracker();
        tracker.init(listener, animView);
        return tracker;
    }

    private void reportLongMove() {
        if (longMoveCount < 10) {
            EventLogger.logSimpleEvent("long_move");
            longMoveCount++;
        }
    }

    /**
     * A stroke with more than one move restarts the count; a tap or a one-move stroke adds one.
     * moveCount is cleared only by reset, so it carries over strokes unless reset is called.
     */
    public void onTouchEnd() {
        if (moveCount > 1) {
            counter = 0;
        } else {
            checkTrigger();
        }
    }

    public void onMove(boolean moving) {
        if (moving) {
            moveCount++;
            if (animView != null) {
                animView.showCount(moveCount);
            }
            // The check uses equality, so the log fires only when the count reaches exactly 5.
            if (moveCount == 5) {
                reportLongMove();
            }
        }
    }

    public void onAction() {
        if (triggerLevel >= 2) {
            return;
        }
        checkTrigger();
    }

    public void stopAnim() {
        if (animView != null) {
            animView.hideWithFade();
        }
    }

}
