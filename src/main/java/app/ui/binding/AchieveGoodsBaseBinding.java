/*
 * Declares the views that the achievement goods binding exposes: a back frame and image, a
 * recycler, three goods views, a top container and two text labels. A subclass finds them in the
 * inflated layout and hands them to the constructor. The constructor stores each in a final public
 * field, so callers reach the views without findViewById.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.sandbox.ui.achievement.widget.AchieveGoodsView;

public abstract class AchieveGoodsBaseBinding extends ViewDataBinding {

  @NonNull
  public final FrameLayout frameBack;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final AchieveGoodsView goodsBomb;

  @NonNull
  public final AchieveGoodsView goodsBucket;

  @NonNull
  public final AchieveGoodsView goodsTip;

  @NonNull
  public final ConstraintLayout topContainer;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  /**
   * _localFieldCount goes straight to ViewDataBinding; the shown subclass passes 0, since its
   * layout observes no data fields.
   */
  protected AchieveGoodsBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameBack, ImageView imgBack, RecyclerView recycler, AchieveGoodsView goodsBomb,
      AchieveGoodsView goodsBucket, AchieveGoodsView goodsTip, ConstraintLayout topContainer,
      TextView subTitle, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameBack = frameBack;
    this.imgBack = imgBack;
    this.recycler = recycler;
    this.goodsBomb = goodsBomb;
    this.goodsBucket = goodsBucket;
    this.goodsTip = goodsTip;
    this.topContainer = topContainer;
    this.subTitle = subTitle;
    this.title = title;
  }
}
