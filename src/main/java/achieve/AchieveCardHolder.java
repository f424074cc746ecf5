/*
 * Keeps the card view of one group row and wraps it in a LevelView, so that after a claim the
 * adapter can call levelView.update() to move the card past the level just claimed. bindPosition
 * is a plain public field with no logic of its own.
 */
package achieve;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.ui.achievement.widget.AchieveCard;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * Holder of one group card (item_achieve_list). bindPosition is the adapter position last bound.
 */
public class AchieveCardHolder extends RecyclerView.ViewHolder {
    public final AchieveCard card;
    public final LevelView levelView;
    public int bindPosition;

    public AchieveCardHolder(@NonNull View itemView) {
        super(itemView);
        card = itemView.findViewById(R.id.card);
        // LevelView keeps only the card and reads the group from card.getItem() at each update, so
        // it always follows whichever group was bound last.
        levelView = new LevelView(card);
    }

    /**
     * The card's level pager: after a claim, update() moves on to the next level when the shown
     * one is claimed.
     */
    public static class LevelView {
        private final AchieveCard card;

        LevelView(AchieveCard card) {
            this.card = card;
        }

        public void update() {
            AchieveGroup item = card.getItem();
            if (item == null) {
                return;
            }
            int page = card.getViewPager().getCurrentItem();
            // The range check skips a pager index outside the group's levels. Only a claimed level
            // (state 2) on the current page moves on: page 1 with levels[1].state == 2 calls
            // showNextPage.
            if (page >= 0 && page < item.levels.length && item.levels[page].state == 2) {
                card.showNextPage();
            }
        }
    }
}
