/*
 * Fragment that shows medal items from DailyManager in a two-column grid and, when one is tapped,
 * plays an overlay. The overlay is a shader plus a medal view that grows from the center. A
 * colored gif is shown over a gray image for a completed month, or a colored still cropped to the
 * progress for an incomplete one. After the grow, the date and either a subtitle or a Lottie
 * animation appear, and a tap on the shader shrinks the overlay away. The shader's click handler
 * changes with each phase: a no-op while growing, dismiss when ready, and a no-op while shrinking.
 */
package com.minovex.sandbox.ui.daily.v2;

import app.selridor.DailyFlowerAnimator;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.daily.DailyManager;
import app.daily.MedalItem;
import app.medal.MedalAdapter;
import app.ui.binding.MedalListBaseBinding;

import org.threeten.bp.format.DateTimeFormatter;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.utils.anal.DailyAnalytics;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class MedalListFragment extends Fragment {

    private MedalListBaseBinding binding;
    private Activity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity is kept so the overlay can hide and restore its back button.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medal_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = DataBindingUtil.bind(view);
        List<MedalItem> list = DailyManager.instance.getMedalItems();
        // With no medal data, the host activity is finished and no adapter is set.
        if (list == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        MedalAdapter adapter = new MedalAdapter();
        adapter.addItems(list);
        binding.medalList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        binding.medalList.setLayoutManager(layoutManager);
        binding.medalList.setNestedScrollingEnabled(false);
        adapter.setListener(this::onMedalClick);
        DailyAnalytics.showBadge();
    }

    private void onMedalClick(MedalItem medalItem) {
        showMedal(medalItem);
    }

    private void showMedal(MedalItem medalItem) {
        // Complete only when progress equals the number of days in the medal's month.
        boolean isComplete = medalItem.progress == medalItem.getDaysInMonth();
        if (isComplete) {
            DailyAnalytics.clickFinishedBadge(medalItem.yearMonth);
            // Each month uses three consecutive drawables: the colored gif at offset 0, the gray
            // image at 1 and the colored still at 2. Month 5 uses indexes 12, 13 and 14.
            GifDrawable gifDrawable = GifDrawable.createFromResource(getResources(), DailyFlowerAnimator.flowerDrawables[(medalItem.yearMonth.getMonthValue() - 1) * 3]);
            binding.animColored.setImageDrawable(gifDrawable);
        } else {
            DailyAnalytics.clickUnfinishedBadge(medalItem.yearMonth);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap source = BitmapFactory.decodeResource(getContext().getResources(), DailyFlowerAnimator.flowerDrawables[(medalItem.yearMonth.getMonthValue() - 1) * 3 + 2], options);

            // Keep only the bottom part of the colored medal, in proportion to the progress
            int height = source.getHeight();
            // With a 300 px tall source, progress 9 and 30 days, h = 300 * 10 / 31 = 96 in integer
            // division, so rows 204 to 299 are kept. Progress 0 still keeps a strip of height /
            // (days + 1).
            int h = height * (medalItem.progress + 1) / (medalItem.getDaysInMonth() + 1);
            Bitmap bitmap = Bitmap.createBitmap(source, 0, height - h, source.getWidth(), h);
            binding.animColored.setImageBitmap(bitmap);
        }
        binding.shader.setVisibility(View.VISIBLE);
        binding.shader.setOnClickListener(MedalListFragment::onBackClick);
        // The activity's back button is hidden while the overlay is up and restored in hideMedal.
        activity.findViewById(R.id.back).setVisibility(View.GONE);
        binding.animView.setVisibility(View.VISIBLE);
        binding.animGray.setImageResource(DailyFlowerAnimator.flowerDrawables[(medalItem.yearMonth.getMonthValue() - 1) * 3 + 1]);

        // Scales from 0 to 1.5 around the view center over 400 ms. Fill-after keeps the final size
        // once the animation ends.
        Animation scaleAnimation = new ScaleAnimation(0, 1.5f, 0, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                binding.animDate.setText(medalItem.yearMonth.format(DateTimeFormatter.ofPattern("yyyy.MM")));
                binding.animDate.setVisibility(View.VISIBLE);
                if (!isComplete) {
                    binding.animSubtitle.setVisibility(View.VISIBLE);
                    // An incomplete medal can be dismissed as soon as it has grown. A complete one
                    // only gets the dismiss handler once the Lottie animation ends.
                    binding.shader.setOnClickListener(this::hideOnClick);
                } else {
                    LottieAnimationView lottieAnimationView = binding.lottieView;
                    lottieAnimationView.setVisibility(View.VISIBLE);
                    lottieAnimationView.setImageAssetsFolder("lot/medal_list/images");
                    lottieAnimationView.setAnimation("lot/medal_list/data.json");
                    // A repeat count of 0 plays the Lottie animation once, so its end callback
                    // fires.
                    lottieAnimationView.setRepeatCount(0);
                    lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            binding.shader.setOnClickListener(view -> hideOnClick(view));
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    binding.lottieView.playAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            private void hideOnClick(View view) {
                hideMedal();
            }
        });
        binding.animView.startAnimation(scaleAnimation);
    }

    private void hideMedal() {
        // The labels and Lottie view are hidden before the shrink, so only the medal images scale
        // down.
        binding.animDate.setVisibility(View.GONE);
        binding.animSubtitle.setVisibility(View.GONE);
        binding.lottieView.setVisibility(View.GONE);
        Animation scaleAnimation = new ScaleAnimation(1.5f, 0, 1.5f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Shader clicks are disabled for the whole shrink, so a second tap cannot start
                // another hide.
                binding.shader.setOnClickListener(this::ignoreClick);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay and shader are removed only after the shrink ends, and then the back
                // button comes back.
                binding.shader.setVisibility(View.GONE);
                binding.animView.setVisibility(View.GONE);
                activity.findViewById(R.id.back).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Swallows clicks on the shader while the medal shrinks away
            private void ignoreClick(View view) {

            }
        });
        binding.animView.startAnimation(scaleAnimation);
    }

    // Swallows clicks on the shader while the medal is growing
    private static void onBackClick(View view) {

    }
}
