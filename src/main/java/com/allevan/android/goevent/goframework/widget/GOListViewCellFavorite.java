package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCEnlargedTouchableAreaHelper;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * A list View Cell which adds a favorite button on the right of the view
 * It allows to react on user clicking the favorite button
 * You'll have to call setObjectInfo() to provide it with ids and type 
 */
public class GOListViewCellFavorite extends GOListViewCellAccessorized
{
    protected ImageView mFavoriteButtonView;
    protected boolean mIsOn;

    private String baseObjectKey;
    private int baseObjectId;
    private int baseObjectType;

    private Context context;
    
    public GOListViewCellFavorite(Context context) {
        super(context);

        this.context = context;

        // We add a favorite button to the right of the cell
        final ViewGroup rightAccessoryLayout = getRightAccessoryLayout();
        LayoutInflater inflater = LayoutInflater.from(context);
        mFavoriteButtonView = (ImageView)inflater.inflate(R.layout.go_listview_cell_favorite_button, rightAccessoryLayout, false);
        setRightAccessoryView(mFavoriteButtonView);

        // Favorite button's listeners
        OnClickListener listenerClic = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the favourite state first, then commits it so that the stored state
                // matches the icon.
                mIsOn = !mIsOn;
                GOFavoriteManager.Editor favoriteEditor = GOFavoriteManager.from(getContext()).edit();
                if (mIsOn){
                    favoriteEditor.addBaseObject(baseObjectKey, baseObjectType, baseObjectId);
                } else {
                    favoriteEditor.removeBaseObject(baseObjectKey, baseObjectType, baseObjectId);
                }
                favoriteEditor.commit();
                refreshFavoriteButton();
            }
        };
        mFavoriteButtonView.setOnClickListener(listenerClic);

        updatePaddings();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Enlarges the button's touch area after each layout change, because the bounds it is
        // based on may have moved.
        if (changed) {
            GCEnlargedTouchableAreaHelper.touchDelegate(mFavoriteButtonView, 2, 16);
        }
    }

    /**
     * Gives the cell the info they need to have:
     * the id of the base object we want to store
     * the type of the base object we want to store 
     */
    public void setObjectInfo(String baseObjectKey, int baseObjectId, int baseObjectType) {
        this.baseObjectId = baseObjectId;
        this.baseObjectType = baseObjectType;
        this.baseObjectKey = baseObjectKey;
        // Favourite state is looked up by type and id only; the key is passed on when adding or
        // removing.
        mIsOn = GOFavoriteManager.from(getContext()).isFavoriteBaseObject(baseObjectType, baseObjectId);
        refreshFavoriteButton();
    }

    protected void refreshFavoriteButton() {
        // display the right drawable image: ON or OFF
        mFavoriteButtonView.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(mIsOn ? "favorite_cell_on" : "favorite_cell_off"));

        // display the right content description: whether it is favorite or not
        int descriptionKey = (mIsOn ? 51801 : 51800);
        String contentDescription = GOTextManager.from(context).getString(descriptionKey);
        mFavoriteButtonView.setContentDescription(contentDescription);
    }

    @Override
    protected boolean shouldRightMargingOnTextLayout() {
        return super.shouldRightMargingOnTextLayout() || (mFavoriteButtonView != null && mFavoriteButtonView.getVisibility() != GONE);
    }

    @Override
    public void needsRightPadding(boolean needsRightPadding) {
        // Always asks for right padding, whatever the caller passes, because the favourite button
        // sits on the right.
        super.needsRightPadding(true); 
    }
}
