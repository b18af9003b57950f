/*
 * Shows a strip of CaptureBean thumbnails, one cell per item, with each cell sized by itemWidth
 * along the strip and its content rotated 90 degrees in landscape. View types mark the first,
 * middle and last cell, and tablets swap the layouts used for the first and last cell. Tapping an
 * unselected cell moves selectedPosition and reports (position, false) to the listener. Tapping
 * the selected cell again reports (position, true) when the item has a video path. Setting
 * landscape or items rebinds every cell.
 */
package com.cydelor.fx.adapter

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cydelor.advanceditor.editbase.view.roundedImageView.RoundedImageView
import com.cydelor.fx.R
import com.cydelor.fx.bean.CaptureBean
import com.cydelor.fx.databinding.ItemFxIndicatorBinding
import com.cydelor.fx.databinding.ItemFxIndicatorFirstBinding
import com.cydelor.fx.databinding.ItemFxIndicatorLastBinding
import com.cydelor.util.RotateTransformation
import com.cydelor.util.RtlUtils
import java.util.Locale

class FxIndicatorAdapter : RecyclerView.Adapter<FxIndicatorAdapter.BaseItemHolder>() {

    /**
     * Read once at construction; onCreateViewHolder uses it to swap the first and last layouts.
     */
    private val isTablet = RtlUtils.isTablet()

    var landscape = false
        set(value) {
            field = value
            // Every holder binds differently in landscape, so the whole list is redrawn.
            notifyDataSetChanged()
        }

    var selectedPosition = 0
        set(value) {
            if (field != value) {
                // The old and new cells are both rebound, and the check avoids notifying the same
                // cell twice. Rebinding happens on a later layout pass, so bind already sees the
                // updated field.
                notifyItemChanged(field)
            }
            notifyItemChanged(value)
            field = value
        }

    /**
     * There is no default; holders check isInitialized first, so taps before setListener are
     * ignored.
     */
    private lateinit var listener: (position: Int, click: Boolean) -> Unit

    var items = ArrayList<CaptureBean>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setListener(listener: (position: Int, click: Boolean) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    /**
     * 0 is the first item, 2 the last, 1 the rest, each plus 3 in landscape. A single item is both
     * first and last and gets 0.
     */
    override fun getItemViewType(position: Int): Int {
        val type = when {
            // The base adapter returns 0 here.
            items.isEmpty() -> super.getItemViewType(position)
            position == 0 -> 0
            position == items.size - 1 -> 2
            else -> 1
        }
        // Example: with 5 items in landscape, position 0 gives 3, position 2 gives 4 and position
        // 4 gives 5.
        return if (landscape) type + 3 else type
    }

    override fun onBindViewHolder(holder: BaseItemHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemHolder {
        // Taking the type modulo 3 maps landscape types 3, 4 and 5 back to 0, 1 and 2, so both
        // orientations share the holder classes and bind styles cells by the landscape flag.
        return when (viewType % 3) {
            0 -> {
                // On tablets the first position gets the last-item layout and holder, and the last
                // position gets the first-item layout.
                if (isTablet) {
                    val binding = ItemFxIndicatorLastBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    LastItemHolder(binding)
                } else {
                    val binding = ItemFxIndicatorFirstBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    FirstItemHolder(binding)
                }
            }

            2 -> {
                if (isTablet) {
                    val binding = ItemFxIndicatorFirstBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    FirstItemHolder(binding)
                } else {
                    val binding = ItemFxIndicatorLastBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    LastItemHolder(binding)
                }
            }

            else -> {
                val binding = ItemFxIndicatorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SingleItemHolder(binding)
            }
        }
    }

    inner class FirstItemHolder(private val binding: ItemFxIndicatorFirstBinding) : BaseItemHolder(binding) {

        /**
         * Fills the base holder's lateinit views from this binding before any bind or tap can use
         * them.
         */
        init {
            selectorView = binding.ivSelector
            clipEditContainer = binding.flClipEdit
            clipView = binding.ivClip
            durationText = binding.tvDuration
            thumbView = binding.ivThumb
        }

        override fun bind(position: Int) {
            super.bind(position)
            // In landscape the cell gets top-rounded drawables and the thumbnail rounds its first
            // two corners by dp_10; portrait keeps the layout's own backgrounds.
            if (landscape) {
                selectorView.setImageResource(R.drawable.shape_stroke_2_color_fff_tcor_8)
                clipEditContainer.setBackgroundResource(R.drawable.shape_bg_d9da6bff_tcor_10)
                binding.root.setBackgroundResource(R.drawable.shape_bg_66121212_tcor_10)
                val radius = binding.root.context.resources.getDimension(R.dimen.dp_10)
                (thumbView as RoundedImageView).setCornerRadius(radius, radius, 0f, 0f)
            }
        }
    }

    inner class LastItemHolder(private val binding: ItemFxIndicatorLastBinding) : BaseItemHolder(binding) {

        init {
            selectorView = binding.ivSelector
            clipEditContainer = binding.flClipEdit
            clipView = binding.ivClip
            durationText = binding.tvDuration
            thumbView = binding.ivThumb
        }

        override fun bind(position: Int) {
            super.bind(position)
            // This mirrors FirstItemHolder.bind, using bottom-rounded drawables and rounding the
            // last two corners.
            if (landscape) {
                selectorView.setImageResource(R.drawable.shape_stroke_2_color_fff_bcor_8)
                clipEditContainer.setBackgroundResource(R.drawable.shape_bg_d9da6bff_bcor_10)
                binding.root.setBackgroundResource(R.drawable.shape_bg_66121212_bcor_10)
                val radius = binding.root.context.resources.getDimension(R.dimen.dp_10)
                (thumbView as RoundedImageView).setCornerRadius(0f, 0f, radius, radius)
            }
        }
    }

    /**
     * Middle cells use the base bind with no extra styling.
     */
    inner class SingleItemHolder(binding: ItemFxIndicatorBinding) : BaseItemHolder(binding) {

        init {
            selectorView = binding.ivSelector
            clipEditContainer = binding.flClipEdit
            clipView = binding.ivClip
            durationText = binding.tvDuration
            thumbView = binding.ivThumb
        }
    }

    /**
     * The view fields are set in each subclass init, which runs after this class's init. The click
     * listener reads them only on a tap, so they are set by then.
     */
    open inner class BaseItemHolder(private val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
        lateinit var selectorView: ImageView
        lateinit var clipEditContainer: FrameLayout
        lateinit var durationText: TextView
        lateinit var thumbView: ImageView
        lateinit var clipView: ImageView

        init {
            binding.root.setOnClickListener {
                // Tapping a different cell selects it; the setter rebinds both cells, and the
                // selector is also shown at once.
                if (selectedPosition != layoutPosition) {
                    selectedPosition = layoutPosition
                    selectorView.visibility = View.VISIBLE
                    if (this@FxIndicatorAdapter::listener.isInitialized) {
                        listener.invoke(selectedPosition, false)
                    }
                } else {
                    // A second tap on the selected cell is reported as a click only when the item
                    // exists and has a video path.
                    val imageBean = items.getOrNull(layoutPosition)
                    if (imageBean != null && imageBean.videoPath.isNotEmpty()
                        && this@FxIndicatorAdapter::listener.isInitialized
                    ) {
                        listener.invoke(selectedPosition, true)
                    }
                }
            }
        }

        @SuppressLint("SetTextI18n")
        open fun bind(position: Int) {
            // Positions past the list leave the holder's views unchanged.
            val item = items.getOrNull(position) ?: return
            Log.d("FxIndicatorAdapter", "item width: ${item.itemWidth}")
            // The strip runs vertically in landscape, so itemWidth sets the height there and the
            // width otherwise; the other dimension keeps the layout's value.
            binding.root.layoutParams = (binding.root.layoutParams).apply {
                if (landscape) {
                    height = item.itemWidth
                } else {
                    width = item.itemWidth
                }
            }

            // The text and clip icon are turned upright within the rotated landscape strip.
            durationText.rotation = if (landscape) 90f else 0f
            clipView.rotation = if (landscape) 90f else 0f

            // use clip duration
            val duration = if (item.clipBean.duration > 0) item.clipBean.duration else item.duration.toFloat()
            // Durations are in milliseconds, and a positive clip duration takes precedence over
            // the item's own. Example: a clip duration of 0 and an item duration of 12340 gives
            // "12.3s". Locale.US fixes the decimal point.
            durationText.text = String.format(Locale.US, "%.1fs", duration / 1000f)

            if (selectedPosition == position) {
                // The selected cell shows the clip-edit overlay when it has a video and the
                // selector outline when it has none; unselected cells show neither.
                clipEditContainer.visibility = if (item.videoPath.isEmpty()) View.GONE else View.VISIBLE
                selectorView.visibility = if (item.videoPath.isEmpty()) View.VISIBLE else View.GONE
            } else {
                clipEditContainer.visibility = View.GONE
                selectorView.visibility = View.GONE
            }

            // The clip image takes precedence over imgPath, and RotateTransformation gets 90f in
            // landscape and 0f otherwise.
            if (item.imgPath.isNotEmpty()) {
                thumbView.visibility = View.VISIBLE
                Glide.with(binding.root.context)
                    .load(if (item.clipBean.clipImg.isNotEmpty()) item.clipBean.clipImg else item.imgPath)
                    .apply(
                        RequestOptions.bitmapTransform(RotateTransformation(if (landscape) 90f else 0f))
                    )
                    .into(thumbView)
            } else {
                // Hiding the thumbnail here stops a recycled cell from showing an earlier item's
                // image.
                thumbView.visibility = View.GONE
            }
        }
    }
}
