/*
 * Shows the scene elements that are not yet fully filled as a list of tiles, each showing either
 * the element's bitmap or a lock overlay. The constructor and refresh build the unfinished list
 * from sceneData.elements. Binding stores each tile's position in its view tag, and the shared
 * click handler reads it back to open the share screen, a prepare dialog leading to the editor, or
 * nothing for locked items. The context must be a SceneActivity, because both click paths cast it.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.PrepareColorDialog;
import app.pixel.recommend.PixelRecommendManager;
import model.LoadedElement;
import model.LoadedTheme;

import com.airbnb.lottie.LottieAnimationView;
import com.appsflyer.R;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.ui.scene.SceneActivity;
import com.minovex.sandbox.utils.anal.ThemeAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is its own click listener for every tile, so the clicked element is found through
 * the position tag rather than through a per-item listener.
 */
public class SceneElementAdapter extends RecyclerView.Adapter<SceneElementAdapter.ElementViewHolder>
    implements View.OnClickListener {
    public LoadedTheme sceneData;
    /**
     * Adapter positions index this filtered list, not sceneData.elements. Elements are filtered by
     * fill state only when the constructor or refresh runs.
     */
    public List<LoadedElement> unfinishedElements = new ArrayList<>();
    public Context context;

    public SceneElementAdapter(Context context, LoadedTheme sceneData) {
        for (LoadedElement sceneElement: sceneData.elements) {
            if (!sceneElement.pixelImage.isFullFill()) {
                unfinishedElements.add(sceneElement);
            }
        }
        this.context = context;
        this.sceneData = sceneData;
    }

    /**
     * Runs only as the PrepareColorDialog callback. It logs the choice, clears pending
     * recommendations and opens the editor with source "scene" and the theme id.
     */
    private void openScene(LoadedElement sceneElement) {
        ThemeAnalytics.clickColorChoose(sceneElement.id);
        PixelRecommendManager.getInstance().clearPending();
        FullActivity
            .startEditImage((SceneActivity) context, null, "scene", sceneData.id,
                false, false, sceneElement.pixelImage);
    }

    @Override
    public void onBindViewHolder(@NonNull ElementViewHolder holder, int position) {
        if (unfinishedElements == null) {
            return;
        }
        // The tag is rewritten on every bind, so a recycled view always maps to the position it
        // currently shows.
        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(this);
        if (!unfinishedElements.get(position).locked) {
            BitmapDrawable drawable =
                new BitmapDrawable(context.getResources(), unfinishedElements.get(position).bitmap);
            // Anti-aliasing and bitmap filtering are off so scaled-up pixel art keeps hard square
            // edges instead of blurring.
            drawable.setAntiAlias(false);
            drawable.setFilterBitmap(false);
            holder.coverView.setImageDrawable(drawable);
            holder.lockView.setVisibility(View.GONE);
            holder.bgLockView.setVisibility(View.GONE);
        } else {
            // The image is cleared so a recycled view does not keep showing a previous element's
            // bitmap under the lock.
            holder.coverView.setImageBitmap(null);
            holder.lockView.setVisibility(View.VISIBLE);
            holder.bgLockView.setVisibility(View.VISIBLE);
        }
    }

    public void refresh(List<LoadedElement> elements) {
        unfinishedElements.clear();
        // Uses the same fill filter as the constructor, so elements completed since the last build
        // drop out and the remaining positions shift.
        for (LoadedElement sceneElement: sceneData.elements) {
            if (!sceneElement.pixelImage.isFullFill()) {
                unfinishedElements.add(sceneElement);
            }
        }
        // A full rebind is used because removals change the position of every later tile.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        final int position = (int) v.getTag(R.id.position);
        final LoadedElement element = unfinishedElements.get(position);
        SceneActivity activity = ((SceneActivity) context);
        // Any tap, even on a locked tile, stops and hides the auto-guide animation if it is
        // showing.
        LottieAnimationView auto =
            activity.findViewById(sandbox.pixel.number.coloring.book.page.art.free.R.id.auto_guide);
        ThemeAnalytics.clickPic(element.id);
        if (auto.getVisibility() == View.VISIBLE) {
            auto.cancelAnimation();
            auto.setVisibility(View.GONE);
        }

        // Locked tiles only dismiss the guide. The element stays locked until its related element
        // is fully filled when the theme is loaded.
        if (!element.locked) {
            // A filled element can still be listed here if it was completed after the last
            // refresh, so it opens the share screen instead of the dialog.
            if (element.pixelImage.isFullFill()) {
                PixelRecommendManager.getInstance().clearPending();
                FullActivity.startShare((SceneActivity) context,
                    element.pixelImage, false, "scene",
                    sandbox.pixel.number.coloring.book.page.art.free.R.anim.fade_in, false, null);

            } else {
                // The editor opens only if the dialog invokes the openScene callback.
                PrepareColorDialog prepareColorDialog =
                    new PrepareColorDialog((SceneActivity) context, element.id,
                        element.pixelImage, () -> openScene(element));
                prepareColorDialog.show();
                ThemeAnalytics
                    .showChooseDialog(element.id);
            }
        }
        // Runs for every tap, including taps on locked tiles.
        activity.dismissGuide();
        return;
    }

    @NonNull
    @Override
    public SceneElementAdapter.ElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        return new ElementViewHolder(
            LayoutInflater.from(context).inflate(
                sandbox.pixel.number.coloring.book.page.art.free.R.layout.item_scene_elem, parent, false));
    }

    @Override
    public int getItemCount() {
        return unfinishedElements.size();
    }

    /**
     * Caches the cover image, the lock icon and the lock background so binding does not repeat
     * findViewById.
     */
    public static class ElementViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public ImageView lockView;
        public View bgLockView;

        public ElementViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(sandbox.pixel.number.coloring.book.page.art.free.R.id.cover);
            lockView = itemView.findViewById(sandbox.pixel.number.coloring.book.page.art.free.R.id.lock);
            bgLockView = itemView.findViewById(sandbox.pixel.number.coloring.book.page.art.free.R.id.bg_lock_view);
        }
    }
}
