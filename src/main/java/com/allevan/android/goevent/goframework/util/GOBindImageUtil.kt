/*
 * Data binding adapters that load images into ImageViews through GOImageManager, by model object,
 * design name or URL. Favourite icons pair a design drawable with a content description from
 * GOTextManager. For link URLs the placeholder is set first. For a Deezer partner, a cover URL is
 * then fetched in the background and loaded through the URL adapter.
 */
package com.allevan.android.goevent.goframework.util

import android.databinding.BindingAdapter
import android.util.Log
import android.widget.ImageView
import com.allevan.android.goevent.gcframework.util.RoundedImageTransformation
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.goframework.model.ShowObject
import com.allevan.android.goevent.goframework.model.Venue
import com.allevan.android.goevent.modules.partner.deezer.DeezerCoverUrlAsyncTask

@BindingAdapter("goThumbImageObject")
fun setGoThumbImageObject(imageView: ImageView, showObject: ShowObject?) {
    // A null object leaves whatever image the view already shows.
    if (showObject != null) {
        GOImageManager.from(imageView.context).setThumbnailImage(imageView, showObject.modelType,
                showObject.id, showObject.photoSuffix)
    }
}

@BindingAdapter("goDetailImageObject")
fun setGoDetailImageObject(imageView: ImageView, showObject: ShowObject?) {
    if (showObject != null) {
        GOImageManager.from(imageView.context).setDetailViewImage(imageView, showObject.modelType,
                showObject.id, showObject.photoSuffix)
    }
}

/**
 * Does the same as the ShowObject version, but reads the model type, id and photo suffix of a
 * Venue.
 */
@BindingAdapter("goDetailImageObject")
fun setGoDetailImageObject(imageView: ImageView, venue: Venue?) {
    if (venue != null) {
        GOImageManager.from(imageView.context).setDetailViewImage(imageView, venue.modelType,
                venue.id, venue.photoSuffix)
    }
}

@BindingAdapter("goRoundImageUrl")
fun setGoRoundImage(imageView: ImageView, imageName: String?) {
    // There is no null check here: a null name goes straight to the image manager with a rounding
    // transformation.
    GOImageManager.from(imageView.context).setImageWithTransform(imageName, imageView, RoundedImageTransformation(imageView.context))
}

@BindingAdapter("goFavoriteIconState")
fun setGoFavoriteIconState(imageView: ImageView, isFavorite: Boolean?) {
    Log.v("Binder", "setGoFavoriteIconState = $isFavorite")
    // A null state counts as not favourite, for both the icon and its description.
    val iconName = if (isFavorite == true) "favorite_cell_on" else "favorite_cell_off"
    // Text id 51801 goes with the on icon and 51800 with the off icon, so the description matches
    // the icon shown.
    val contentDesc = (if (isFavorite == true)
        GOTextManager.from(imageView.context).getString(51801)
    else
        GOTextManager.from(imageView.context).getString(51800))
    imageView.setImageDrawable(GOImageManager.from(imageView.context).getDesignDrawable(iconName))
    imageView.contentDescription = contentDesc
}

@BindingAdapter("goDetailFavoriteIconState")
fun setGoDetailFavoriteIconState(imageView: ImageView, isFavorite: Boolean?) {
    Log.v("Binder", "setGoFavoriteIconState = $isFavorite")
    // Uses the same logic as setGoFavoriteIconState with the detail-header icon names; the log
    // line uses the same message.
    val iconName = if (isFavorite == true) "detail_header_favorite_cell_on" else "detail_header_favorite_cell_off"
    val contentDesc = (if (isFavorite == true)
        GOTextManager.from(imageView.context).getString(51801)
    else
        GOTextManager.from(imageView.context).getString(51800))
    imageView.setImageDrawable(GOImageManager.from(imageView.context).getDesignDrawable(iconName))
    imageView.contentDescription = contentDesc
}

@BindingAdapter("goImage")
fun setGoImage(imageView: ImageView, imageName: String?) {
    imageView.setImageDrawable(GOImageManager.from(imageView.context).getDesignDrawable(imageName))
}

/**
 * Binding Adapter to download an image based on URL
 *
 * @param imageView   image view
 * @param imageUrl    image URL
 * @param placeHolder design name of the placeholder image
 */
@BindingAdapter("goImageFromUrl", "goPlaceHolderName", requireAll = true)
fun setGoImageFromUrl(imageView: ImageView, imageUrl: String?, placeHolder: String?) {
    // Because requireAll is true, binding calls this only when both goImageFromUrl and
    // goPlaceHolderName are set in the layout.
    GOImageManager.from(imageView.context).setImageWithPlaceHolder(imageUrl, imageView, placeHolder)
}

@BindingAdapter("goImageFromLinkUrl", "goImagePlaceHolderName", requireAll = true)
fun setGoImageFromLinkUrl(imageView: ImageView, url: String?, placeHolderName: String?) {
    // The placeholder is shown first, so the view has an image while the cover loads, when the
    // partner is not Deezer and when the fetch fails.
    setGoImageName(imageView, placeHolderName)

    // Without the Deezer partner the placeholder is all that is shown; the link itself is never
    // loaded.
    if (PartnerManager.instance.isDeezerPartner) {
        val godeezer = GODeezer.from(imageView.context)
        // The cover URL is fetched asynchronously from the link. On success it is loaded with the
        // same placeholder, unless the view was bound to another link in the meantime.
        imageView.tag = url
        DeezerCoverUrlAsyncTask(godeezer,
                object : DeezerCoverUrlAsyncTask.OnDeezerCoverUrlListener {
                    override fun deezerCoverUrlSuccess(imageUrl: String) {
                        if (imageView.tag == url) setGoImageFromUrl(imageView, imageUrl, placeHolderName)
                    }

                    // A failed fetch keeps the placeholder set above.
                    override fun deezerCoverUrlFail() { /* nothing */
                    }
                }).execute(url)
    }
}

@BindingAdapter("goImageName")
fun setGoImageName(imageView: ImageView, imageName: String?) {
    // Loads a named image with no placeholder or transformation.
    GOImageManager.from(imageView.context).setImage(imageName, imageView)
}
