/*
 * Holds the five views of the action dialog as final public fields, set once by the constructor
 * from views a subclass has already looked up. Component, root and local field count go to
 * ViewDataBinding before any view is stored.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class ActionDialogBindingBase extends ViewDataBinding {
    @NonNull
    public final View bg;
    @NonNull
    public final TextView btn;
    @NonNull
    public final FrameLayout cancel;
    @NonNull
    public final FrameLayout close;
    @NonNull
    public final CardView cardRoot;
    protected ActionDialogBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        @NonNull View bg, @NonNull TextView btn, @NonNull FrameLayout cancel,
        @NonNull FrameLayout close, @NonNull CardView cardRoot) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bg = bg;
        this.btn = btn;
        this.cancel = cancel;
        this.close = close;
        this.cardRoot = cardRoot;
    }
}
