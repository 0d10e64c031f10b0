// Stands in for the merged androidx.databinding.DataBinderMapperImpl that the data binding
// compiler generates for an app: asks each module's mapper in turn (here only the app's own).
package androidx.databinding;

import android.view.View;

/**
 * Asks each module mapper in order, and the first non-null binding wins. Null means no module
 * knows the layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private final DataBinderMapper[] mappers = {new com.evvitro.DataBinderMapperImpl()};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            // A mapper may throw instead of returning null when it knows the layout but the view's
            // tag does not match.
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
