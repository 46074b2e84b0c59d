// Stand-in for the data-binding runtime (androidx.databinding), which is not served here. Only
// inflate is kept, for the adapter that makes its rows with bindings.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

/**
 * Inflates a layout together with its binding. The real runtime finds the binding class through
 * the mapper that the data-binding compiler generates for the app; this stand-in applies the same
 * naming rule directly: layout item_mcc is bound by ItemMccBindingImpl in the app's binding
 * package.
 */
public class DataBindingUtil {

    private static final String BINDING_PACKAGE = "com.code.youpos.databinding";

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        T binding = (T) bind(root, layoutId);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return binding;
    }

    private static ViewDataBinding bind(View root, int layoutId) {
        String layoutName = root.getResources().getResourceEntryName(layoutId);
        StringBuilder className = new StringBuilder(BINDING_PACKAGE).append('.');
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        className.append("BindingImpl");
        try {
            Constructor<?> constructor = Class.forName(className.toString())
                    .getConstructor(DataBindingComponent.class, View.class);
            return (ViewDataBinding) constructor.newInstance(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("layout " + layoutName + " has no binding class " + className, e);
        }
    }
}
