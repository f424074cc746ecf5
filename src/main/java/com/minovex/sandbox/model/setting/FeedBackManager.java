/*
 * Posts a feedback record carrying device, screen, app version and date details through the base
 * class's writeData. sendForBugReport is a one-shot variant: it fills in the screen size and
 * version from App, always sends a star value of 1, and ignores every callback outcome.
 */
package com.minovex.sandbox.model.setting;

import android.os.Build;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.http.manager.HttpRequestManager;
import com.minovex.sandbox.utils.base.DisplayUtils;

import dates.DateUtils2;

public class FeedBackManager extends HttpRequestManager {

    public FeedBackManager() {
        super("http://feedback.example/feedback");
    }

    public static void sendForBugReport(String feedback) {
        // Width comes first, for example "1080x2340" on a 1080 by 2340 screen.
        String device_resolution = DisplayUtils.getScreenWidth(App.application) + "x" + DisplayUtils.getScreenHeight(App.application);
        String version = App.getAppVersionName();
        String version_code = String.valueOf(App.getAppVersionCode());
        // A new manager is built per report, so nothing from an earlier report is left in its
        // params, and the empty callbacks discard the result.
        new FeedBackManager().writeFeedBack(feedback, 1, device_resolution, version, version_code, new HttpRequestManager.HttpCallback() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onComplete(boolean isFromCache, String data) {

            }
        });
    }

    /**
     * Values are put into the shared mParams without clearing it, so repeated calls on one
     * instance overwrite the same keys.
     */
    public void writeFeedBack(String feedback, int star, String device_resolution, String version, String version_code, HttpCallback httpCallback) {
        mParams.put("device_version", String.valueOf(Build.VERSION.SDK_INT)); //系统API级别
        mParams.put("device_display", Build.DISPLAY); //设备的版本号
        mParams.put("device_resolution", device_resolution); //屏幕的分辨率，如 "540x960"
        mParams.put("device_brand", Build.BRAND); //手机品牌
        mParams.put("version", version); //版本名
        // Both "version" and "version_name" carry the version name string.
        mParams.put("version_name", version); //版本名
        mParams.put("version_code", version_code); //版本号
        mParams.put("app", App.application.getPackageName()); //包名
        mParams.put("feedback", feedback); //意见反馈的数据
        // The date string comes from DateUtils2.getToday at the moment of sending.
        mParams.put("today", DateUtils2.getToday());
        mParams.put("star", String.valueOf(star));
        writeData(mParams, httpCallback);
    }
}
