/*
 * Tracks the day's quest tasks (finish pictures, finish daily pictures, fill color blocks, use
 * buckets, bombs or hints) and persists their progress as JSON in a private SharedPreferences
 * file. A lazily built singleton loads or creates the task list. The public event methods hand
 * work to ThreadPools.executor, where the apply methods raise counters, compute progress as
 * current count over target, mark completion, log analytics and save. A day change wipes the
 * preferences so that fresh tasks are built; it is caught either by a date-changed broadcast or by
 * checkNewDay comparing days since install with a stored day. After a reset, inheritFinishedPics
 * can credit pictures already in the finished-id set, and the is_inherit flag guards it from
 * running again.
 */
package app.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.model.DailyTaskListHolder;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.ui.dailyreward.v2.entity.DailyTask;
import com.minovex.sandbox.ui.dailyreward.v2.entity.FinishXColorBlock;
import com.minovex.sandbox.ui.dailyreward.v2.entity.FinishXDaily;
import com.minovex.sandbox.ui.dailyreward.v2.entity.FinishXPic;
import com.minovex.sandbox.ui.dailyreward.v2.entity.UseXBomb;
import com.minovex.sandbox.ui.dailyreward.v2.entity.UseXBucket;
import com.minovex.sandbox.ui.dailyreward.v2.entity.UseXHint;
import com.minovex.sandbox.utils.anal.DailyQuestAnalytics2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import app.core.PurchaseManager2;
import app.support.AppUtils;
import threads.ThreadPools;

public class DailyTaskManager {

    /**
     * Backing store "new_daily_rw_pref", holding the task JSON under "daily_task_status", the day
     * number under "day" and the "is_inherit" flag; clearing it resets all three at once.
     */
    private SharedPreferences prefs;

    private Gson gson;

    private static DailyTaskManager instance;

    /**
     * Current in-memory task list; reloadTasks, getTaskEvent and createDefaultTasks replace it
     * wholesale, and it may be null until one of them runs; each apply method mutates it and then
     * writes it back through saveTasks.
     */
    public Vector<DailyTask> tasks;

    /**
     * Fires on ACTION_DATE_CHANGED; the work goes to the executor because it commits preferences
     * synchronously and rebuilds the list.
     */
    private final BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ThreadPools.executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Wiping everything, including "day" and "is_inherit", leaves parseTasks no
                    // JSON, so reloadTasks builds fresh defaults and schedules an inheritance.
                    prefs.edit().clear().commit();
                    reloadTasks();
                    DailyTaskListHolder event = getTaskEvent();
                    // Listeners receive the rebuilt list through EventBus.
                    EventBus.getDefault().post(event);
                }
            });


        }
    };

    /**
     * The receiver is registered on the application context, so it stays registered for the life
     * of the process; reloadTasks runs last because it needs gson and prefs already set.
     */
    private DailyTaskManager() {
        gson = new Gson();
        prefs = App.application.getSharedPreferences("new_daily_rw_pref", Context.MODE_PRIVATE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        App.application.registerReceiver(dateChangedReceiver, filter);
        reloadTasks();
    }

    private void applyFinishedPic(String id, boolean isDaily) {
        // checkNewDay has just cleared prefs if the day counter moved, so the task list must be
        // rebuilt before anything is counted against it.
        if (checkNewDay()) {
            // This is the first picture finished today, which an inheritance would count twice.
            prefs.edit().putBoolean("is_inherit", true).commit();
            reloadTasks();
        }
        Set<String> vector = DailyRewardManager.getInstance().getFinishedIds();
        // the set returned by SharedPreferences must not be modified in place
        vector = vector == null ? new HashSet<>() : new HashSet<>(vector);
        // A duplicate id returns before any task moves, so finishing the same picture twice counts
        // once.
        if (!vector.add(id)) {
            return;
        }
        // Writes the enlarged set back into DailyRewardManager's own preferences under
        // "finishids".
        DailyRewardManager.getInstance().prefs.edit().putStringSet("finishids", vector).commit();

        for (DailyTask task : tasks) {
            if (task instanceof FinishXPic) {
                FinishXPic finishTask = (FinishXPic) task;
                if (!task.isComplete) {
                    finishTask.curPics += 1;
                    // Example: with x = 3 the counts give 0.333, 0.667 and then 3 / 3f = 1.0
                    // exactly, so the == 1 test below matches on the third picture.
                    task.progress = finishTask.curPics / (float) finishTask.x;
                }
                // The isComplete check keeps an already finished task from being stamped or logged
                // again.
                if (!task.isComplete && task.progress == 1) {
                    task.isComplete = true;
                    task.completeTime = System.currentTimeMillis();

                    FinishXPic finishXPic = (FinishXPic) task;
                    // Only targets 2, 3 and 6 have analytics labels; other targets complete
                    // without a log.
                    if (finishXPic.x == 2) {
                        DailyQuestAnalytics2.logFinished("2_pic");
                    }
                    if (finishXPic.x == 3) {
                        DailyQuestAnalytics2.logFinished("3_pic");
                    }
                    if (finishXPic.x == 6) {
                        DailyQuestAnalytics2.logFinished("6_pic");
                    }
                }
            }
            // A daily picture advances both FinishXPic and FinishXDaily tasks in the same pass.
            if (isDaily) {
                if (task instanceof FinishXDaily) {
                    FinishXDaily finishTask = (FinishXDaily) task;
                    if (!task.isComplete) {
                        finishTask.curPics += 1;
                        // Example: x = 1 makes the first daily picture give 1 / 1f = 1.0 and
                        // complete the task at once.
                        task.progress = finishTask.curPics / (float) finishTask.x;
                    }
                    if (!task.isComplete && task.progress == 1) {
                        task.isComplete = true;
                        task.completeTime = System.currentTimeMillis();

                        FinishXDaily finishXDaily = (FinishXDaily) task;
                        if (finishXDaily.x == 1) {
                            DailyQuestAnalytics2.logFinished("daily_pic");
                        }
                    }
                }
            }
        }

        saveTasks();
    }

    /**
     * Same counting scheme as pictures, advanced by one per bomb used.
     */
    private void applyBombUsage() {
        for (DailyTask task : tasks) {
            if (task instanceof UseXBomb) {
                UseXBomb bombTask = (UseXBomb) task;
                if (!task.isComplete) {
                    bombTask.curBombs += 1;
                    task.progress = bombTask.curBombs / (float) bombTask.x;
                }
                // Progress equals exactly 1 when curBombs reaches x, e.g. 2 / 2f.
                if (task.progress == 1) {
                    task.isComplete = true;
                    task.completeTime = System.currentTimeMillis();

                    UseXBomb task1 = (UseXBomb) task;
                    if (task1.x == 2) {
                        DailyQuestAnalytics2.logFinished("2_bomb");
                    }
                }
            }
        }
        saveTasks();
    }

    private void applyBucketUsage() {
        // Returns quietly if no list has been loaded yet.
        if (tasks == null) {
            return;
        }
        for (DailyTask task : tasks) {
            if (task instanceof UseXBucket) {
                UseXBucket bucketTask = (UseXBucket) task;
                if (!task.isComplete) {
                    bucketTask.curBuckets += 1;
                    task.progress = bucketTask.curBuckets / (float) bucketTask.x;
                }
                // With x = 2 the second bucket gives 2 / 2f = 1.0 and completes the task.
                if (task.progress == 1) {
                    task.isComplete = true;
                    task.completeTime = System.currentTimeMillis();

                    UseXBucket task1 = (UseXBucket) task;
                    if (task1.x == 2) {
                        DailyQuestAnalytics2.logFinished("2_bucket");
                    }
                }
            }
        }
        saveTasks();
    }

    /**
     * One hint per call, counted the same way as buckets.
     */
    private void applyHintUsage() {
        if (tasks == null) {
            return;
        }
        for (DailyTask task : tasks) {
            if (task instanceof UseXHint) {
                UseXHint hintTask = (UseXHint) task;
                if (!task.isComplete) {
                    hintTask.curHints += 1;
                    task.progress = hintTask.curHints / (float) hintTask.x;
                }
                if (task.progress == 1) {
                    task.isComplete = true;
                    task.completeTime = System.currentTimeMillis();

                    UseXHint task1 = (UseXHint) task;
                    if (task1.x == 2) {
                        DailyQuestAnalytics2.logFinished("2_hint");
                    }
                }
            }
        }
        saveTasks();
    }

    /**
     * Credits pictures finished before the task set existed. Every id in the finished set counts
     * toward FinishXPic. Only ids of daily images in the local list count toward FinishXDaily.
     */
    private void inheritFinishedPics() {
        Set<String> finishedIds = DailyRewardManager.getInstance().getFinishedIds();
        if (finishedIds == null) {
            return;
        }
        // Every finished id counts here, daily or not; the daily subset is found by scanning the
        // local image list for daily images whose id is in the set.
        int finishedCount = finishedIds.size();
        int finishedDailyCount = 0;
        for (PixelImage pixelImage : LocalPixelDataManager.getInstance().getData().getMeList()) {
            if (pixelImage.isDaily()) {
                if (finishedIds.contains(pixelImage.getId())) {
                    finishedDailyCount += 1;
                }
            }
        }

        if (tasks == null) {
            return;
        }
        for (DailyTask task : tasks) {
            // Completed tasks keep their counts and completion time.
            if (task.isComplete) {
                continue;
            }
            if (task instanceof FinishXPic) {
                FinishXPic finishTask = (FinishXPic) task;
                // Example: curPics 1, x 3 and four finished ids give 5 >= 3, so curPics is capped
                // at 3 and progress set to 1; with one finished id curPics becomes 2 and progress
                // 0.667.
                if (finishTask.curPics + finishedCount >= finishTask.x) {
                    finishTask.curPics = finishTask.x;
                    task.progress = 1;
                    // latestProgress is set alongside progress so both agree after inheriting.
                    task.latestProgress = 1;
                    task.isComplete = true;
                    task.completeTime = System.currentTimeMillis();
                } else {
                    finishTask.curPics += finishedCount;
                    task.progress = finishTask.curPics / (float) finishTask.x;
                    task.latestProgress = finishTask.curPics / (float) finishTask.x;
                }
            }

            if (task instanceof FinishXDaily) {
                FinishXDaily finishTask = (FinishXDaily) task;
                if (finishTask.curPics + finishedDailyCount >= finishTask.x) {
                    finishTask.curPics = finishTask.x;
                    task.progress = 1;
                    task.latestProgress = 1;
                    task.isComplete = true;
                    task.completeTime = System.currentTimeMillis();
                } else {
                    finishTask.curPics += finishedDailyCount;
                    task.progress = finishTask.curPics / (float) finishTask.x;
                    task.latestProgress = finishTask.curPics / (float) finishTask.x;
                }
            }
        }
        // The flag stops scheduleInherit from submitting this again until prefs are cleared.
        prefs.edit().putBoolean("is_inherit", true).commit();
        saveTasks();
    }

    /**
     * Rebuilds typed tasks from the stored JSON array, choosing each concrete class by the
     * element's "typeName"; elements without that key are skipped, and null comes back on empty
     * JSON, an unknown type name or any parse error, which makes callers fall back to defaults.
     */
    @Nullable
    private Vector<DailyTask> parseTasks(Gson gson) {
        Vector<DailyTask> tasks;
        String json = prefs.getString("daily_task_status", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        tasks = new Vector<>();
        HashMap<String, Class<? extends DailyTask>> className2ClassMap = new HashMap<>();
        // The stored name "FinishXSelriDor" maps to FinishXDaily.
        className2ClassMap.put("FinishXSelriDor", FinishXDaily.class);
        className2ClassMap.put("FinishXColorBlock", FinishXColorBlock.class);
        className2ClassMap.put("FinishXPic", FinishXPic.class);
        className2ClassMap.put("UseXBucket", UseXBucket.class);
        className2ClassMap.put("UseXHint", UseXHint.class);
        className2ClassMap.put("UseXBomb", UseXBomb.class);

        JsonParser parser = new JsonParser();
        try {

            JsonArray jsonArray = parser.parse(json).getAsJsonArray();
            int count = jsonArray == null ? 0 : jsonArray.size();
            for (int i = 0; i < count; i++) {
                JsonElement element = jsonArray.get(i);
                JsonObject asJsonObject = element.getAsJsonObject();
                if (asJsonObject.has("typeName")) {
                    String className = asJsonObject.getAsJsonPrimitive("typeName").getAsString();
                    Class<? extends DailyTask> taskTaskClz = className2ClassMap.get(className);
                    if (taskTaskClz == null) {
                        // One unrecognized type discards the whole list, not just that element.
                        return null;
                    }
                    DailyTask daiLyTask = gson.fromJson(element, taskTaskClz);
                    tasks.add(daiLyTask);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return tasks;
    }

    private void saveTasks() {
        // A null or empty list is never written, so the previously stored JSON stays.
        if (tasks == null || tasks.isEmpty()){
            return;
        }
        String json = gson.toJson(tasks);
        prefs.edit().putString("daily_task_status", json).commit();
    }

    /**
     * 配置是否有效
     * @return 配置是否有效
     */
    private boolean isTasksValid() {
        // A zero target would make the count / (float) x progress divide by zero, giving infinity
        // or NaN, so any such task rejects the whole list; reloadTasks only calls this after
        // ruling out a null or empty list.
        for (DailyTask daiLyTask : tasks) {
            if (daiLyTask instanceof FinishXPic){
                if (((FinishXPic) daiLyTask).x == 0){
                    return false;
                }
            } else if (daiLyTask instanceof FinishXColorBlock){
                if (((FinishXColorBlock) daiLyTask).x == 0){
                    return false;
                }
            } else if (daiLyTask instanceof FinishXDaily){
                if (((FinishXDaily) daiLyTask).x == 0){
                    return false;
                }
            } else if (daiLyTask instanceof UseXBomb){
                if (((UseXBomb) daiLyTask).x == 0){
                    return false;
                }
            } else if (daiLyTask instanceof UseXBucket){
                if (((UseXBucket) daiLyTask).x == 0){
                    return false;
                }
            } else if (daiLyTask instanceof UseXHint){
                if (((UseXHint) daiLyTask).x == 0){
                    return false;
                }
            }
        }
        return true;
    }

    private void createDefaultTasks() {
        // A value of 1 is the install day, which gets a fixed starter set.
        int n = AppUtils.daysSinceAppInstall(App.application);
        if (tasks != null){
            tasks.clear();
        }
        tasks = new Vector<>();

        // 安装第一天
        if (n == 1) {
            tasks.add(new UseXBucket(2, 1));
            tasks.add(new FinishXDaily(1, 2));
            tasks.add(new FinishXPic(2, 3));
        } else {
            // Other days get one random use task, one random finish task and a fixed FinishXPic(6,
            // 3).
            Random random = new Random();
            tasks.add(createUseTask(random.nextInt(3)));
            tasks.add(createFinishTask(random.nextInt(3)));
            tasks.add(new FinishXPic(6, 3));
        }
        // Rewards are assigned before the first save so they persist with the tasks.
        assignRewards(tasks);
        saveTasks();
    }

    private DailyTask createFinishTask(int i) {
        // Callers pass random.nextInt(3), so only 0 to 2 arrive here and each case is reached.
        switch (i % 3) {
            case 0:
                return new FinishXColorBlock(2999, 2);
            case 1:
                return new FinishXPic(3, 2);
            case 2:
                return new FinishXDaily(1, 2);
        }
        return null;
    }

    private void assignRewards(Vector<DailyTask> tasks) {
        // A FinishXPic whose x is 6 gets (1, 1, 1); every other task gets one of three patterns,
        // each with two ones and a zero, chosen uniformly by a fresh Random.
        for (DailyTask daiLyTask : tasks) {
            if (daiLyTask instanceof FinishXPic && ((FinishXPic) daiLyTask).x == 6) {
                daiLyTask.reward = new DailyRewardManager.RewardCounts(1, 1, 1);
            } else {
                int i = new Random().nextInt(3);
                if (i == 0) {
                    daiLyTask.reward = new DailyRewardManager.RewardCounts(1, 1, 0);
                } else if (i == 1) {
                    daiLyTask.reward = new DailyRewardManager.RewardCounts(0, 1, 1);
                } else if (i == 2) {
                    daiLyTask.reward = new DailyRewardManager.RewardCounts(1, 0, 1);
                }
            }
        }
    }

    private DailyTask createUseTask(int i) {
        // Same selection scheme as createFinishTask: 0 bucket, 1 bomb, 2 hint.
        switch (i % 3) {
            case 0:
                return new UseXBucket(2, 1);
            case 1:
                return new UseXBomb(2, 1);
            case 2:
                return new UseXHint(2, 1);
        }
        return null;
    }

    public static DailyTaskManager getInstance() {
        // The first call builds the instance, which registers the receiver and loads tasks.
        if (instance == null) {
            instance = new DailyTaskManager();
        }
        return instance;
    }

    /**
     * 将已完成的图片计入当前任务
     */
    private void scheduleInherit(){
        // The flag is cleared along with the rest of prefs on a new day, so inheritance runs at
        // most once per reset.
        boolean isInherit = prefs.getBoolean("is_inherit", false);
        if (isInherit){
            return;
        }
        // Runs later on the executor, after reloadTasks has already returned with the list in
        // place.
        ThreadPools.executor.submit(this::inheritFinishedPics);

    }

    /**
     * 重载任务配置
     */
    private void reloadTasks(){
        // Called first so a day change clears stale JSON before parseTasks reads it.
        checkNewDay();

        tasks = parseTasks(gson);
        // Any of the three conditions replaces the list with freshly generated defaults.
        if (tasks == null || tasks.isEmpty()|| !isTasksValid()){
            createDefaultTasks();
        }
        scheduleInherit();
    }

    private void applyColorBlocks(int count) {
        if (tasks == null) {
            return;
        }
        for (DailyTask task : tasks) {
            if (task instanceof FinishXColorBlock) {
                FinishXColorBlock finishTask = (FinishXColorBlock) task;
                if (!task.isComplete){
                    // count may add many blocks at once, which is why completion below uses >=
                    // rather than ==.
                    finishTask.curColorBlocks += count;
                    task.progress = finishTask.curColorBlocks / (float) finishTask.x;
                }
                // Example: x 2999 and curColorBlocks 2500 plus 600 give 3100 / 2999 > 1, so the
                // count is clamped to 2999 and progress to 1.
                if (task.progress >= 1) {
                    finishTask.curColorBlocks = finishTask.x;
                    finishTask.progress = 1;
                    task.isComplete = true;
                    task.completeTime = System.currentTimeMillis();

                    DailyQuestAnalytics2.logFinished("squares");
                }
            }
        }
        saveTasks();
    }

    public DailyTaskListHolder getTaskEvent() {
        // Same load path as reloadTasks but without the validity check or inheritance scheduling,
        // so a parsed list with a zero target is returned unchanged.
        checkNewDay();
        tasks = parseTasks(gson);
        if (tasks == null || tasks.isEmpty()) {
            createDefaultTasks();
        }
        return new DailyTaskListHolder(tasks);
    }

    public void syncLatestProgress(){
        // Brings every task's latestProgress up to its progress and persists; tasks must already
        // be loaded.
        for (DailyTask daiLyTask : tasks) {
            if (daiLyTask.latestProgress != daiLyTask.progress) {
                daiLyTask.latestProgress = daiLyTask.progress;
            }
        }
        saveTasks();
    }

    public void replaceTask(DailyTask newTask, int index){
        // The index must lie within the list, otherwise Vector.set throws
        // ArrayIndexOutOfBoundsException; listeners get the new list before it is saved.
        tasks.set(index, newTask);
        EventBus.getDefault().post(new DailyTaskListHolder(tasks));
        saveTasks();
    }

    public boolean checkNewDay(){
        // Example: stored "day" 3 and today 4 clear all prefs and write day 4 in the same commit,
        // returning true; on install day with nothing stored, the default 1 matches and nothing is
        // cleared.
        int n = AppUtils.daysSinceAppInstall(App.application);
        int day = prefs.getInt("day", 1);
        if (n != day){
            prefs.edit().clear().putInt("day", n).commit();
            return true;
        }
        return false;
    }

    public void addColorBlocks(int count) {
        // Each public event method is a no-op when the new task panel is off.
        if (!isNewDailyTaskEnabled()) {
            return;
        }
        ThreadPools.executor.submit(() -> applyColorBlocks(count));
    }

    public void onPixelFinished(String id, boolean isDaily) {
        if (!isNewDailyTaskEnabled()) {
            // With the panel off, the id is still recorded through DailyRewardManager; with it on,
            // applyFinishedPic adds it to "finishids" itself.
            DailyRewardManager.getInstance().markFinished(id);
            return;
        }
        ThreadPools.executor.submit(() -> applyFinishedPic(id, isDaily));
    }

    public void onBombUsed() {
        if (!isNewDailyTaskEnabled()) {
            return;
        }
        ThreadPools.executor.submit(this::applyBombUsage);
    }

    public void onBucketUsed() {
        if (!isNewDailyTaskEnabled()) {
            return;
        }
        ThreadPools.executor.submit(this::applyBucketUsage);
    }

    public void onHintUsed() {
        if (!isNewDailyTaskEnabled()) {
            return;
        }
        ThreadPools.executor.submit(this::applyHintUsage);
    }

// ====================== ab experiments ==========================

    /**
     * 是否启用新版任务面板
     * @return true 使用
     */
    public static boolean isNewDailyTaskEnabled() {
        BitColorABTestManager instance = BitColorABTestManager.getInstance();
        // Needs both the experiment flag and a non-VIP user.
        return instance.newDailyTask() && !PurchaseManager2.getInstance().isVip();
    }

    /**
     * 是否是方案A的配置
     * @return true 使用
     */
    public static boolean isDailyTaskPlanA() {
        // Reads the plan A variant flag directly from the A/B test manager.
        return BitColorABTestManager.getInstance().newDailyTaskPlanA();
    }

    /**
     * 是否是方案B的配置
     * @return true 使用
     */
    public static boolean isDailyTaskPlanB() {
        // Reads the plan B variant flag in the same way.
        return BitColorABTestManager.getInstance().newDailyTaskPlanB();
    }

}
