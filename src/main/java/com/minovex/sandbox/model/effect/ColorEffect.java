/*
 * Describes one coloring effect. Its asset file names resolve under the coloreffect folder, and it
 * carries an unlock rule and flags for unlocked, new badge and alert shown. Unlock progress comes
 * from ColorEffectsManager's counters of completed images and of days the app was opened.
 */
package com.minovex.sandbox.model.effect;

import app.bonus2.ListItem;

public class ColorEffect implements ListItem {

    private static final String COLOR_EFFECT_DIR = "coloreffect/";
    private String effectButtonIcon;
    private String effectDialogIcon;
    private String effectIcon;
    private String effectLockIcon;
    private String effectFile;
    //解锁规则
    public ColorEffectsUnlockRule unlockRule;
    //是否已经解锁
    public boolean isUnLock;
    //是否需要新角标
    public boolean isShowNew;
    //是否已弹窗提示解锁
    public boolean isShowAlert;
    //ID
    public String effectId;

    /**
     * Unlike the icon getters, returns null when no effect file is set instead of building a path.
     */
    public String getEffectFile() {
        return effectFile == null ? null : COLOR_EFFECT_DIR + effectFile;
    }

    /**
     * Gives how many more completions or open days are needed: the rule count minus current
     * progress. For example, a count of 5 with 3 images completed gives 2. The result goes
     * negative once the count is passed, and is 0 when there is no rule or the type is unknown.
     */
    public int getUnlockNums() {
        if (unlockRule == null) {
            return 0;
        }
        if ("finish".equals(unlockRule.getType())) {
            return unlockRule.getCount()
                    - ColorEffectsManager.getInstance().imageCompleteNums();
        } else if ("open".equals(unlockRule.getType())) {
            return unlockRule.getCount()
                    - ColorEffectsManager.getInstance().openAppDays();
        }

        return 0;
    }

    /**
     * An unlocked flag is never reset here. While an effect is still locked, each check sets
     * isShowNew to the new result, so the new badge appears only on the check that unlocks it. A
     * null rule type throws NullPointerException in the switch.
     */
    public boolean recheckIsUnLock() {
        if (unlockRule != null && !isUnLock) {
            switch (unlockRule.getType()) {
                case "finish":
                    isUnLock = ColorEffectsManager.getInstance().imageCompleteNums() >= unlockRule.getCount();
                    break;
                case "open":
                    isUnLock = ColorEffectsManager.getInstance().openAppDays() >= unlockRule.getCount();
                    break;
                default:
            }
            isShowNew = isUnLock;
        }
        return isUnLock;
    }

    public String getEffectButtonIcon() {
        return COLOR_EFFECT_DIR + effectButtonIcon;
    }

    public String getEffectDialogIcon() {
        return COLOR_EFFECT_DIR + effectDialogIcon;
    }

    public String getEffectIcon() {
        return COLOR_EFFECT_DIR + effectIcon;
    }

    public String getEffectLockIcon() {
        return COLOR_EFFECT_DIR + effectLockIcon;
    }
}
