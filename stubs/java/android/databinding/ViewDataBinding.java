// Stand-in for the Android data-binding runtime's ViewDataBinding: the base class of the binding
// classes in com.allevan.android.goevent.databinding. It maps a layout's tagged views to the
// binding's slots, schedules executeBindings() on the main thread when a rebind is requested, and
// runs it at once from executePendingBindings(). Written from the callers; not the library's code.
package android.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub has no unbind(), rebind callbacks or lifecycle owner, which the library's
 * ViewDataBinding provides.
 */
public abstract class ViewDataBinding implements Observable {

    /** Tag prefix of a view that a binding expression refers to: "binding_" + slot index. */
    private static final String BINDING_TAG_PREFIX = "binding_";

    private static Handler mainHandler;

    @NonNull
    private final View root;

    private final List<OnPropertyChangedCallback> propertyCallbacks = new ArrayList<>();

    /** True while a rebind is posted and has not run yet, so requests in between share it. */
    private boolean rebindPosted;

    /** True while executeBindings() runs, so a rebind asked for meanwhile is posted, not nested. */
    private boolean executing;

    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                rebindPosted = false;
            }
            // The pass runs even while the root is detached from its window, unlike the library,
            // which on API 19 and later waits until the root is attached.
            executePendingBindings();
        }
    };

    /**
     * @param bindingComponent the component that holds instance binding adapters; the bindings of
     *                         this app call static adapters only, so it is not kept.
     * @param localFieldCount  number of observable fields the layout reads; the bindings of this
     *                         app declare none (all pass 0), so no field listener is kept.
     */
    protected ViewDataBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root,
                              int localFieldCount) {
        this.root = root;
    }

    /** The outermost view of the bound layout. */
    @NonNull
    public View getRoot() {
        return root;
    }

    /**
     * Collects the views of a layout into numBindings slots: the root, whose tag starts with
     * "layout/" ("layout/name_0"), goes to the index at the end of its tag (0 when there is none);
     * every view tagged "binding_i" goes to slot i; every view whose id is a key of viewsWithIds
     * goes to the slot it maps to, unless a tag already filled that slot. The "binding_i" tags are
     * cleared once read; the root keeps its tag, and views found by id keep theirs. A nested view
     * tagged "layout/..." is the root of another binding and is not entered.
     *
     * @param includes included layouts with bindings of their own; none of this app's layouts has
     *                 one (all pass null), so it is not read.
     */
    @NonNull
    protected static Object[] mapBindings(@Nullable DataBindingComponent bindingComponent,
                                          @NonNull View root, int numBindings,
                                          @Nullable IncludedLayouts includes,
                                          @Nullable SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapView(root, true, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapView(View view, boolean isRoot, Object[] bindings,
                                @Nullable SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        String tagString = tag instanceof String ? (String) tag : null;
        boolean mappedByTag = false;

        if (tagString != null && isLayoutTag(tagString)) {
            if (!isRoot) {
                // The root of a nested binding: its views belong to that binding.
                return;
            }
            int index = trailingIndex(tagString);
            bindings[index < 0 ? 0 : index] = view;
            mappedByTag = true;
        } else if (tagString != null && tagString.startsWith(BINDING_TAG_PREFIX)) {
            int index = parseIndex(tagString, BINDING_TAG_PREFIX.length());
            if (index >= 0) {
                bindings[index] = view;
                view.setTag(null);
                mappedByTag = true;
            }
        }

        if (!mappedByTag && viewsWithIds != null && view.getId() != View.NO_ID) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapView(group.getChildAt(i), false, bindings, viewsWithIds);
            }
        }
    }

    /**
     * True for the tag of a layout's root: "layout/" + layout name + "_" + slot index, or
     * "layout-<qualifiers>/..." for a layout from a qualified folder.
     */
    static boolean isLayoutTag(String tag) {
        return tag.startsWith("layout/") || tag.startsWith("layout-");
    }

    /** The number after the last '_' of a tag such as "layout/name_0", or -1 when there is none. */
    private static int trailingIndex(String tag) {
        int underscore = tag.lastIndexOf('_');
        return underscore < 0 ? -1 : parseIndex(tag, underscore + 1);
    }

    /** The decimal number that makes up the rest of the tag from start, or -1. */
    private static int parseIndex(String tag, int start) {
        if (start >= tag.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < tag.length(); i++) {
            char c = tag.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    /**
     * Marks the root as bound by this binding: its tag becomes the binding. The generated
     * constructors call this after they have cleared the root's "layout/..." tag.
     */
    protected void setRootTag(@NonNull View view) {
        // The binding goes into the view's plain tag, overwriting it, whereas the library on API
        // 14 and later stores it under the keyed tag R.id.dataBinding and leaves getTag() to the
        // app.
        view.setTag(this);
    }

    /**
     * Schedules executePendingBindings() on the main thread. Requests made before it runs share
     * one pass. Without a main looper (plain JVM) the bindings run at once.
     */
    protected void requestRebind() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            executePendingBindings();
            return;
        }
        synchronized (this) {
            if (rebindPosted) {
                return;
            }
            rebindPosted = true;
        }
        synchronized (ViewDataBinding.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(mainLooper);
            }
        }
        // Passes run through a plain Handler post here, whereas the library waits for the next
        // frame through a Choreographer frame callback on API 16 and later.
        mainHandler.post(rebindRunnable);
    }

    /**
     * Runs executeBindings() now if something is pending. Called from inside executeBindings(),
     * it posts another pass instead of nesting one.
     */
    public void executePendingBindings() {
        if (executing) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        executing = true;
        try {
            executeBindings();
        } finally {
            executing = false;
        }
    }

    /** Tells every registered callback that the variable with this id changed. */
    public void notifyPropertyChanged(int fieldId) {
        List<OnPropertyChangedCallback> callbacks;
        synchronized (propertyCallbacks) {
            if (propertyCallbacks.isEmpty()) {
                return;
            }
            callbacks = new ArrayList<>(propertyCallbacks);
        }
        for (OnPropertyChangedCallback callback : callbacks) {
            callback.onPropertyChanged(this, fieldId);
        }
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (propertyCallbacks) {
            if (!propertyCallbacks.contains(callback)) {
                propertyCallbacks.add(callback);
            }
        }
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (propertyCallbacks) {
            propertyCallbacks.remove(callback);
        }
    }

    /** A null Boolean reads as false. */
    public static boolean safeUnbox(@Nullable Boolean boxed) {
        return boxed != null && boxed;
    }

    /** The color of a color resource, resolved with the view's context (and its theme). */
    protected static int getColorFromResource(@NonNull View view, int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return view.getContext().getColor(resourceId);
        }
        //noinspection deprecation
        return view.getResources().getColor(resourceId);
    }

    /** Applies the bindings whose inputs changed since the last pass. */
    protected abstract void executeBindings();

    /** True when a variable changed since the last pass. */
    public abstract boolean hasPendingBindings();

    /** Marks every binding as changed and requests a rebind. */
    public abstract void invalidateAll();

    /** Sets the layout variable with this id; false when the layout has no such variable. */
    public abstract boolean setVariable(int variableId, @Nullable Object value);

    /** Called when an observable field read by the layout changes. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /**
     * Layouts included in a binding's layout that have bindings of their own. Only the type is
     * referenced: every binding of this app passes null.
     */
    public static class IncludedLayouts {
    }
}
