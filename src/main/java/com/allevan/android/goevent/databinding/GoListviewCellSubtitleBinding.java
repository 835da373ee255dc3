/*
 * Binds a subtitle cell layout that has one text view and no bindable variables, so its only work
 * is giving that view the list_cell_text color. invalidateAll sets the only dirty bit, 0x1.
 * executeBindings clears it and applies the color, and later passes do nothing unless
 * invalidateAll runs again. The inflate and bind helpers build the binding from the
 * go_listview_cell_subtitle layout.
 */
package com.allevan.android.goevent.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class GoListviewCellSubtitleBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.support.v7.widget.AppCompatTextView subtitleText;
    // dirty flag
    private long mDirtyFlags = -1L;

    /**
     * The layout's single mapped view is bindings[0]; its tag is cleared, the binding is stored on
     * the root, and a first pass is scheduled.
     */
    public GoListviewCellSubtitleBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.subtitleText = (android.support.v7.widget.AppCompatTextView) bindings[0];
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x1 is the only bit in use and marks the text color as still to be applied.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no variables declared, every id is reported as set and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Snapshots and clears the bits under the lock. The color is applied only when bit 0x1 was
     * set, so rebinds after the first, without invalidateAll, are empty passes.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.subtitleText, "list_cell_text");
        }
    }

    @NonNull
    public static GoListviewCellSubtitleBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static GoListviewCellSubtitleBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (GoListviewCellSubtitleBinding)android.databinding.DataBindingUtil.<GoListviewCellSubtitleBinding>inflate(inflater, com.allevan.android.goevent.R.layout.go_listview_cell_subtitle, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static GoListviewCellSubtitleBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent, then passes through bind and its tag check.
     */
    @NonNull
    public static GoListviewCellSubtitleBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.allevan.android.goevent.R.layout.go_listview_cell_subtitle, null, false), bindingComponent);
    }
    @NonNull
    public static GoListviewCellSubtitleBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Throws RuntimeException unless the view's tag matches the go_listview_cell_subtitle root
     * tag; otherwise wraps the view in a new binding.
     */
    @NonNull
    public static GoListviewCellSubtitleBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/go_listview_cell_subtitle_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new GoListviewCellSubtitleBinding(bindingComponent, view);
    }
}
