/*
 * Binds one friend entry, showing a round picture and a name, to a three-view layout. setFriend
 * stores the friend, sets bit 0x1 and asks for a rebind, while a full invalidation sets bit 0x2.
 * executeBindings takes and clears those bits; either bit refreshes the picture and name, and only
 * the 0x2 bit applies the name's fixed text colour.
 */
package com.allevan.android.goevent.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Has no click callbacks and only one bindable variable, the friend, with variable id 2.
 */
public class DetailFriendItemBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.ImageView pictureView;
    @NonNull
    private final android.widget.TextView nameView;
    // variables
    @Nullable
    private com.allevan.android.goevent.goframework.model.Friend friend;
    // dirty flag
    private  long pendingFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): friend
        flag 1 (0x2L): null
    flag mapping end*/

    public DetailFriendItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Gets the three layout views by index: 0 the root LinearLayout, 1 the picture, 2 the
        // name.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.pictureView = (android.widget.ImageView) bindings[1];
        this.pictureView.setTag(null);
        this.nameView = (android.widget.TextView) bindings[2];
        this.nameView.setTag(null);
        setRootTag(root);
        // Replaces the starting pendingFlags of -1L with the full-rebind bit 0x2 so the first pass
        // draws the text colour as well as the data.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets 0x2 alone, not OR-ed in; both masks in executeBindings include it, so
                // everything is redrawn.
                pendingFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first pass, and again after each setFriend or
        // invalidateAll until the next pass.
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 2 is known; any other id returns false, and a non-Friend value for id 2 fails on
        // the cast.
        if (2 == variableId) {
            setFriend((com.allevan.android.goevent.goframework.model.Friend) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x1, which the 0x3 masks test. A null friend clears the picture and name on the
     * next pass.
     */
    public void setFriend(@Nullable com.allevan.android.goevent.goframework.model.Friend friend) {
        this.friend = friend;
        synchronized(this) {
            pendingFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Nullable
    public com.allevan.android.goevent.goframework.model.Friend getFriend() {
        return friend;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so changes inside a Friend object appear only after
        // setFriend or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock keeps a setFriend that runs during this
            // pass for the next one.
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
        com.allevan.android.goevent.goframework.model.Friend friend = this.friend;
        java.lang.String friendPicture = null
        ;
        java.lang.String friendName = null;

        // 0x3 covers both setFriend (0x1) and a full invalidation (0x2). With a null friend, both
        // values stay null and are still passed to the views.
        if ((dirtyFlags & 0x3L) != 0) {

            if (friend != null) {
                // read friend.picture
                friendPicture = friend.getPicture();
                // read friend.name
                friendName = friend.getName();
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {

            // The picture string goes to the round-image binder and the name to the TextView; both
            // get null when there is no friend.
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoRoundImage(this.pictureView, friendPicture);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, friendName);
        }
        // The name colour key does not depend on the friend, so it is applied only on a full
        // invalidation. Example: dirty flags of 0x1 after setFriend give 0x1 & 0x2 = 0, and this
        // step is skipped.
        if ((dirtyFlags & 0x2L) != 0) {

            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.nameView, "list_cell_title");
        }
    }
    @NonNull
    public static DetailFriendItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailFriendItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates detail_friend_item, may attach it to root, and builds the
        // binding through the data binding mapper.
        return android.databinding.DataBindingUtil.<DetailFriendItemBinding>inflate(inflater, com.allevan.android.goevent.R.layout.detail_friend_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DetailFriendItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailFriendItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then sends the result through bind for the tag check.
        return bind(inflater.inflate(com.allevan.android.goevent.R.layout.detail_friend_item, null, false), bindingComponent);
    }
    @NonNull
    public static DetailFriendItemBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DetailFriendItemBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a view tagged with the detail_friend_item layout tag is accepted; any other tag
        // throws RuntimeException, which includes the tag found.
        if (!"layout/detail_friend_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DetailFriendItemBinding(bindingComponent, view);
    }

}
