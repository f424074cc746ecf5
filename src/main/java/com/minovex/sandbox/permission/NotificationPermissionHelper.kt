/*
 * Decides whether and how to ask for POST_NOTIFICATIONS, and asks at most once per 40 days using a
 * local-midnight timestamp stored in preferences. checkNotificationPermission is the entry point:
 * on API levels below 33, or when notifications are already enabled, it runs the callback at once.
 * Otherwise it chooses between the system permission dialog and a Dexter request shown behind an
 * indefinite Snackbar with a settings button. A preference flag records that the system dialog was
 * used. The ask day is saved whenever a request path runs. requestPermissionSuspend turns the
 * Dexter and Snackbar callbacks into a single Boolean for coroutine callers.
 */
package com.minovex.sandbox.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.minovex.sandbox.utils.base.PreferenceUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sandbox.pixel.number.coloring.book.page.art.free.R
import java.util.Calendar
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object NotificationPermissionHelper {

    private const val firstShowKey = "first_show_notification_permission"

    /**
     * 请求权限, 不需要判断是否已经请求过
     * @param view 用于弹出提示消息
     */
    suspend fun requestPermissionSuspend(
        view: View,
        activity: Activity,
        runnable: Runnable? = null
    ): Boolean = suspendCoroutine { continuation ->
        var grant = false
        // The continuation may be resumed only once, so complete guards both resume sites. grant
        // keeps a dismissal that follows a grant from also reporting false.
        var complete = false
        val setting = activity.resources.getString(R.string.setting)
        SnackbarOnDeniedPermissionListener.Builder
            .with(view, R.string.push_permission_desc)
            .withOpenSettingsButton(setting, Runnable {
                // The button only opens the settings page; the suspended result still comes from
                // the grant or dismiss callbacks.
                openNotificationSettings(activity)
            })
            .withDuration(Snackbar.LENGTH_INDEFINITE)
            .withOnPermissionGrantedListener(response@{
                grant = true
                if (!complete) {
                    complete = true
                    continuation.resume(true)
                }
            })
            .withCallback(object : Snackbar.Callback() {
                override fun onDismissed(snackbar: Snackbar, event: Int) {
                    if (!grant) {
                        if (!complete) {
                            complete = true
                            continuation.resume(false)
                        }
                    }
                }

                override fun onShown(snackbar: Snackbar) {
                    // The caller's runnable fires when the Snackbar appears, not when permission
                    // is granted.
                    runnable?.run()
                }
            })
            .build().also { listener ->
                Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.POST_NOTIFICATIONS)
                    .withListener(listener)
                    .check()
            }
    }


    private fun markPermissionAsked() {
        // 标记已经请求过通知权限
        PreferenceUtils.putBoolean2(firstShowKey, true)
    }

    /**
     * 请求通知权限
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun requestNotificationPermission(activity: Activity, runnable: Runnable?) {
        // 请求通知权限
        activity.requestPermissions(
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            2000
        )
        // The flag is set as soon as the dialog is requested, before the user answers. The
        // runnable runs whatever the outcome, so it does not confirm a grant.
        markPermissionAsked()
        runnable?.run()
    }

    /**
     * 检查通知权限
     * @param onPermissionGranted 可以为null
     */
    fun checkNotificationPermission(activity: Activity, view: ViewGroup, onPermissionGranted: Runnable?) {
        //如果版本低于33，不用请求
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            onPermissionGranted?.run()
            return
        }

        //如果通知权限已开启，不用请求
        if (isNotificationEnabled(activity)) {
            onPermissionGranted?.run()
            return
        }

        //3，40日常期内弹一次
        val lastTime = PreferenceUtils.getInt2("last_show_permission_day", -1)
        // -1 means no ask was ever saved. Example: if the last ask was 39 days ago, the difference
        // is 39, which is below 40, so the method returns without running onPermissionGranted.
        if ((lastTime > -1 && isWithinDays(
                lastTime,
                40
            ))
        ) {
            return
        }

        val permissionRationale = activity.shouldShowRequestPermissionRationale(
            Manifest.permission.POST_NOTIFICATIONS
        )

        if (permissionRationale) {
            requestNotificationPermission(activity, onPermissionGranted)
        } else {
            // With no rationale due and the dialog already used once, the Snackbar path is taken.
            // onPermissionGranted is not passed down this branch.
            if (PreferenceUtils.getBoolean2(firstShowKey, false)) {
                GlobalScope.launch {
                    // This is fire-and-forget; the Boolean result is discarded.
                    requestPermissionSuspend(view, activity)
                }
            } else {
                requestNotificationPermission(activity, onPermissionGranted)
            }
        }
        // Every request branch reaches this line, so the 40-day window restarts from today's
        // midnight.
        saveLastAskDay()
    }

    // 跳转到应用的通知设置页面
    fun openNotificationSettings(activity: Activity) {
        val intent = Intent()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(
                Settings.EXTRA_APP_PACKAGE,
                activity.packageName
            )
            intent.putExtra(
                "app_uid",
                activity.applicationInfo.uid
            )
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra(
                "app_package",
                activity.packageName
            )
            intent.putExtra(
                "app_uid",
                activity.applicationInfo.uid
            )
        }
        activity.startActivityForResult(intent, 1000)
    }


    /**
     * 获取当天 0 点的时间戳（秒级）
     */
    private fun todayStartSeconds(): Int {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        // Returns epoch seconds at local midnight, narrowed to Int.
        return (calendar.timeInMillis / 1000).toInt()
    }

    /**
     * 判断 lastDay 到今天的间隔是否小于 maxDays 天
     * @param lastDay 上次时间戳（秒）
     * @param maxDays 最大间隔天数
     */
    private fun isWithinDays(lastDay: Int, maxDays: Int): Boolean {
        val today = todayStartSeconds()
        // Integer division floors partial days. Example: exactly 40 × 86400 seconds apart gives
        // 40, which is not below 40, so asking is allowed again.
        val diffDays = (today - lastDay) / (24 * 3600)
        return diffDays < maxDays
    }

    /**
     * 保存本次询问的时间戳
     */
    private fun saveLastAskDay() {
        PreferenceUtils.putInt2("last_show_permission_day", todayStartSeconds())
    }


    fun isNotificationEnabled(mContext: Context): Boolean {
        return try {
            val notificationManagerCompat = NotificationManagerCompat.from(mContext)
            notificationManagerCompat.areNotificationsEnabled()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            // Any failure counts as disabled, which leads checkNotificationPermission to try
            // requesting.
            false
        }
    }

}
