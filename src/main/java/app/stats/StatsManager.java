/*
 * Keeps per-picture event trackers in an in-memory map keyed by picture id, restoring them from
 * stored JSON and writing them back after changes. init must be called first with a non-null
 * callback. It queues the restore on a single-thread executor, and every public method returns
 * without doing anything until that restore sets ready. Saves go through the same executor, so
 * disk writes run one at a time in the order queued. Reporter forwards each event to the callback
 * and then saves the tracker.
 */
package app.stats;

import android.app.Application;
import android.os.Handler;
import android.view.View;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.imageevent.ImageEventDao;
import app.cytalix.EventCallback;
import app.cytalix.EventTracker;
import app.scroll.VisibleItemTracker;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * 记录每张图的事件，并保存到本地
 * */
public class StatsManager {
 private static StatsManager instance;

 /**
  * A no-argument Handler binds to the looper of the thread that first loads this class, which is
  * where the delayed show checks run.
  */
 private static Handler handler = new Handler();
 private Reporter reporter;
 public final static ExecutorService executor = Executors.newSingleThreadExecutor();
 private Application application;
 private Gson gson;

 private boolean initialized;
 private boolean ready;

 private Map<String, EventTracker> cache;

 private StatsManager() {
  cache = new HashMap<>();
  gson = new Gson();
 }

 private EventTracker obtainItem(String picId) {
  EventTracker item = cache.get(picId);
  if (item == null) {
   item = new EventTracker(picId);
   cache.put(picId, item);
  }
  return item;
 }

 public static StatsManager getInstance() {
  if (instance == null) {
   synchronized (StatsManager.class) {
    if (instance == null) {
     instance = new StatsManager();
    }
   }
  }
  return instance;
 }

 public synchronized void init(Application application, EventCallback listener) {
  // Repeated calls are ignored both while the restore runs and after it finishes.
  if (initialized || ready) {
   return;
  }

  // A null callback is rejected because events are only stored here; sending them is left to the
  // caller.
  if (listener == null) {
   throw new RuntimeException("本SDK只负责数据存储，事件的最终发送仍然需要您自己去发。");
  }

  initialized = true;
  this.application = application;
  this.reporter = new Reporter(listener);
  executor.submit(new Runnable() {
   @Override
   public void run() {
    java.util.List<String> jsons = ImageEventDao.loadJsons(StatsManager.this.application);
    EventTracker tracker;
    for (String json : jsons) {
     tracker = gson.fromJson(json, EventTracker.class);
     if (tracker != null) {
      cache.put(tracker.getPicId(), tracker);
     }
    }
    initialized = false;
    ready = true;
   }
  });

 }

 /**
  * 统计事件的结束
  * */
 public void flush(String picId) {
  if (!ready) {
   return;
  }
  EventTracker item = obtainItem(picId);
  item.resetCostTime();
  saveItem(item);
 }

 public void recordCostTime(String eventId, String action, String picId) {
  if (eventId == null || action == null) {
   return;
  }

  if (!ready) {
   return;
  }

  // Events with id pic_cost_time are tracked under the action string rather than picId.
  EventTracker item = obtainItem("pic_cost_time".equals(eventId) ? action : picId);
  item.track(eventId, action, picId, reporter);
 }

 /**
  * 图片在屏幕上停留 1 秒且仍可见时，记录 show 事件
  */
 public void trackImageShow(View view, final int position, String analEventId, final String picId, final VisibleItemTracker tracker) {
  if (!ready) {
   return;
  }

  // A view already tagged with this picId has a check pending, so no second one is scheduled.
  if (picId.equals(view.getTag(R.id.image_show_tag))) {
   return;
  }

  if (obtainItem(picId).isMarked(analEventId, "show")) {
   return;
  }

  view.setTag(R.id.image_show_tag, picId);

  final String eventId = analEventId;
  handler.postDelayed(() -> {
   // After one second the view must still carry the same picId tag, not having been rebound to
   // another picture, and its position must be visible.
   if (tracker != null && picId.equals(view.getTag(R.id.image_show_tag))) {
    if (tracker.isItemVisible(position)) {
     view.setTag(R.id.image_show_tag, null);
     recordCostTime(eventId, "show", picId);
    }
   }
  }, 1000);
 }

 /**
  * 开始统计事件
  * */
 public void clearItem(String picId) {
  if (!ready) {
   return;
  }
  obtainItem(picId).startCostTiming();
 }

 /**
  * 结束计时，需要时保存到本地
  * */
 public void flushIfDue(String picId) {
  if (!ready) {
   return;
  }
  EventTracker item = obtainItem(picId);
  // The tracker is saved only when stopCostTiming reports true.
  if (item.stopCostTiming()) {
   saveItem(item);
  }
 }

 /**
  * 将 tracker 序列化并保存到本地
  * */
 private void saveItem(EventTracker tracker) {
  executor.submit(new Runnable() {
   @Override
   public void run() {
    ImageEventDao.save(application, tracker.getPicId(), gson.toJson(tracker));
   }
  });
 }

 public final class Reporter {
  private EventCallback callback;

  public Reporter(EventCallback callback) {
   this.callback = callback;
  }

  public void report(EventTracker tracker, String eventId, String key, String value) {
   callback.onEvent(eventId, key, value);
   // Every reported event triggers a save of the whole tracker.
   saveItem(tracker);
  }
 }
}
