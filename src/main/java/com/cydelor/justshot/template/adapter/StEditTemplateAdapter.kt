/*
 * Shows a list of template previews in which row 0 is the user's original picture and each later
 * row is a template drawn in a 16:9 or 1:1 frame. setItems inserts the original-image placeholder,
 * setOriginBitmap supplies its picture, and configureListener must be called before taps do
 * anything. Selection lives in selectedPosition: a tap or selectPosition lowers and uncovers the
 * old row and raises and covers the new one. Attached rows, found through visibleHolders, are
 * restyled directly, while detached rows are refreshed through notifyItemChanged so that bind
 * restores the same look.
 */
package com.cydelor.justshot.template.adapter

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.cydelor.advanceditor.editbase.util.NetworkUtils
import com.cydelor.advanceditor.editbase.util.ToastUtil
import com.cydelor.common.utils.ClickGuard
import com.cydelor.glide.GlideImageLoader
import com.cydelor.justshot.template.bean.TemplateItem
import com.cydelor.justshot.template.util.TemplateFileUtils
import com.cydelor.justshot.template.util.isTemplateExist
import com.cydelor.network.UrlUtils
import sweetsnap.lite.snapchat.R

class StEditTemplateAdapter : RecyclerView.Adapter<StEditTemplateAdapter.TemplateViewHolder>() {

    companion object {
        private const val TAG = "StEditTemplateAdapter"
    }

    /**
     * Set only by configureListener; until then onItemClick returns at its first check.
     */
    private lateinit var mListener: ListenerBuilder

    /**
     * Keyed by layoutPosition at attach time and emptied on detach, so findHolderAt returns null
     * for rows that are not on screen.
     */
    private val visibleHolders = SparseArray<TemplateViewHolder>()

    /**
     * Index 0 is always the placeholder inserted by setItems, so template indices are shifted by
     * one from the list the caller built.
     */
    var items: List<TemplateItem?> = mutableListOf()
        private set

    private var originBitmap: Bitmap? = null

    /**
     * Starts at 0, so the original-image row is selected until something else is chosen; setItems
     * does not reset it.
     */
    private var selectedPosition = 0
    fun getSelectedPosition(): Int = selectedPosition

    /**
     * When true, taps on unselected rows are ignored; selectPosition is not affected.
     */
    var clickDisabled = false

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Example: items [placeholder, "16:9", "1:1", null ratio] give types 2, 0, 1, 0, since any
     * ratio other than "1:1" falls to the 16:9 type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            2
        } else if (items[position]?.videoRatio == "1:1") 1 else 0
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Types 0 and 2 share the 16:9 layout and differ only in how bind fills the thumbnail; the
     * click listener is attached once per holder here, not on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        return when (viewType) {
            0 -> {
                ThumbnailViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_st_edit_page_16_9, parent, false)
                ).apply {
                    setupClickListener()
                }
            }

            1 -> {
                SquareViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_st_edit_page_1_1, parent, false)
                ).apply {
                    setupClickListener()
                }
            }

            else -> {
                OriginViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_st_edit_page_16_9, parent, false)
                ).apply {
                    setupClickListener()
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: TemplateViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Registers the holder under its current position so that selection changes can restyle it
        // without a rebind.
        visibleHolders.put(holder.layoutPosition, holder)
    }

    override fun onViewDetachedFromWindow(holder: TemplateViewHolder) {
        super.onViewDetachedFromWindow(holder)
        visibleHolders.remove(holder.layoutPosition)
    }

    fun configureListener(listener: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listener)
    }

    private fun findHolderAt(position: Int): TemplateViewHolder? {
        return visibleHolders.get(position)
    }

    /**
     * Keeps the caller's list by reference and inserts the placeholder into it, so the caller's
     * own list also gains the extra first element; every row is then rebound.
     */
    fun setItems(items: MutableList<TemplateItem?>) {
        this.items = items
        items.add(0, TemplateItem()) // Place original image at the front
        this.notifyDataSetChanged()
    }

    /**
     * Only stores the bitmap; a row 0 that is already bound keeps its old picture until it is
     * bound again.
     */
    fun setOriginBitmap(bitmap: Bitmap) {
        originBitmap = bitmap
    }

    /**
     * This selects from code: it skips the click gates and the listener, and restyles rows
     * that are attached. Other rows are marked changed so they pick up the state when rebound.
     */
    fun selectPosition(position: Int) {
        // Repeating the current position does nothing, so the raise animation is not replayed.
        if (selectedPosition != position) {
            findHolderAt(selectedPosition)?.let {
                it.setCoverVisible(false)
                it.animateSelection(false)
            } ?: notifyItemChanged(selectedPosition)
            findHolderAt(position)?.run {
                setCoverVisible(true)
                animateSelection(true)
            } ?: notifyItemChanged(position)
            // Updated last, because the lookups above need the old value to find the previous row.
            this.selectedPosition = position
        }
    }

    open inner class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * An animator given a single value starts from flContent's current translationY, so each
         * move begins wherever bind or an earlier animation left the view.
         */
        private val selectAnimator: ObjectAnimator =
            ObjectAnimator.ofFloat(
                itemView.findViewById<FrameLayout>(R.id.flContent)!!,
                "translationY",
                -1 * itemView.context.resources.getDimensionPixelOffset(R.dimen.dp_4).toFloat()
            )

        private val deselectAnimator: ObjectAnimator =
            ObjectAnimator.ofFloat(itemView.findViewById<FrameLayout>(R.id.flContent)!!, "translationY", 0f)

        /**
         * Both directions run for 200 ms and end at the same offsets that bind sets directly.
         */
        fun animateSelection(isSelect: Boolean) {
            if (isSelect) {
                selectAnimator.duration = 200
                selectAnimator.start()
            } else {
                deselectAnimator.duration = 200
                deselectAnimator.start()
            }
        }

        /**
         * Sets the end state without animating, so a recycled view shows the raise and cover that
         * match the current selectedPosition.
         */
        open fun bind(position: Int) {
            if (position == selectedPosition) {
                setCoverVisible(true)
                itemView.findViewById<FrameLayout>(R.id.flContent)!!.translationY =
                    -1 * itemView.context.resources.getDimensionPixelOffset(R.dimen.dp_4).toFloat()
            } else {
                setCoverVisible(false)
                itemView.findViewById<FrameLayout>(R.id.flContent)!!.translationY = 0f
            }
        }

        fun setCoverVisible(visible: Boolean) {
            itemView.findViewById<View>(R.id.cover)!!.visibility = if (visible) View.VISIBLE else View.GONE
        }

        fun setLoadingBgVisible(visible: Boolean) {
           itemView.findViewById<View>(R.id.loading_bg)!!.visibility = if (visible) View.VISIBLE else View.GONE
        }

        fun setLoadingVisible(visible: Boolean) {
            itemView.findViewById<ProgressBar>(R.id.loading_icon)!!.visibility = if (visible) View.VISIBLE else View.GONE
        }

        fun setOriginIconVisible(visible: Boolean) {
            itemView.findViewById<ImageView>(R.id.origin_icon)!!.visibility = if (visible) View.VISIBLE else View.GONE
        }

        fun setupClickListener() {
            // Passes the adapter and this holder so that onItemClick reads the row's position at
            // tap time rather than when the holder was created.
            itemView.setOnClickListener { v -> onItemClick(this@StEditTemplateAdapter, this, v) }
        }

        /**
         * The gates run in order: listener set, item present, row not already selected, not a fast
         * repeat tap, taps enabled, and for template rows a resolvable path plus either the file
         * on disk or a network connection. Only after all of them does the selection move and the
         * listener fire.
         */
        private fun onItemClick(
            adapter: StEditTemplateAdapter,
            holder: TemplateViewHolder,
            view: View
        ) {
            if (!adapter::mListener.isInitialized) {
                return
            }
            // getOrNull returns null when layoutPosition is -1 or past the end, and the click then
            // ends.
            val item = adapter.items.getOrNull(holder.layoutPosition)
            if (item != null &&
                adapter.selectedPosition != holder.layoutPosition
            ) {
                // Checked after the item and selection tests, so it is consulted only for taps
                // that could change the selection.
                if (ClickGuard.isFastClick()) {
                    return
                }
                if (adapter.clickDisabled) {
                    return
                }
                // Row 0 is the original image and needs no template file, so only later rows check
                // that the template is available.
                if (holder.layoutPosition > 0) {
                    if (item == null) {
                        return
                    }
                    // A null path ends the click silently, without a toast.
                    val templatePath = TemplateFileUtils.buildTemplatePath(
                        holder.itemView.context,
                        item.templateKey,
                        item.packageUrl
                    ) ?: return

                    // Example: a template already on disk can be chosen offline, while one not on
                    // disk with no network shows the error toast and leaves the selection
                    // unchanged.
                    if (
                        !isTemplateExist(templatePath) &&
                        !NetworkUtils.isNetworkAvailable(holder.itemView.context)
                    ) {
                        ToastUtil.showToast(
                            holder.itemView.context,
                            R.string.adedit_common_network_error
                        )
                        return
                    }
                }

                // A detached old row is refreshed through notifyItemChanged so that its raise and
                // cover are cleared when it is next bound.
                adapter.findHolderAt(adapter.selectedPosition)
                    ?.run {
                        setCoverVisible(false)
                        animateSelection(false)
                    }
                    ?: adapter.notifyItemChanged(adapter.selectedPosition)
                // The tapped row is normally attached, so no notifyItemChanged fallback is used
                // for it.
                adapter.findHolderAt(holder.layoutPosition)?.run {
                    setCoverVisible(true)
                    animateSelection(true)
                }
                adapter.selectedPosition = holder.layoutPosition
                // Runs after selectedPosition is updated, so getSelectedPosition inside the
                // callback already returns the new row.
                adapter.mListener.clickAction(holder.layoutPosition, item)
            }
        }

    }

    /**
     * Fills a 16:9 template row: the preview is center-cropped with dp_4 rounded corners, and the
     * loading background and spinner stay up until Glide delivers the image.
     */
    inner class ThumbnailViewHolder(itemView: View) : TemplateViewHolder(itemView) {
        override fun bind(position: Int) {
            super.bind(position)
            setOriginIconVisible(false)
            val info = items.getOrNull(position)
            info?.apply {
                // Puts the video preview URL on the row view; the image loaded below comes from
                // the separate previewUrl.
                itemView.tag = info.videoPreviewUrl
                setLoadingBgVisible(true)
                setLoadingVisible(true)
                GlideImageLoader.with(itemView.context)
                    .load(
                        UrlUtils.resolveUrl(itemView.context, info.previewUrl)
                    ).apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(itemView.context.resources.getDimensionPixelOffset(R.dimen.dp_4))
                            )
                        )
                    ).listener(object : RequestListener<Drawable?> {
                        // Failure only logs; the spinner and loading background stay visible, and
                        // returning false leaves Glide to handle the error display on the target.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean,
                        ): Boolean {
                            Log.i(TAG, "onLoadFailed ")
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any,
                            target: Target<Drawable?>,
                            dataSource: DataSource,
                            isFirstResource: Boolean,
                        ): Boolean {
                            Log.i(TAG, "onResourceReady")
                            // Returning false still lets Glide place the drawable into iv_thumb
                            // after the overlays are hidden.
                            setLoadingBgVisible(false)
                            setLoadingVisible(false)
                            return false
                        }
                    }).into(
                        itemView.findViewById<ImageView>(R.id.iv_thumb)!!
                    )
            }
        }
    }

    /**
     * Works like the 16:9 row, but crops without rounded corners.
     */
    inner class SquareViewHolder(itemView: View) : TemplateViewHolder(itemView) {
        override fun bind(position: Int) {
            super.bind(position)
            setOriginIconVisible(false)

            val info = items.getOrNull(position)
            info?.apply {
                itemView.tag = info.videoPreviewUrl
                setLoadingBgVisible(true)
                setLoadingVisible(true)
                GlideImageLoader.with(itemView.context)
                    .load(
                        UrlUtils.resolveUrl(itemView.context, info.previewUrl)
                    ).apply(
                        RequestOptions.bitmapTransform(MultiTransformation(CenterCrop()))
                    ).listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean,
                        ): Boolean {
                            Log.i(TAG, "onLoadFailed ")
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable?>,
                            dataSource: DataSource,
                            isFirstResource: Boolean,
                        ): Boolean {
                            Log.i(TAG, "onResourceReady")
                            setLoadingBgVisible(false)
                            setLoadingVisible(false)
                            return false
                        }
                    }).into(
                        itemView.findViewById<ImageView>(R.id.iv_thumb)!!
                    )
            }
        }
    }

    /**
     * Row 0 loads originBitmap instead of a URL and shows the origin icon; if no bitmap was set,
     * Glide receives a null model, reports a failure, and the spinner stays up.
     */
    inner class OriginViewHolder(itemView: View) : TemplateViewHolder(itemView) {
        override fun bind(position: Int) {
            super.bind(position)
            setOriginIconVisible(true)
            setLoadingBgVisible(true)
            setLoadingVisible(true)
            GlideImageLoader.with(itemView.context).load(originBitmap)
                .apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(itemView.context.resources.getDimensionPixelOffset(R.dimen.dp_4))
                        )
                    )
                )
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        Log.i(TAG, "onLoadFailed ")
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        Log.i(TAG, "onResourceReady")
                        setLoadingBgVisible(false)
                        setLoadingVisible(false)
                        return false
                    }
                })
                .into(itemView.findViewById<ImageView>(R.id.iv_thumb)!!)
        }
    }

    /**
     * Ids are positions, so an item's id changes whenever the list shifts.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Filled in by the lambda passed to configureListener; onClick replaces the default no-op
     * click action.
     */
    inner class ListenerBuilder {
        var clickAction: (position: Int, info: TemplateItem) -> Unit =
            { _: Int, _: TemplateItem -> }
            private set

        fun onClick(listener: (position: Int, info: TemplateItem) -> Unit) {
            clickAction = listener
        }
    }
}
