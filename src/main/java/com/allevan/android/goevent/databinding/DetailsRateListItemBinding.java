/*
 * Keeps typed references to the views of a rating row and sets their text colors once. The
 * constructor maps four views and calls invalidateAll, which sets the single dirty bit 0x1. The
 * next executeBindings then colors the state label and the submit button and clears that bit. The
 * layout has no bound variables, so the bit is set again only when invalidateAll is called.
 */
package com.allevan.android.goevent.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.allevan.android.goevent.R;

@SuppressWarnings("unchecked")
public class DetailsRateListItemBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rate_bar, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    public final android.widget.RatingBar rateBar;
    @NonNull
    public final android.widget.TextView rateStateTextView;
    @NonNull
    public final android.support.v7.widget.AppCompatButton submitButton;

    private long dirtyFlags = -1L;

    public DetailsRateListItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Index 0 is the root layout, 1 the state label, 2 the submit button and 3 the rating bar.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Unlike the other three views, the rating bar's tag is not cleared here.
        this.rateBar = (android.widget.RatingBar) bindings[3];
        this.rateStateTextView = (android.widget.TextView) bindings[1];
        this.rateStateTextView.setTag(null);
        this.submitButton = (android.support.v7.widget.AppCompatButton) bindings[2];
        this.submitButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only dirty bit this binding uses.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist on this layout. The method stores nothing and returns true for any
        // id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so an invalidateAll that runs
            // during the pass sets a fresh bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Only bit 0x1 leads to work, so after the constructor's first pass this block runs again
        // only after another invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.rateStateTextView, "text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.submitButton, "button_text");
        }
    }

    @NonNull
    public static DetailsRateListItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailsRateListItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<DetailsRateListItemBinding>inflate(inflater, com.allevan.android.goevent.R.layout.details_rate_list_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DetailsRateListItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailsRateListItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.allevan.android.goevent.R.layout.details_rate_list_item, null, false), bindingComponent);
    }
    @NonNull
    public static DetailsRateListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailsRateListItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view without this layout's tag is rejected with a RuntimeException before any binding
        // is built.
        if (!"layout/details_rate_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DetailsRateListItemBinding(bindingComponent, view);
    }
}
