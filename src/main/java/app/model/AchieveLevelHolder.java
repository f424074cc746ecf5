/*
 * The outer class only groups the nested AchieveLevelEntry. That entry is an immutable pairing of
 * an int level index with an AchieveLevelBean reference.
 */
package app.model;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;

/**
 * 封装AchieveLevelBean的实体
 */
public class AchieveLevelHolder {
    public static class AchieveLevelEntry {
        public final int levelIndex;
        public final AchieveLevelBean levelBean;

        public AchieveLevelEntry(int levelIndex, AchieveLevelBean levelBean) {
            this.levelIndex = levelIndex;
            this.levelBean = levelBean;
        }
    }
}
