/*
 * Singleton enum holding the app's two OkHttp clients and the interceptor they share. Package,
 * version, timezone, locale and screen size are read once when the enum is initialized, and the
 * date string once when the class loads. The interceptor stamps these values onto every request as
 * headers and passes the URL through UrlConfig.redirect. Both clients are built lazily on first
 * get and share one cookie jar persisted in shared preferences, so cookies set through either
 * client are seen by the other and kept across restarts. Fresh URL and form builders are also
 * supplied here.
 */
package net;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.DisplayUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.internal.Util;

import app.config.UrlConfig;

import dates.DateUtils2;

public enum OkHttpManager {
    INSTANCE;

    /**
     * Read once when the class loads and never refreshed, so every request in the process carries
     * the same day string.
     */
    private static String todayValue = DateUtils2.getTodayString();

    private final String mPackageName = App.getAppPackageName();
    private final String mVersionName = App.getAppVersionName();
    private final String mVersionNumber = String.valueOf(App.getAppVersionCode());
    private final String mTimezone = TimeZone.getDefault().getID();
    private final String mCountry = Locale.getDefault().getCountry();
    private final String mLanguage = Locale.getDefault().getLanguage();
    /**
     * Formatted as width*height in pixels, for example 1080*2340.
     */
    private final String mFrameSize = DisplayUtils.getScreenWidth(App.application) + "*" + DisplayUtils
            .getScreenHeight(App.application);
    private final CookieJar mCookieJar = new PersistentCookieJar(new SetCookieCache(),
            new SharedPrefsCookiePersistor(App.application));

    private OkHttpClient mClient;
    private OkHttpClient mLongTimeClient;
    private Interceptor mInterceptor;

    /**
     * The interceptor must exist before either client is built, since both builders pass it in.
     */
    OkHttpManager() {
        initInterceptor();
    }

    private Response addCommonHeaders(Interceptor.Chain chain) throws IOException {
        // addHeader appends rather than replaces, so a request that already carries one of these
        // names ends up with two values. The User-Agent is the library's user-agent string
        // followed by "package/versionName".
        // UrlConfig may send the request to another host (a test server); path and query stay.
        return chain.proceed(chain.request().newBuilder()
                .url(UrlConfig.redirect(chain.request().url()))
                .addHeader("User-Agent",
                        Util.userAgent + " " + mPackageName + "/" + mVersionName)
                .addHeader("today", todayValue)
                .addHeader("app", mPackageName)
                .addHeader("version", mVersionName)
                .addHeader("versionNum", mVersionNumber)
                .addHeader("platform", "android")
                .addHeader("country", mCountry)
                .addHeader("language", mLanguage)
                .addHeader("frameSize", mFrameSize)
                .addHeader("apiVersion", "1")
                .addHeader("timezone", mTimezone)
                .build());
    }

    public OkHttpClient getClient() {
        // Built on the first call with OkHttp's default timeouts, then cached for later calls.
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .addInterceptor(mInterceptor)
                    .cookieJar(mCookieJar)
                    .build();
        }
        return mClient;
    }

    public OkHttpClient getLongTimeClient() {
        // Same interceptor and cookie jar as getClient, with a 15 s connect timeout and 30 s read
        // and write timeouts; HttpUtils uses this client.
        if (mLongTimeClient == null) {
            mLongTimeClient = new OkHttpClient.Builder()
                    .addInterceptor(mInterceptor)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(mCookieJar)
                    .build();
        }
        return mLongTimeClient;
    }

    private void initInterceptor() {
        mInterceptor = this::addCommonHeaders;

    }

    public FormBody.Builder newFormBuilder() {
        return new FormBody.Builder();
    }

    public HttpUrl.Builder newUrlBuilder(String urlString) {
        // HttpUrl.parse returns null for a malformed or non-http(s) string, so such input throws
        // NullPointerException here.
        return HttpUrl.parse(urlString).newBuilder();
    }
}
