/*
 * Bundles a group type with its level beans and progress. The constructor writes that progress
 * into every bean, so each level page can show it without further lookups.
 */
package achieve;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;

/**
 * One achievement group on the achievements page: its levels, its progress and the level the card
 * opens on.
 */
public class AchieveGroup {
    public final int type;
    public final AchieveLevelBean[] levels;
    public final int progress;
    public int currentLevel;

    public AchieveGroup(int type, AchieveLevelBean[] levels, Integer progress) {
        this.type = type;
        this.levels = levels;
        // A null progress is taken as 0, which also keeps the unboxing from throwing.
        this.progress = progress == null ? 0 : progress;
        for (AchieveLevelBean bean : levels) {
            bean.setProgress(this.progress);
        }
    }
}
