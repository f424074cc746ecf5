/*
 * A lazily created singleton that remembers the last selected theme and decides whether to post a
 * ThemeDataWrapper event for it. The event is posted only after more than 7 days since install,
 * when the "utag_finish" count exceeds 3 and the theme's id differs from the one stored under
 * "is_clk_new_theme". The id is stored after posting. refreshThemeProgress is a one-shot pass that
 * counts each theme's elements with a saved display image and stores the counts in
 * ThemeProgressPrefs.
 */
package app.theme;

import org.greenrobot.eventbus.EventBus;
import android.text.TextUtils;

import app.bonus2.ListItem;
import app.core.OfflineManager;
import text.EventFilter;
import app.model.ThemeDataWrapper;
import app.support.AppUtils;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelCategory;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.square.SquareData;
import com.minovex.sandbox.ui.scene.data.SceneJsonElement;
import com.minovex.sandbox.ui.scene.data.ThemeJsonData;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;


public class ThemeManager {
    private static ThemeManager instance;
    /**
     * Set true together with currentTheme in onThemeSelected and not reset in this class, so once
     * it is true, currentTheme is set as well.
     */
    public boolean pending;
    public ThemeJsonData currentTheme;

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Only the last stored id is kept. Selecting A, then B, then A again posts for A twice,
     * because B overwrote the mark.
     */
    private boolean isNewThemeClicked(ThemeJsonData clickedTheme) {
        return TextUtils.equals(
            PreferenceUtils.getStringWithDefault("is_clk_new_theme", ""),
            clickedTheme.id);
    }

    /**
     * The mark is written only when pack is the current theme and EventFilter does not filter the
     * current theme's id.
     */
    public void clearNewThemeMark(ThemeJsonData pack) {
        if (currentTheme != null && !EventFilter.isFiltered(currentTheme.id)) {
            if (currentTheme.id.equals(pack.id)) {
                PreferenceUtils.putString(
                    "is_clk_new_theme", pack.id);
            }
        }
    }

    public void onThemeSelected(ThemeJsonData theme) {
        this.pending = true;
        currentTheme = theme;
        // Both thresholds are strict: 8 days with 4 finishes qualifies, while 7 days or 3 finishes
        // does not.
        if (AppUtils.daysSinceAppInstall(App.application) > 7
            && PreferenceUtils.getInt("utag_finish", 0) > 3
            && !isNewThemeClicked(theme)) {
            EventBus.getDefault().post(new ThemeDataWrapper(theme));
            PreferenceUtils.putString(
                "is_clk_new_theme", theme.id);
        }
    }

    /**
     * Repeats the onThemeSelected check for currentTheme. If onThemeSelected already posted, the
     * stored id now matches, so nothing is posted twice for the same selection.
     */
    public void reportPendingTheme() {
        if (!pending) {
            return;
        }
        if (AppUtils.daysSinceAppInstall(App.application) > 7
            && PreferenceUtils.getInt("utag_finish", 0) > 3
            && !isNewThemeClicked(currentTheme)) {
            EventBus.getDefault().post(new ThemeDataWrapper(currentTheme));
            PreferenceUtils.putString(
                "is_clk_new_theme", currentTheme.id);
        }
    }

    public void refreshThemeProgress() {
        // The flag is set only inside a category success callback, so if every load fails the
        // refresh runs again on the next call.
        if (ThemeProgressPrefs.getInstance().isProgressRefreshed()) {
            return;
        }
        OfflineManager.getInstance().loadCategoryList(new OfflineManager.ResultCallback() {
            @Override
            public void onResult(Object squareResult) {
                SquareData result = (SquareData) squareResult;
                List<PixelCategory> categoryList = result.getCategoryList();
                // ts is shared by all theme-category callbacks and never cleared, so each callback
                // recounts every theme collected so far, including those from earlier categories.
                final List<ListItem> ts = new ArrayList<>();
                for (PixelCategory p: categoryList) {
                    if (p.isTheme()) {
                        OfflineManager.getInstance().loadCategory(p, false, new OfflineManager.ResultCallback() {
                            @Override
                            public void onResult(Object categoryResult) {
                                PixelCategory category = (PixelCategory) categoryResult;
                                ts.addAll(category.getPixelPages());

                                for (ListItem th: ts) {
                                    // The cast requires every page of a theme category to be a
                                    // ThemeJsonData.
                                    ThemeJsonData theme = (ThemeJsonData) th;
                                    // Themes with zero progress get a stored count of 0 without
                                    // checking their files.
                                    if (theme.progress == 0) {
                                        ThemeProgressPrefs.getInstance().saveFinishedCount(theme.id, 0);
                                        continue;
                                    }
                                    SceneJsonElement[] eles = theme.scene.elements;
                                    int count = 0;
                                    for (SceneJsonElement e: eles) {
                                        PixelImage pixelImage = PixelImage.createOrGetFromScene(theme.id, e);
                                        // An element counts as finished when its display image
                                        // file exists. For example, 3 saved images out of 10
                                        // elements stores 3.
                                        if (pixelImage.getDisplayImageLocalStorageFile().exists()) {
                                            count++;
                                        }
                                    }
                                    ThemeProgressPrefs.getInstance().saveFinishedCount(theme.id, count);
                                }

                                // Set after the first theme category finishes. Other theme
                                // categories still complete in this run but will not be revisited.
                                ThemeProgressPrefs.getInstance().setProgressRefreshed();
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onError() {

            }
        }, true);


    }
}
