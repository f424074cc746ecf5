// Stand-in for androidx.databinding.DataBinderMapper (databinding-runtime, not served): maps a
// layout id, or a root tag such as "layout/<name>_0", to the binding class of that layout.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Lacks the library's abstract convertBrIdToString; mappers here resolve layouts only.
 */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
            View[] view, int layoutId);

    public abstract int getLayoutId(String tag);

    /** Mappers of the libraries whose layouts this module also binds. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
