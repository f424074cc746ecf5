/*
 * Gives one app-wide entry point for short vibrations. The constructor decides once whether
 * vibration can work at all, from the VIBRATE permission and the vibrator service. Each vibrate
 * call then also checks the user's setting and picks an API. On API 26 and later it uses a
 * one-shot VibrationEffect, at reduced amplitude when the hardware supports amplitude control;
 * before that, a timed vibration tagged with AudioAttributes. The named presets all reduce to
 * vibrate(100) or the 10 ms tap.
 */
package app.core;

import app.settings.SettingFragment;

import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.minovex.sandbox.App;

/**
 * 震动辅助类
 * 提供统一的震动接口，自动检测设备支持情况
 */
public class VibrationHelper {
    private static VibrationHelper instance;
    /**
     * These three are fixed at construction, so a later permission or device change is not picked
     * up for the life of the instance.
     */
    private final Vibrator vibrator;
    private final boolean hasVibrator;
    private final boolean hasAmplitudeControl;

    private VibrationHelper() {
        // Without VIBRATE, every vibrate call is a no-op.
        if (PackageManager.PERMISSION_DENIED == App.application.checkCallingOrSelfPermission("android.permission.VIBRATE")) {
            vibrator = null;
            hasVibrator = false;
            hasAmplitudeControl = false;
        } else {
            // getSystemService can return null, which is handled like a device without a vibrator.
            vibrator = (Vibrator) App.application.getSystemService(App.application.VIBRATOR_SERVICE);
            if (vibrator == null) {
                hasVibrator = false;
                hasAmplitudeControl = false;
            } else {
                hasVibrator = vibrator.hasVibrator();
                // API 26+ 支持振幅控制
                if (Build.VERSION.SDK_INT >= 26) {
                    // Amplitude control can only be queried from API 26, and the flag is only
                    // consulted on that path.
                    hasAmplitudeControl = vibrator.hasAmplitudeControl();
                } else {
                    hasAmplitudeControl = false;
                }
            }
        }
    }

    public static VibrationHelper getInstance() {
        if (instance == null) {
            instance = new VibrationHelper();
        }
        return instance;
    }

    /**
     * 震动指定毫秒数
     * @param milliseconds 震动时长（毫秒）
     */
    public void vibrate(long milliseconds) {
        // The setting is checked on every call, so turning vibration off takes effect at once.
        if (!isAvailable() || !SettingFragment.isVibrateEnabled()) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // API 26+ 使用 VibrationEffect
                if (hasAmplitudeControl) {
                    // 小幅度震动
                    VibrationEffect effect = VibrationEffect.createOneShot(
                        milliseconds,
                        50
                    );
                    // The effect above uses amplitude 50 on VibrationEffect's 1 to 255 scale, well
                    // below full strength; the tap feedback uses 1, the weakest.
                    vibrator.vibrate(effect);
                } else {
                    VibrationEffect effect = VibrationEffect.createOneShot(
                        milliseconds,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    );
                    vibrator.vibrate(effect);
                }
            } else {
                // API 26 以下使用 AudioAttributes
                AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                    .build();
                // Before API 26 the duration goes straight to the vibrator, with the usage
                // attribute attached.
                vibrator.vibrate(milliseconds, attributes);
            }
        } catch (Exception e) {
            // 忽略震动异常
            e.printStackTrace();
        }
    }

    /**
     * 短促的轻微震动（10 毫秒）
     */
    public void vibrateTapFeedback() {
        if (!isAvailable() || !SettingFragment.isVibrateEnabled()) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= 26) {
                if (hasAmplitudeControl) {
                    // 轻量震动
                    VibrationEffect effect = VibrationEffect.createOneShot(
                        10,  // 震动10ms
                        1    // 非常小的振幅
                    );
                    vibrator.vibrate(effect);
                } else {
                    VibrationEffect effect = VibrationEffect.createOneShot(
                        10,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    );
                    vibrator.vibrate(effect);
                }
            } else {
                // 低版本系统
                AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                    .build();
                vibrator.vibrate(10, attributes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取震动是否可用
     */
    public boolean isAvailable() {
        // Reflects only hardware and permission, not the user's setting, which the vibrate methods
        // check separately.
        return hasVibrator;
    }

    /**
     * 震动 100 毫秒
     */
    public void vibrateShort() {
        vibrate(100);
    }

    /**
     * 震动 100 毫秒
     */
    public void vibrateMedium() {
        // vibrateShort, vibrateMedium and vibrateDefault all run the same 100 ms vibration.
        vibrate(100);
    }

    /**
     * 短促的轻微震动
     */
    public void vibrateTap() {
        vibrateTapFeedback();
    }

    /**
     * 震动 100 毫秒
     */
    public void vibrateDefault() {
        vibrate(100);
    }
}
