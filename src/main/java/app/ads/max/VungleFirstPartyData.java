/*
 * Pushes first-party data to the Vungle SDK. applyFirstPartyData collects three values: a country
 * code from getSimCountry, the current time in whole seconds, and the cumulative LTV from
 * getLtvValue. It writes them into the location, session context and revenue sections of the
 * shared VungleAds.firstPartyData object. Both helpers catch their own errors and return a
 * fallback, so only failures in the Vungle calls reach the outer catch. Calling it again
 * overwrites the three values with fresh readings.
 */
package app.ads.max;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vungle.ads.VungleAds;
import com.vungle.ads.fpd.FirstPartyData;

import adcore.PrefsStore;
import util.AdLog;

import java.util.Locale;

/**
 * Vungle First Party Data (FPD) 上报工具
 * <p>
 * 上报以下字段：
 * <ul>
 *   <li>当前国家（SIM 卡优先，fallback Locale）</li>
 *   <li>会话开始时间（UNIX 秒）</li>
 *   <li>累计收入 LTV（美元）</li>
 * </ul>
 */
public class VungleFirstPartyData {

    private static final String TAG = "ADSDK_VunglePublisher";

    /**
     * 获取当前 SIM 卡国家。
     * 优先读 TelephonyManager.getSimCountryIso()，失败时 fallback 到 Locale.getDefault().getCountry()
     */
    private static String getSimCountry(Context context) {
        // Any Throwable here falls through to the Locale fallback. SIM ISO codes are lower-case,
        // such as "us", while Locale.getCountry() is upper-case, such as "US", and may be empty,
        // so callers can receive either form.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCountry = tm.getSimCountryIso();
                // An empty SIM country is treated like a failure and also uses the Locale
                // fallback.
                if (!TextUtils.isEmpty(simCountry)) {
                    return simCountry;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // fallback
        return Locale.getDefault().getCountry();
    }

    /**
     * 读取累计 LTV（美元）
     */
    private static float getLtvValue(Context context) {
        try {
            // The LTV is kept as a string under sp_key_ltv. A missing key yields "0", which parses
            // to 0.0; a stored "1.25" gives 1.25f; an unparsable value throws and ends at 0f
            // below.
            String ltvStr = PrefsStore.get(context, "grt_sdk_sp_file")
                    .getString("sp_key_ltv", "0");
            return Float.parseFloat(ltvStr);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0f;
    }

    /**
     * 上报 Vungle FPD 字段
     *
     * @param application Application 实例
     */
    public static void applyFirstPartyData(Application application) {
        try {
            String country = getSimCountry(application);
            // Milliseconds are divided down to whole seconds and narrowed to int, for example
            // 12,345 ms becomes 12.
            int sessionStartTimeSec = (int) (System.currentTimeMillis() / 1000L);
            float ltv = getLtvValue(application);

            // All three setters write into the single FirstPartyData instance held by VungleAds,
            // so later calls replace earlier values.
            FirstPartyData data = VungleAds.firstPartyData;
            data.getLocation().setCountry(country);
            data.getSessionContext().setSessionStartTime(sessionStartTimeSec);
            data.getRevenue().setTotalEarningsUsd(ltv);

            if (AdLog.isEnabled()) {
                AdLog.log(TAG, "country=" + country
                        + " , sessionStartTime=" + sessionStartTimeSec
                        + " , ltv=" + ltv);
            }
        } catch (Throwable e) {
            // Any failure, including one from the Vungle objects, is only logged, and the app
            // continues without FPD.
            AdLog.log(TAG, "publish fail: " + e.getMessage());
        }
    }
}
