package app.dailytask;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.minovex.sandbox.ui.dailyreward.DailyRewardEntryView;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.ui.dailyreward.v2.NewDailyRewardEntryView;
import com.minovex.sandbox.ui.dailyreward.v2.NewDailyRewardTopView;

/**
 * Chooses which daily-reward entry a fragment shows: the legacy entry view, or the new task entry
 * or top view.
 */
public class DailyRewardEntryController {

    private final boolean useNewLayout;
    private final Fragment fragment;
    private final NewDailyRewardEntryView newEntryView;
    private final NewDailyRewardTopView newTopView;
    private final DailyRewardEntryView entryView;

    public DailyRewardEntryController(Fragment fragment,
                                      NewDailyRewardEntryView newEntryView,
                                      NewDailyRewardTopView newTopView,
                                      DailyRewardEntryView entryView,
                                      boolean useNewLayout) {
        this.fragment = fragment;
        this.newEntryView = newEntryView;
        this.newTopView = newTopView;
        this.useNewLayout = useNewLayout;
        this.entryView = entryView;
    }

    /**
     * In new-task mode the legacy entry is always hidden. Plan A shows the entry view and passes
     * evenHide to it. Plan B shows the top view only when evenHide is true. Otherwise the new
     * views' visibility is left as it was. In legacy mode the top view is hidden only when
     * evenHide is true. The top view is optional: fragments without one pass null.
     */
    public void updateVisibility(boolean evenHide) {
        if (DailyTaskManager.isNewDailyTaskEnabled()) {
            DailyTaskManager taskManager = DailyTaskManager.getInstance();
            entryView.setVisibility(View.GONE);
            if (DailyTaskManager.isDailyTaskPlanA()) {
                newEntryView.setVisibility(View.VISIBLE);
                newEntryView.bind(taskManager.tasks, evenHide);
            } else if (DailyTaskManager.isDailyTaskPlanB() && evenHide && newTopView != null) {
                newTopView.setVisibility(View.VISIBLE);
                newTopView.showTasks(taskManager.tasks);
            }
        } else {
            if (DailyRewardManager.getInstance().isRewardEnabled()) {
                entryView.setVisibility(View.VISIBLE);
            } else {
                entryView.setVisibility(View.GONE);
            }
            if (evenHide && newTopView != null) {
                newTopView.setVisibility(View.GONE);
            }
            newEntryView.setVisibility(View.GONE);
        }
    }
}
