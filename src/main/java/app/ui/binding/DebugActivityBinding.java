package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Abstract holder for the views of a layout headed by an app bar and a toolbar: twelve non-null
 * references, made up of the AppBarLayout, the Toolbar, a root LinearLayout and nine TextViews. A
 * concrete subclass resolves them, and the protected constructor stores them after the
 * ViewDataBinding super constructor runs.
 */
public abstract class DebugActivityBinding extends ViewDataBinding {

    @NonNull
    public final TextView abTest;
    @NonNull
    public final Toolbar activityToolbar;
    @NonNull
    public final TextView consumeVip;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView debugInfo;
    @NonNull
    public final TextView findSpecPic;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final TextView openSubscribe;
    @NonNull
    public final TextView pixelCoverDebugInfo;
    @NonNull
    public final TextView resourceTest;
    @NonNull
    public final TextView server;
    @NonNull
    public final TextView vip;


    /**
     * Parameter order is the contract with subclasses: each argument is stored in the field of the
     * same name. A subclass that swaps two arguments of the same type, such as two TextViews,
     * still compiles but wires the wrong view.
     */
    protected DebugActivityBinding(Object bindingComponent, View root, int localFieldCount, TextView abTest, Toolbar activityToolbar, TextView consumeVip, LinearLayout rootLayout, TextView debugInfo, TextView findSpecPic, AppBarLayout appBar, TextView openSubscribe, TextView pixelCoverDebugInfo, TextView resourceTest, TextView server, TextView vip) {
        super(bindingComponent, root, localFieldCount);
        this.abTest = abTest;
        this.activityToolbar = activityToolbar;
        this.consumeVip = consumeVip;
        this.rootLayout = rootLayout;
        this.debugInfo = debugInfo;
        this.findSpecPic = findSpecPic;
        this.appBar = appBar;
        this.openSubscribe = openSubscribe;
        this.pixelCoverDebugInfo = pixelCoverDebugInfo;
        this.resourceTest = resourceTest;
        this.server = server;
        this.vip = vip;
    }

}
