/*
 * Process-wide singleton that queues purchase events, caches them in the database and uploads them
 * on one background thread. init must run first: it opens the database, starts a HandlerThread and
 * posts an upload pass for events left from earlier runs. sendEvent posts a save and then an
 * upload pass to the same handler, whose queue runs them in order, so the new row is stored before
 * the pass queries pending rows. The header fields set here are read by UploadEvent when each
 * request is built, not when the event is created.
 */
package com.minovex.purchase_v3.event;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.minovex.purchase_v3.R;
import com.minovex.purchase_v3.db.EventEntity;
import com.minovex.purchase_v3.db.PurchaseDao;
import com.minovex.purchase_v3.db.PurchaseDataBase;
import com.minovex.purchase_v3.https.HttpsFixUtil;
import com.minovex.sandbox.utils.base.NetworkUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class EventManager {

    private static final int HANDLE_SAVE_EVENT = 1;
    private static final int HANDLE_SEND_EVENT = 2;

    /**
     * Null until init runs, so sendEvent before init throws NullPointerException.
     */
    private Handler handler;
    private PurchaseDao purchaseDao;

    /**
     * Picks the test host in UploadEvent and full body logging in createOkHttp.
     */
    private boolean debug;

    // luid
    String luid;
    // app
    String packageName;
    // version
    String versionName;
    // language
    String language;
    // timezone
    String timezone;
    // country
    String country;

    // abtest-group
    String abTestTag;
    String category;
    String uuid;
    String userId;
    String productionId;

    public static EventManager getInstance() {
        // The holder class is initialised on first access, so the single instance is created once,
        // at that point.
        return EventManagerHelper.eventManager;
    }

    public void init(Context context, boolean debug) {
        this.debug = debug;
        category = context.getString(R.string.category);
        PurchaseDataBase dataBase = PurchaseDataBase.init(context);
        purchaseDao = dataBase.getDao();
        // Defaults to the device locale's country code until setCountry replaces it.
        country = Locale.getDefault().getCountry();
        HandlerThread thread = new HandlerThread("upload_iap_event");
        thread.start();
        handler = new Handler(thread.getLooper()) {

            UploadEvent uploadEvent;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Save messages only store the row; any other what value runs an upload pass.
                if (msg.what == HANDLE_SAVE_EVENT) {
                    EventEntity event = (EventEntity) msg.obj;
                    purchaseDao.save(event);
                    return;
                }
                // With no network the pass ends early and the rows stay cached for a later pass.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }
                List<EventEntity> unUploadData = purchaseDao.queryUnUploadData();
                if (unUploadData.isEmpty()) {
                    return;
                }
                // The client and uploader are built on the first pass that has work, then reused.
                if (uploadEvent == null) {
                    OkHttpClient okHttpClient = createOkHttp();
                    uploadEvent = new UploadEvent(okHttpClient, debug);
                }
                // Uploads run one at a time on this thread; only rows the server accepted are
                // deleted, while failures keep uploadState 0 and are tried again on a later pass.
                for (EventEntity unUploadDatum : unUploadData) {
                    boolean upload = uploadEvent.upload(unUploadDatum, EventManager.this);
                    if (upload) {
                        purchaseDao.delete(unUploadDatum);
                    }
                }
            }
        };
        handler.sendEmptyMessage(HANDLE_SEND_EVENT);
    }

    public void sendEvent(EventBuilder builder) {
        EventEntity eventEntity = builder.buildEvent();
        Message msg = Message.obtain();
        msg.what = HANDLE_SAVE_EVENT;
        msg.obj = eventEntity;
        handler.sendMessage(msg);
        handler.sendEmptyMessage(HANDLE_SEND_EVENT);
    }

    public void setAbTestTag(String abTestTag) {
        this.abTestTag = abTestTag;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    private static class EventManagerHelper {
        private static final EventManager eventManager = new EventManager();
    }

    private EventManager() {

    }

    /**
     * Logging is off unless debug, when full request and response bodies are logged; connection
     * failures are retried, with 15 s to connect and 30 s for each read or write.
     */
    public OkHttpClient createOkHttp() {
        OkHttpClient.Builder builder = HttpsFixUtil.getFixHttpsBuilder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.NONE);
        if (debug) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        return builder.addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public String getProductionId() {
        return productionId;
    }

    public String getUserId() {
        return userId;
    }


}
