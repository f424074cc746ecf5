/*
 * Hosts one fragment per screen. Each static start method packs an intent with a "fragment_tag"
 * and that fragment's arguments. onCreate uses the tag, or else the host of the intent's data URI,
 * to place the fragment in R.id.root_framelayout. The draw, edit, pack and share launchers share
 * the static lastClickTime, so a launch within 500 ms of any of them is dropped. Draw and edit
 * hand the tapped cell's drawable over through static fields and use a shared-element transition
 * when they can, falling back to a plain start. Key, back, result and configuration events are
 * forwarded to the hosted fragments.
 */
package com.minovex.sandbox.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.core2.ColoringTimer;
import app.draw.DrawFragment;
import app.alravik.LevelFragment;
import app.reward.EditImageFragment;
import app.stats.StatsManager;
import app.subscription.SubscriptionFragment;

import com.minovex.sandbox.model.common.local.LocalPixelDataManager;
import com.minovex.sandbox.model.common.local.PixelPack;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.share.FinishShareFragment;
import com.minovex.sandbox.utils.base.JsonUtils;

import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class FullActivity extends BaseActivity implements VisibleFragment.Host {
    /**
     * Static, so the debounce spans all four launchers that check it, across every FullActivity.
     */
    private static long lastClickTime = 0;

    /**
     * Set in onCreate before showFragment. createFragment switches on it, so it must not be null
     * by then.
     */
    private String fragmentTag;
    /**
     * Only set when the fragment is created fresh. After a restore from saved state it stays null,
     * and onBackPressed goes straight to the default behavior.
     */
    private Fragment currentFragment;

    /**
     * Each fragment gets the intent's extras as its arguments. Any tag outside the five cases
     * returns null, and showFragment then adds nothing.
     */
    private Fragment createFragment(Intent intent) {
        VisibleFragment fragment = null;
        switch (fragmentTag) {
            case "draw_image":
                fragment = DrawFragment.newInstance(intent.getExtras());
                break;
            case "edit_image":
                fragment = EditImageFragment.newInstance(intent.getExtras());
                break;

            case "pack":
                fragment = LevelFragment.newInstance(intent.getExtras());
                break;

            case "subscription":
                fragment = SubscriptionFragment.newInstance(intent.getExtras());
                break;

            case "share_2":
                fragment = FinishShareFragment.newInstance(intent.getExtras());
                break;
        }

        return fragment;
    }

    private void showFragment(Bundle savedInstanceState, Intent intent) {
        // An empty saved bundle is treated like a fresh start.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            Fragment fragment = createFragment(intent);
            if (fragment == null) {
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_framelayout, fragment, fragment.getClass().getName())
                    .commit();
            currentFragment = fragment;
        } else {
            // On restore the FragmentManager has already re-added its fragments, so the first one
            // is shown again rather than recreated.
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList != null && fragmentList.size() > 0) {
                getSupportFragmentManager().beginTransaction()
                        .show(fragmentList.get(0))
                        .commit();
            }
        }
    }

    public static void startDrawImage(Activity activity, View targetView, PixelImage pixelImage) {
        try {
            // Debounce: if the last launch was 300 ms ago this returns; at 501 ms it proceeds and
            // resets the timestamp.
            if ((System.currentTimeMillis() - lastClickTime) <= 500) return;
            lastClickTime = System.currentTimeMillis();
            Intent intent = new Intent(activity, FullActivity.class);
            intent.putExtra("fragment_tag", "draw_image");
            intent.putExtra("pixel_image", JsonUtils.toJson(pixelImage));

            if (targetView instanceof ImageView) {
                ImageView imageView = (ImageView) targetView;
                // Capture the placeholder drawable from the image cell
                Drawable placeholder = imageView.getDrawable();
                if (placeholder != null) {
                    // Static hand-off on DrawFragment. It stays set even if the transition start
                    // below fails and the plain start is used.
                    DrawFragment.sharedDrawable = placeholder;
                    try {
                        // Enqueue the transition name from the target View
                        intent.putExtra("transitionName", ViewCompat.getTransitionName
                                (targetView));

                        // Start Activity with transition animations
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation
                                (activity, targetView, ViewCompat.getTransitionName(targetView));
                        // If building the options or starting with them throws, the catch logs it
                        // and control falls through to the plain start below.
                        activity.startActivity(intent, options.toBundle());
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startEditImage(Activity activity, View targetView, String from, @Nullable String fromExtra,
                                      boolean upsData, boolean isPremiumPrivilege, PixelImage pixelImage) {
        try {
            // The debounce check comes first, but lastClickTime is only updated after the timer
            // and stats calls. If one of those throws, the update is skipped.
            if ((System.currentTimeMillis() - lastClickTime) <= 500) return;
            ColoringTimer.markColoringStart();
            // A click is recorded when the image is not yet in the user's list, or always when
            // upsData is set.
            if (!LocalPixelDataManager.getInstance().inMeList(pixelImage.getId()) || upsData) {
                StatsManager.getInstance().recordCostTime(pixelImage.getEventName(), "click", pixelImage.getIdForEvent());
            }
            lastClickTime = System.currentTimeMillis();
            Intent intent = new Intent(activity, FullActivity.class);
            intent.putExtra("fragment_tag", "edit_image");
            intent.putExtra("pixel_image", JsonUtils.toJson(pixelImage));
            intent.putExtra("from", from);
            intent.putExtra("video_unlock", isPremiumPrivilege);
            if (fromExtra != null) {
                intent.putExtra("from_extra", fromExtra);
            }
            // upsData is sent as isRestart and also turns off the shared-element transition.
            intent.putExtra("isRestart", upsData);
            boolean supportsActivityOption = !upsData;

            if (supportsActivityOption) {
                if (targetView instanceof ImageView) {
                    ImageView imageView = (ImageView) targetView;
                    // Capture the placeholder drawable from the image cell
                    Drawable placeholder = imageView.getDrawable();
                    if (placeholder != null) {
                        if (pixelImage.isColored() && !pixelImage.getColoredImageLocalStorageFile().exists()) {
                            // 如果目前我的列表中保存有该图片，但图片文件并不存在，则不使用封面进行共享元素动画
                        } else {
                            // Static hand-off on EditImageFragment, as in startDrawImage.
                            EditImageFragment.placeholderDrawable = placeholder;
                            try {
                                // Enqueue the transition name from the target View
                                intent.putExtra("transitionName", ViewCompat.getTransitionName
                                        (targetView));

                                // Start Activity with transition animations
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation
                                        (activity, targetView, ViewCompat.getTransitionName(targetView));
                                activity.startActivity(intent, options.toBundle());
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the draw and edit launchers there is no try/catch, so a failing start throws to the
     * caller. The pack id goes under pixel_image and the level under from_extra.
     */
    public static void startPack(Activity activity, String from, String level, PixelPack pack) {
        if (System.currentTimeMillis() - lastClickTime <= 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent(activity, FullActivity.class);
        intent.putExtra("fragment_tag", "pack");
        intent.putExtra("pixel_image", pack.id);
        intent.putExtra("from", from);
        intent.putExtra("from_extra", level);
        activity.startActivity(intent);
    }

    public static void startShare(Activity activity, PixelImage pixelImage, boolean isPack, String sourceEventName, int enterAnim, boolean isFormEdit, @Nullable EditImageDimen originSizePosition) {
        // A null activity returns before the debounce is checked or updated.
        if (activity == null) {
            return;
        }
        if (System.currentTimeMillis() - lastClickTime <= 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent(activity, FullActivity.class);
        intent.putExtra("fragment_tag", "share_2");
        intent.putExtra("pixel_image", JsonUtils.toJson(pixelImage));
        intent.putExtra("from", sourceEventName);
        // isPack is sent under the isRestart key.
        intent.putExtra("isRestart", isPack);
        intent.putExtra("fromEdit", isFormEdit);
        if (originSizePosition != null) {
            // Optional; sent as a Parcelable only when given.
            intent.putExtra("edit_dimen", originSizePosition);
        }
        activity.startActivity(intent);
        // Replaces the default animation with enterAnim for the new screen and a fade-out for this
        // one.
        activity.overridePendingTransition(enterAnim, R.anim.fade_out);
    }

    /**
     * 打开Subscription
     */
    public static void startSubscription(Activity activity, String from, String args) {
        // There is no debounce here. args travels under pixel_image, the key the other launchers
        // use for their main payload.
        try {
            Intent intent = new Intent(activity, FullActivity.class);
            intent.putExtra("fragment_tag", "subscription");
            intent.putExtra("from", from);
            intent.putExtra("pixel_image", args);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full);
        Intent intent = getIntent();
        fragmentTag = intent.getStringExtra("fragment_tag");
        if (fragmentTag == null) {
            try {
                // Fallback for intents with a data URI, whose host names the fragment. A missing
                // URI throws, is logged, and leaves the tag null, so the activity finishes.
                fragmentTag = intent.getData().getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragmentTag == null) {
                finish();
                return;
            }
        }
        showFragment(savedInstanceState, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment gets the result, not only the visible one.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fragments are asked in list order, and the first VisibleFragment returning true wins. If
        // none does, the activity's default handling runs.
        boolean handle = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof VisibleFragment) {
                    handle = ((VisibleFragment) fragment).onKey(keyCode, event);
                    if (handle) {
                        break;
                    }
                }
            }
        }

        if (!handle) {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public void onBackPressed() {
        // After EditImageFragment's back action, the default back still runs. FinishShareFragment
        // can consume the press by returning true.
        if (currentFragment != null) {
            if (currentFragment instanceof EditImageFragment) {
                ((EditImageFragment) currentFragment).onBackPressedAction();
            } else if (currentFragment instanceof FinishShareFragment) {
                if (((FinishShareFragment) currentFragment).handleBackPress(this)) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof VisibleFragment) {
                    // Only VisibleFragment instances are told of the change.
                    fragment.onConfigurationChanged(newConfig);
                }
            }
        }
    }

    /**
     * Parcelable holding three ints. writeToParcel and the Parcel constructor must keep the same
     * order: width, height, padding.
     */
    public static class EditImageDimen implements Parcelable {
        public int width, height, padding;

        public EditImageDimen() {
        }

        protected EditImageDimen(Parcel in) {
            width = in.readInt();
            height = in.readInt();
            padding = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(padding);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<EditImageDimen> CREATOR = new Creator<EditImageDimen>() {
            @Override
            public EditImageDimen createFromParcel(Parcel in) {
                return new EditImageDimen(in);
            }

            @Override
            public EditImageDimen[] newArray(int size) {
                return new EditImageDimen[size];
            }
        };
    }
}
