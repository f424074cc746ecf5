/*
 * Lets the user browse color effects in a three-column grid, preview a tapped one and confirm it
 * with a select button. When the view is created it reads the source page argument, fills the list
 * from ColorEffectsManager's effects and saved selection, and sets the button state. A tap arrives
 * through onEffectSelected, which updates the local selectedEffect, the preview and the button.
 * The select button then writes that effect back to the manager and the adapter. A tap and a
 * confirm each post a ColorEffectHolder on the EventBus and log a src_coloring_effect event, using
 * "setting_page" as the source when no page argument was given.
 */
package app.coloreffect;

import org.greenrobot.eventbus.EventBus;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core2.EventLogger;
import app.model.ColorEffectHolder;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.VisibleFragment;
import com.minovex.sandbox.model.effect.ColorEffect;
import com.minovex.sandbox.model.effect.ColorEffectsManager;
import com.minovex.sandbox.ui.effect.widget.ColorEffectsPreView;
import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.DensityUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ColorEffectFragment extends VisibleFragment implements ColorEffectAdapter.OnEffectSelectedListener {
    private ColorEffectsPreView previewView;
    private TextView selectButton;
    private RecyclerView recyclerView;
    private ColorEffectAdapter adapter;
    /**
     * Holds the effect tapped most recently, or the manager's saved selection before any tap. It
     * can differ from the saved selection until the select button is pressed.
     */
    private ColorEffect selectedEffect;

    /**
     * Source page from the "page_from" argument; when it is null, every logged event uses
     * "setting_page" instead.
     */
    private String fromPage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_effects, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            fromPage = getArguments().getString("page_from");
        }
        previewView = view.findViewById(R.id.pre_view);
        selectButton = view.findViewById(R.id.tv_select);
        recyclerView = view.findViewById(R.id.rv_RecycleList);
        // setupList must run before updateSelectButton because it loads selectedEffect from the
        // manager.
        setupList();
        updateSelectButton();

        Bundle bundle = new Bundle();
        bundle.putString("action", "show");
        bundle.putString("from", fromPage == null ? "setting_page" : fromPage);
        bundle.putString("use_effect", selectedEffect != null ? selectedEffect.effectId : "default");
        EventLogger.logEventWithBundle("src_coloring_effect", bundle);
    }


    private void setupList() {
        selectedEffect = ColorEffectsManager.getInstance().getSelectedEffect();
        this.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms the tapped effect: the manager stores it, and after the full refresh
                // the adapter draws its selected highlight on it.
                ColorEffectsManager.getInstance().setSelectedEffect(selectedEffect);
                adapter.setSelectedEffect(selectedEffect);
                adapter.notifyDataSetChanged();
                // The manager now reports this effect as selected, so the button switches to its
                // non-clickable "selected" state.
                updateSelectButton();

                Bundle bundle = new Bundle();
                bundle.putString("action", "select_click");
                bundle.putString("from", fromPage != null ? fromPage : "setting_page");
                bundle.putString("effect_id", selectedEffect != null ? selectedEffect.effectId  : "default");
                EventLogger.logEventWithBundle("src_coloring_effect", bundle);



                EventBus.getDefault().post(new ColorEffectHolder(selectedEffect));

            }
        });
        adapter = new ColorEffectAdapter(this);
        //init space

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Converted once from dp to pixels, using the application context.
            private int topSpacing =  DensityUtils.dpToPx(App.application, 10.0F);
            private int sideSpacing =  DensityUtils.dpToPx(App.application, 5.0F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // With three columns, positions 0 to 2 make up the first row, and only these get
                // top spacing. Each other row is separated by the bottom spacing of the row above,
                // which is the same size. For example, position 3 gets top 0 and bottom 10dp. A
                // view with no adapter position (-1) also gets top spacing.
                if (position >  2) {
                    outRect.top = 0;
                } else {
                    outRect.top = topSpacing;
                }
                outRect.bottom = topSpacing;
                outRect.right = outRect.left = sideSpacing;

            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // The adapter's reference to this fragment is cleared again in onDestroyView.
        adapter.setFragment(this);
        adapter.setSelectedEffect(selectedEffect);
        adapter.setData(ColorEffectsManager.getInstance().getEffects());
        adapter.notifyDataSetChanged();

    }

    private void updateSelectButton() {
        // The checks run in order. An effect the manager already has as its selection shows
        // "selected" and can't be pressed, even if it is locked. A null or unlocked effect can be
        // selected, and any other effect is treated as locked.
        if(ColorEffectsManager.getInstance().isSelectEffect(selectedEffect)) {
            selectButton.setClickable(false);
            this.selectButton.setText(R.string.color_effect_selected);
            selectButton.setBackgroundResource(R.drawable.button_lever1_44_default_2);
        } else if (selectedEffect == null) {
            selectButton.setClickable(true);
            this.selectButton.setText(R.string.color_effect_select);
            selectButton.setBackgroundResource(R.drawable.button_lever1_44_default);
        } else if (selectedEffect.isUnLock) {
            selectButton.setClickable(true);
            selectButton.setText(R.string.color_effect_select);
            selectButton.setBackgroundResource(R.drawable.button_lever1_44_default);
        } else {
            // Locked effects can't be confirmed, so the select click handler never runs for them.
            selectButton.setClickable(false);
            selectButton.setBackgroundResource(R.drawable.button_lever1_44_default_2);

            // Without a context the text is left as it was, although clickability and background
            // are already set.
            if(getContext() == null) {
                return;
            }

            // An "open" rule uses the open-count text and every other rule type uses the
            // finish-count text; both take getUnlockNums as the format argument.
            if("open".equals(this.selectedEffect.unlockRule.getType())){
                selectButton.setText(getContext().getResources().getString(R.string.color_effect_unlock_open, this.selectedEffect.getUnlockNums()));
            } else{
                selectButton.setText(getContext().getResources().getString(R.string.color_effect_unlock_finish, this.selectedEffect.getUnlockNums()));
            }

        }



    }

    @Override
    public void onEffectSelected(ColorEffect effect) {
        // Taps that arrive after the fragment is no longer active are ignored, so the preview and
        // button are never touched then.
        if(!ContextUtils.isFragmentActive(this)) {
            return;
        }

        // Only an unlocked effect loses its new flag on tap; a locked one keeps it.
        if (effect != null && effect.isUnLock) {
            ColorEffectsManager.getInstance().hiddenNewIcon(effect);
        }

        this.selectedEffect = effect;
        // The adapter set clickedEffect before calling here, so this refresh draws the tap frame
        // on the new row.
        adapter.notifyDataSetChanged();
        updateSelectButton();
        previewView.showEffect(effect);

        Bundle bundle = new Bundle();
        bundle.putString("action", "click_effect");
        bundle.putString("from", fromPage == null ? "setting_page" : fromPage);
        bundle.putString("effect_id", selectedEffect != null ? selectedEffect.effectId : "default");
        if(selectedEffect != null && selectedEffect.isUnLock){
            bundle.putString("unlock_state", "unlocked");
        } else {
            bundle.putString("unlock_state", "locked");
        }

        EventLogger.logEventWithBundle("src_coloring_effect", bundle);

        // Posted on every tap, locked or not, as well as on confirm.
        EventBus.getDefault().post(new ColorEffectHolder(selectedEffect));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Bundle bundle = new Bundle();
        bundle.putString("action", "back");
        bundle.putString("from", fromPage == null ? "setting_page" : fromPage);
        EventLogger.logEventWithBundle("src_coloring_effect", bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(adapter != null){
            // The adapter field outlives the view, so its fragment reference is dropped once the
            // views are gone.
            adapter.setFragment(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears every new flag when the screen stops, not only the flags of tapped effects.
        ColorEffectsManager.getInstance().hiddenAllNewIcon();
    }

    public static ColorEffectFragment newInstance() {
        return new ColorEffectFragment();
    }
}
