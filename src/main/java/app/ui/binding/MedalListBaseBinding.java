/*
 * Declares the views that the medal list binding exposes: a title and subtitle, a top image, a
 * recycler of medals, a shader view, a Lottie view, and an animation group with gray and colored
 * images, a frame image, a date and a subtitle. A subclass finds them in the layout and passes
 * them to the constructor, which stores each in a final public field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

public abstract class MedalListBaseBinding extends ViewDataBinding {

  @NonNull
  public final ImageView animColored;

  @NonNull
  public final TextView animDate;

  @NonNull
  public final ImageView animGray;

  @NonNull
  public final TextView animSubtitle;

  @NonNull
  public final ConstraintLayout animView;

  @NonNull
  public final ImageView frameImage;

  @NonNull
  public final ImageView ivTop;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final RecyclerView medalList;

  @NonNull
  public final View shader;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  /**
   * Parameters come in alphabetical order of the field names, and four are TextView and four
   * ImageView, so a subclass that swaps two of the same type still compiles.
   */
  protected MedalListBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView animColored, TextView animDate, ImageView animGray, TextView animSubtitle,
      ConstraintLayout animView, ImageView frameImage, ImageView ivTop,
      LottieAnimationView lottieView, RecyclerView medalList, View shader, TextView subTitle,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animColored = animColored;
    this.animDate = animDate;
    this.animGray = animGray;
    this.animSubtitle = animSubtitle;
    this.animView = animView;
    this.frameImage = frameImage;
    this.ivTop = ivTop;
    this.lottieView = lottieView;
    this.medalList = medalList;
    this.shader = shader;
    this.subTitle = subTitle;
    this.title = title;
  }
}
