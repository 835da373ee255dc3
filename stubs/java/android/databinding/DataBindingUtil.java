// Stand-in for the Android data-binding runtime's DataBindingUtil: inflates a layout and returns
// the binding class declared for it in com.allevan.android.goevent.databinding. With no generated
// registry, the class is found by the layout's name: "event_details_view" ->
// EventDetailsViewBinding, built through its (DataBindingComponent, View) constructor. Written
// from the callers; not the library's code.
package android.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class DataBindingUtil {

    /** Package of the binding classes: the app's R package, which is not its application id. */
    private static final String BINDING_PACKAGE = "com.allevan.android.goevent.databinding";

    private static final Map<String, Constructor<? extends ViewDataBinding>> CONSTRUCTORS =
            new HashMap<>();

    private DataBindingUtil() {
    }

    /**
     * The component handed to bindings when the caller names none. No component is installed:
     * the bindings of this app call static adapters only.
     */
    @Nullable
    public static DataBindingComponent getDefaultComponent() {
        // There is no setDefaultComponent in this stub, so this is always null; the library
        // returns whatever component setDefaultComponent installed, and null only when none was
        // set.
        return null;
    }

    @NonNull
    public static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater, int layoutId,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, getDefaultComponent());
    }

    /**
     * Inflates layoutId like LayoutInflater.inflate and binds its root. When the layout is
     * attached to parent, the root is the one child the inflation added to it.
     */
    @NonNull
    public static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater, int layoutId,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent,
                                                        @Nullable DataBindingComponent component) {
        boolean attached = parent != null && attachToParent;
        int childrenBefore = attached ? parent.getChildCount() : 0;
        View inflated = inflater.inflate(layoutId, parent, attachToParent);
        View root;
        if (attached) {
            int added = parent.getChildCount() - childrenBefore;
            // A layout that adds several views to its parent throws here, unlike the library,
            // which binds all the added views together, as for a merge layout.
            if (added != 1) {
                throw new IllegalStateException("layout " + layoutName(inflated, layoutId)
                        + " added " + added + " views to its parent; a bound layout has one root");
            }
            root = parent.getChildAt(parent.getChildCount() - 1);
        } else {
            root = inflated;
        }
        return bind(component, root, layoutName(root, layoutId));
    }

    private static <T extends ViewDataBinding> T bind(@Nullable DataBindingComponent component,
                                                      View root, String layoutName) {
        Object tag = root.getTag();
        if (!(tag instanceof String) || !ViewDataBinding.isLayoutTag((String) tag)
                || !layoutName.equals(nameFromTag((String) tag))) {
            throw new IllegalArgumentException("view tag isn't correct on the root of layout "
                    + layoutName + ": " + tag);
        }
        // A layout with no binding class throws IllegalArgumentException here, whereas the
        // library's mapper has no entry for such a layout and gives null.
        Constructor<? extends ViewDataBinding> constructor = constructorFor(layoutName);
        try {
            @SuppressWarnings("unchecked")
            T binding = (T) constructor.newInstance(component, root);
            return binding;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException("cannot bind layout " + layoutName, cause);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot bind layout " + layoutName, e);
        }
    }

    private static Constructor<? extends ViewDataBinding> constructorFor(String layoutName) {
        String className = bindingClassName(layoutName);
        synchronized (CONSTRUCTORS) {
            Constructor<? extends ViewDataBinding> constructor = CONSTRUCTORS.get(className);
            if (constructor == null) {
                try {
                    Class<? extends ViewDataBinding> type = Class.forName(className, true,
                            DataBindingUtil.class.getClassLoader()).asSubclass(ViewDataBinding.class);
                    constructor = type.getConstructor(DataBindingComponent.class, View.class);
                } catch (ClassNotFoundException | NoSuchMethodException | ClassCastException e) {
                    throw new IllegalArgumentException("layout " + layoutName
                            + " has no binding class " + className, e);
                }
                CONSTRUCTORS.put(className, constructor);
            }
            return constructor;
        }
    }

    /** "event_details_view" -> "com.allevan.android.goevent.databinding.EventDetailsViewBinding". */
    private static String bindingClassName(String layoutName) {
        StringBuilder name = new StringBuilder(BINDING_PACKAGE).append('.');
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part, 1, part.length());
            }
        }
        return name.append("Binding").toString();
    }

    /** The resource name of a layout, e.g. "event_details_view". */
    private static String layoutName(View view, int layoutId) {
        return view.getResources().getResourceEntryName(layoutId);
    }

    /** "layout/event_details_view_0" or "layout-land/event_details_view_0" -> "event_details_view". */
    private static String nameFromTag(String tag) {
        String name = tag.substring(tag.indexOf('/') + 1);
        int underscore = name.lastIndexOf('_');
        if (underscore > 0) {
            boolean digits = underscore < name.length() - 1;
            for (int i = underscore + 1; i < name.length() && digits; i++) {
                digits = Character.isDigit(name.charAt(i));
            }
            if (digits) {
                name = name.substring(0, underscore);
            }
        }
        return name;
    }
}
