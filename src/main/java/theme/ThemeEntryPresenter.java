/*
 * Every input change (bind, unbind, setVisible, release or a scroll) ends in update, which sets
 * the entry view to VISIBLE only when visible is true, a theme and a list are both present and row
 * 0 is off screen, and to GONE otherwise. bind and unbind keep exactly one scroll listener on the
 * current list, and a tap reads whatever theme is bound at that moment.
 */
package theme;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minovex.sandbox.ui.scene.SceneActivity;
import com.minovex.sandbox.ui.scene.data.ThemeJsonData;

/**
 * The library toolbar's theme shortcut. While the "new" page starts with a theme banner, the
 * shortcut shows the theme's icon once that banner has scrolled out of sight, and opens the
 * theme's scene when tapped. It is hidden while the page is not shown.
 */
public class ThemeEntryPresenter {

    private final Fragment fragment;
    private final Handler handler;
    private final View entryView;
    /**
     * A single Runnable instance, so release can remove a post made by bind.
     */
    private final Runnable updateTask = this::update;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            update();
        }
    };

    private ThemeJsonData theme;
    private RecyclerView list;
    private boolean visible = true;

    public ThemeEntryPresenter(Fragment fragment, Handler handler, View entryView) {
        this.fragment = fragment;
        this.handler = handler;
        this.entryView = entryView;
        // A null entry view is allowed; update then returns early and bind skips the image load.
        if (entryView != null) {
            entryView.setOnClickListener(v -> openTheme());
        }
    }

    public void bind(ThemeJsonData data, RecyclerView recyclerView) {
        theme = data;
        // A repeated bind with the same list adds no second listener; a new list takes the
        // listener over from the old one.
        if (list != recyclerView) {
            if (list != null) {
                list.removeOnScrollListener(scrollListener);
            }
            list = recyclerView;
            if (list != null) {
                list.addOnScrollListener(scrollListener);
            }
        }
        if (entryView instanceof ImageView && data != null) {
            Glide.with(entryView).load(data.icon != null ? data.icon : data.cover).into((ImageView) entryView);
        }
        // After the list has laid out the rows it was just given.
        handler.post(updateTask);
    }

    public void unbind(RecyclerView recyclerView) {
        // An unbind from a list that has since been replaced leaves the newer binding and its
        // theme untouched.
        if (recyclerView != null && recyclerView == list) {
            list.removeOnScrollListener(scrollListener);
            list = null;
            theme = null;
        }
        update();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        update();
    }

    public void release() {
        handler.removeCallbacks(updateTask);
        if (list != null) {
            list.removeOnScrollListener(scrollListener);
            list = null;
        }
        theme = null;
        update();
    }

    private void update() {
        if (entryView == null) {
            return;
        }
        boolean show = visible && theme != null && list != null && !isBannerOnScreen();
        entryView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private boolean isBannerOnScreen() {
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        // findViewByPosition gives null when row 0 is not laid out, which counts as off screen; a
        // bottom edge at or above 0 means the row has scrolled past the top.
        View banner = layoutManager == null ? null : layoutManager.findViewByPosition(0);
        return banner != null && banner.getBottom() > 0;
    }

    private void openTheme() {
        Context context = fragment.getContext();
        // Without a theme or a context from the fragment, a tap does nothing.
        if (theme == null || context == null) {
            return;
        }
        SceneActivity.launch(context, theme, "lib_entry", false);
    }
}
