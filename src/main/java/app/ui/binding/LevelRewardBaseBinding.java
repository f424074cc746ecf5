/*
 * Declares the views that the level reward binding exposes: two Lottie animations, a close frame,
 * a GIF claim view, two images and five text labels. The subclass supplies eleven of them through
 * the constructor. contentLayout alone is looked up by id under the root while the constructor
 * runs. Each reference lands in a final public field, so the set of views is fixed once the
 * binding exists.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import pl.droidsonroids.gif.GifImageView;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public abstract class LevelRewardBaseBinding extends ViewDataBinding {

  @NonNull
  public final LottieAnimationView animBottom;

  @NonNull
  public final LottieAnimationView animTop;

  @NonNull
  public final FrameLayout closeFrame;

  @NonNull
  public final View contentLayout;

  @NonNull
  public final GifImageView gifClaim;

  @NonNull
  public final ImageView ivAchieve;

  @NonNull
  public final ImageView ivStar;

  @NonNull
  public final TextView tvBottom;

  @NonNull
  public final TextView tvClaim;

  @NonNull
  public final TextView tvLevelTitle;

  @NonNull
  public final TextView tvNextLevel;

  @NonNull
  public final TextView tvReachTime;

  /**
   * Parameters come in alphabetical order of the field names, and four of them are TextView, so a
   * subclass that swaps two labels still compiles.
   */
  protected LevelRewardBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView animBottom, LottieAnimationView animTop, FrameLayout closeFrame,
      GifImageView gifClaim, ImageView ivAchieve, ImageView ivStar, TextView tvBottom,
      TextView tvClaim, TextView tvLevelTitle, TextView tvNextLevel, TextView tvReachTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animBottom = animBottom;
    this.animTop = animTop;
    this.closeFrame = closeFrame;
    // Found by id rather than passed in, because the subclass's id table has no slot for
    // content_layout.
    this.contentLayout = _root.findViewById(R.id.content_layout);
    this.gifClaim = gifClaim;
    this.ivAchieve = ivAchieve;
    this.ivStar = ivStar;
    this.tvBottom = tvBottom;
    this.tvClaim = tvClaim;
    this.tvLevelTitle = tvLevelTitle;
    this.tvNextLevel = tvNextLevel;
    this.tvReachTime = tvReachTime;
  }
}
