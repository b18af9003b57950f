/*
 * Draws one downloadable resource cell: a thumbnail loaded with Glide, a name, and icons for
 * selection, pro and download state. Items with a filter load its thumbnail as a bitmap and show
 * its englishName. Other items load previewUrl with 4dp rounded corners and full disk caching, and
 * show getName(). Until the image arrives, the cell shows a placeholder background and overlay,
 * and the load callback then swaps in the item background and hides the placeholder.
 */
package com.cydelor.advanceditor.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.advanceditor.extensions.dp
import com.cydelor.advanceditor.photoedit.R

class ResDownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Readable from outside but assigned only in findViews.
     */
    var backgroundView: View? = null
        private set
    var placeholderView: View? = null
        private set
    private var thumbnailView: ImageView? = null
    private var nameView: TextView? = null
    private var selectIcon: ImageView? = null
    private var downloadIcon: ImageView? = null
    private var proIcon: ImageView? = null
    private var loadingBar: ProgressBar? = null
    private var loadingMask: View? = null

    /**
     * INVISIBLE keeps the hidden view's space, so toggling icons doesn't shift the cell layout.
     */
    private fun setViewVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun bind(item: ResDownloadBean, selected: Boolean, position: Int, isMultiExplore: Boolean, highlightSelected: Boolean) {
        findViews()
        // Reset first, because a recycled holder may still carry the loaded background from its
        // previous item.
        backgroundView?.setBackgroundResource(R.drawable.adedit_effect_editor_ic_placeholder_bg)
        setViewVisible(placeholderView, !selected)

        // The cast throws if the item view was inflated with a non-Activity context; for a
        // finishing or destroyed Activity, bind stops after the placeholder reset.
        val context = itemView.context as Activity
        if (context.isFinishing || context.isDestroyed) {
            return
        }
        if (item.filter != null) {
            Glide.with(context).asBitmap()
                .load(item.filter!!.thumbnail)
                .into(object : BitmapImageViewTarget(thumbnailView) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        super.onResourceReady(resource, transition)
                        // Runs only once the image is delivered, so a failed or pending load
                        // leaves the placeholder look in place.
                        backgroundView?.setBackgroundResource(R.drawable.adedit_effect_editor_flaot_item_bg)
                        setViewVisible(placeholderView, false)
                    }
                })
            nameView?.text = item.filter!!.englishName
            nameView?.setTextColor(
                if (highlightSelected) ContextCompat.getColor(nameView?.context!!, R.color.white) else ContextCompat.getColor(
                    nameView?.context!!,
                    R.color.color_4D4D4D
                )
            )
        } else {
            Glide.with(context)
                .load(item.previewUrl)
                .apply(
                    RequestOptions.bitmapTransform(RoundedCorners(dp(4)))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .into(object : DrawableImageViewTarget(thumbnailView) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        super.onResourceReady(resource, transition)
                        backgroundView?.setBackgroundResource(R.drawable.adedit_effect_editor_flaot_item_bg)
                        setViewVisible(placeholderView, false)
                    }
                })
            nameView?.text = item.getName()
            nameView?.setTextColor(
                if (highlightSelected) ContextCompat.getColor(nameView?.context!!, R.color.white) else ContextCompat.getColor(
                    nameView?.context!!,
                    R.color.color_4D4D4D
                )
            )
        }
        setViewVisible(selectIcon, item.isSelect)
        // The first item of the multi-explore list never shows the download state
        val downloadNeeded = (isMultiExplore && position == 0) || item.isDownloadNeeded()
        // Example: no filter, not multi-explore, isDownloadNeeded false and isStartDownload true
        // give true here, which hides the download icon and shows the loading bar and mask.
        val startDownloadVisible = item.isStartDownload && !downloadNeeded
        // Download icon and loading views only apply to items without a filter template
        setViewVisible(
            downloadIcon,
            item.filter == null && !downloadNeeded && !startDownloadVisible
        )
        // The pro badge follows isDownloadable alone, with or without a filter.
        setViewVisible(proIcon, item.isDownloadable())
        setViewVisible(loadingBar, item.filter == null && startDownloadVisible)
        setViewVisible(loadingMask, item.filter == null && startDownloadVisible)
    }

    /**
     * Only thumbnailView gates the lookup, so all nine fields are filled together on the first
     * call.
     */
    fun findViews() {
        if (thumbnailView == null) {
            backgroundView = itemView.findViewById(R.id.bg)
            placeholderView = itemView.findViewById(R.id.pb)
            thumbnailView = itemView.findViewById(R.id.iv_thumb)
            nameView = itemView.findViewById(R.id.tv_name)
            selectIcon = itemView.findViewById(R.id.fg_select)
            downloadIcon = itemView.findViewById(R.id.iv_download)
            proIcon = itemView.findViewById(R.id.iv_pro)
            loadingBar = itemView.findViewById(R.id.pb_loading)
            loadingMask = itemView.findViewById(R.id.v_loading_mask)
        }
    }
}
