/*
 * Keeps the effect list and the selected effect in a lazily created singleton. Both are saved as
 * JSON files in a cache folder, and the unlock counters and flags are kept in preferences.
 * onAppStart and onImageComplete raise the counters and call recheckIsUnLock, which sets the guide
 * and alert flags when an unlocked effect has not yet alerted; showColorEffectsDialog later
 * consumes the alert flag. getSelectedEffect, isShowGuide, onAppStart and onImageComplete return
 * null or false, or do nothing, while the color effect A/B test is off.
 */
package com.minovex.sandbox.model.effect;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import storage.IoUtils;
import storage.CacheDirUtils;

import app.coloreffect.UnlockEffectDialog;

import dates.DateUtils2;

public class ColorEffectsManager {

    private static final String COLOR_EFFECT_FILE_NAME = "ColorEffect";

    private static final String KEY_IS_SHOW_GUIDE = "key_is_show_guide";
    private static final String KEY_IS_EVER_SHOW_GUIDE = "key_is_ever_show_guide";
    private static final String KEY_IS_SHOW_ALERT = "key_is_show_alert";
    private static final String KEY_LAST_OPEN_DATE = "key_last_open_date";
    private static final String KEY_OPEN_APP_DAYS = "key_open_app_days";
    private static final String KEY_COMPLETE_IMAGES = "key_complete_images";


    private static ColorEffectsManager instance;

    private List<ColorEffect> mEffects;
    private ColorEffect selectedEffect;

    /**
     * Loads the saved list first and falls back to the bundled asset list. Any read or parse
     * failure is caught and printed. The null check after the try block still leaves mEffects as a
     * list, possibly empty, so later loops can run over it.
     */
    private ColorEffectsManager() {
        try {
            File file = getColorEffectsInfo();
            if (file.exists()) {
                mEffects = JsonUtils.fromJsonType(IoUtils.readString(new FileInputStream(file),
                        "UTF-8"), new TypeToken<List<ColorEffect>>() {
                }.getType());
            } else {
                mEffects = JsonUtils.fromJsonType(
                        JsonUtils.readAssetText(App.application, "coloreffect/color_effects.json"),
                        new TypeToken<List<ColorEffect>>() {
                        }.getType());
            }
            file = getSelectEffectInfo();
            if (file.exists()) {
                // The selection is read from its own file, so it is a different object from the
                // matching list entry. That is why isSelectEffect compares effectId.
                selectedEffect = JsonUtils.fromJson(IoUtils.readString(new FileInputStream(file),
                        "UTF-8"), ColorEffect.class);
            } else {
                if (mEffects.size() > 0) {
                    // Going through setSelectedEffect also writes the selection file, so the first
                    // effect stays chosen on the next start.
                    setSelectedEffect(mEffects.get(0));
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // 异常处理
        if (mEffects == null) {
            mEffects = new ArrayList<>();
        }
    }

    /**
     * Runs only after recheckIsUnLock has set the alert flag. It takes the first unlocked effect
     * that has not yet alerted, marks it, then clears the flag and saves the list. The flag is
     * cleared even if nothing matched, and other pending unlocks wait until the next recheck sets
     * it again.
     */
    private ColorEffect getAlertEffect() {
        if (mEffects == null) {
            return null;
        }
        if (!PreferenceUtils.getBoolean2(KEY_IS_SHOW_ALERT, false)) {
            return null;
        }
        ColorEffect effect = null;
        for (ColorEffect item : mEffects) {
            if (item.isUnLock && !item.isShowAlert) {
                item.isShowAlert = true;
                effect = item;
                break;
            }
        }
        PreferenceUtils.putBoolean2(KEY_IS_SHOW_ALERT, false);
        saveColorEffectsInfo(mEffects);
        return effect;
    }

    /**
     * Builds the instance on the first call, so that call does the file and asset reads.
     */
    public static ColorEffectsManager getInstance() {
        if (instance == null) {
            synchronized (ColorEffectsManager.class) {
                if (instance == null) {
                    instance = new ColorEffectsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes the old file before writing the whole list again. If the write then fails, nothing
     * is saved, and the next start reloads the bundled asset list.
     */
    private void saveColorEffectsInfo(List<ColorEffect> list) {
        try {
            File file = getColorEffectsInfo();
            if (file.exists()) {
                file.delete();
            }
            IoUtils.writeString(JsonUtils.toJson(list),
                    new FileOutputStream(file));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns null while the test is off, whatever is stored, so callers see the default-effect
     * state.
     */
    public ColorEffect getSelectedEffect() {
        if (!BitColorABTestManager.getInstance().isShowColorEffectTest()) {
            return null;
        }
        return selectedEffect;
    }

    public void hiddenAllNewIcon() {
        for (ColorEffect item : mEffects) {
            hiddenNewIcon(item);
        }
    }

    public void hiddenNewIcon(ColorEffect effect) {
        if (!effect.isShowNew) {
            return;
        }
        effect.isShowNew = false;
        saveColorEffectsInfo(mEffects);
    }

    public int imageCompleteNums() {
        return PreferenceUtils.getInt2(KEY_COMPLETE_IMAGES, 0);
    }

    /**
     * True when nothing is selected, when the test is off, or when the selected id is "default". A
     * selection with a null effectId throws NullPointerException.
     */
    public boolean isSelectDefaultEffect() {
        ColorEffect selectedEffect = getSelectedEffect();
        if (selectedEffect == null) {
            return true;
        } else if (selectedEffect.effectId.equals("default")) {
            return true;
        }
        return false;
    }

    /**
     * Matches the same instance, or two non-null effects with equal effectId. A null item matches
     * only when the selection is also null, which includes the test being off.
     */
    public boolean isSelectEffect(ColorEffect item) {
        ColorEffect selectedEffect = getSelectedEffect();
        if (item == selectedEffect) {
            return true;
        } else if (item != null && selectedEffect != null) {
            return item.effectId.equals(selectedEffect.effectId);
        }
        return false;
    }

    /**
     * Shows the guide only once: it needs the flag set by an unlock and no earlier call to
     * setShowGuide, which sets the ever-shown flag for good.
     */
    public boolean isShowGuide() {
        if (!BitColorABTestManager.getInstance().isShowColorEffectTest()) {
            return false;
        }
        if (PreferenceUtils.getBoolean2(KEY_IS_EVER_SHOW_GUIDE, false)) {
            return false;
        }
        return PreferenceUtils.getBoolean2(KEY_IS_SHOW_GUIDE, false);
    }

    public void onAppStart() {
        if (!BitColorABTestManager.getInstance().isShowColorEffectTest()) {
            return;
        }
        // Counts at most one day per date string. Opening the app five times on one day and once
        // on the next gives openAppDays 2.
        String date = PreferenceUtils.getStringWithDefault(KEY_LAST_OPEN_DATE, "");
        String today = DateUtils2.getTodayString();
        if (date.equals(today)) {
            return;
        }
        int days = PreferenceUtils.getInt2(KEY_OPEN_APP_DAYS, 0);
        days += 1;
        PreferenceUtils.putInt2(KEY_OPEN_APP_DAYS, days);
        PreferenceUtils.putString2(KEY_LAST_OPEN_DATE, today);
        recheckIsUnLock();
    }

    public void onImageComplete() {
        if (!BitColorABTestManager.getInstance().isShowColorEffectTest()) {
            return;
        }
        int nums = PreferenceUtils.getInt2(KEY_COMPLETE_IMAGES, 0);
        nums += 1;
        PreferenceUtils.putInt2(KEY_COMPLETE_IMAGES, nums);
        // Rechecks right after the count rises, so a finish-type effect unlocks on the image that
        // completes its count.
        recheckIsUnLock();
    }

    public int openAppDays() {
        return PreferenceUtils.getInt2(KEY_OPEN_APP_DAYS, 0);
    }

    /**
     * Rewrites the effects file on every call, even when nothing changed. It only sets the guide
     * and alert flags; setShowGuide and getAlertEffect clear them.
     */
    public void recheckIsUnLock() {
        if (mEffects == null) {
            return;
        }
        for (ColorEffect item : mEffects) {
            if (item.recheckIsUnLock() && !item.isShowAlert) {
                PreferenceUtils.putBoolean2(KEY_IS_SHOW_GUIDE, true);
                PreferenceUtils.putBoolean2(KEY_IS_SHOW_ALERT, true);
            }
        }
        saveColorEffectsInfo(mEffects);
    }

    /**
     * Keeps the new choice in memory even if saving fails. Passing null deletes the saved file, so
     * the next start selects the first effect again.
     */
    public void setSelectedEffect(ColorEffect effect) {
        selectedEffect = effect;
        try {
            File file = getSelectEffectInfo();
            if (file.exists()) {
                file.delete();
            }
            if (effect != null) {
                IoUtils.writeString(JsonUtils.toJson(effect),
                        new FileOutputStream(file));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setShowGuide() {
        PreferenceUtils.putBoolean2(KEY_IS_SHOW_GUIDE, false);
        PreferenceUtils.putBoolean2(KEY_IS_EVER_SHOW_GUIDE, true);
    }

    /**
     * Takes the pending alert before building the dialog, so each setting of the alert flag shows
     * at most one unlock dialog.
     */
    public void showColorEffectsDialog(Context context) {
        ColorEffect effect = getAlertEffect();
        if (effect == null) {
            return;
        }
        UnlockEffectDialog dialog = new UnlockEffectDialog(context, effect);
        dialog.show();
    }

    /**
     * Both saved files live in the same cache subfolder, ColorEffect.
     */
    private File getColorEffectsInfo() {
        return new File(CacheDirUtils.getDir(App.application, COLOR_EFFECT_FILE_NAME), "color_effect_info");
    }

    private File getSelectEffectInfo() {
        return new File(CacheDirUtils.getDir(App.application, COLOR_EFFECT_FILE_NAME), "selected_effect_info");
    }

    public List<ColorEffect> getEffects() {
        return mEffects;
    }
}
