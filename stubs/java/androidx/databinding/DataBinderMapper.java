// Stand-in for androidx.databinding.DataBinderMapper (the data binding runtime, not served by Maven
// Central), written from this project's callers: turns an inflated layout into its binding.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding for the layout's root view, or null when the layout is not this mapper's. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
