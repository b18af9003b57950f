/*
 * Shows a list of CaptureBean clips as thumbnails with a duration label and keeps one row
 * selected. A tap on an unselected row moves the selection and reports it to the listener with
 * edit false. A tap on the already selected row toggles its edit icon, and showing that icon
 * reports edit true. Assigning items redraws every row, while selection changes redraw only the
 * rows involved.
 */
package com.cydelor.fx.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.bzmedia.BZMedia
import com.cydelor.fx.bean.CaptureBean
import com.cydelor.fx.databinding.ItemFxVideoListBinding
import java.util.Locale

class CaptureListAdapter : RecyclerView.Adapter<CaptureListAdapter.CaptureViewHolder>() {

    /**
     * Only assignment notifies; adding to the current list in place needs a separate notify call.
     */
    var items = mutableListOf<CaptureBean>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectedPosition = 0
        set(value) {
            // Old and new rows are notified before field changes. The rebind runs at layout, after
            // the assignment, so the old row drops its selector and the new one shows it.
            notifyItemChanged(field)
            notifyItemChanged(value)
            field = value
        }

    fun refreshSelected() {
        // Rebinding resets ivEdit to hidden, so this takes the selected row out of edit mode and
        // shows its selector again.
        notifyItemChanged(selectedPosition)
    }

    private lateinit var mListener: (index: Int, edit: Boolean) -> Unit

    fun setListener(listener: (index: Int, edit: Boolean) -> Unit) {
        mListener = listener
    }

    override fun onBindViewHolder(holder: CaptureViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaptureViewHolder {
        val itemBinding = ItemFxVideoListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CaptureViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class CaptureViewHolder(private val binding: ItemFxVideoListBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                if (selectedPosition != layoutPosition) {
                    selectedPosition = layoutPosition
                    // mListener is lateinit, so clicks before setListener only change the
                    // selection.
                    if (::mListener.isInitialized) {
                        mListener.invoke(selectedPosition, false)
                    }
                } else {
                    binding.apply {
                        if (ivEdit.visibility == View.GONE) {
                            ivSelector.visibility = View.GONE
                            ivEdit.visibility = View.VISIBLE
                            if (::mListener.isInitialized) {
                                mListener.invoke(selectedPosition, true)
                            }
                        } else {
                            ivEdit.visibility = View.GONE
                        }
                    }
                }
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            val item = items.getOrNull(position) ?: return
            Glide.with(binding.root.context)
                .load(item.clipBean.clipImg.ifEmpty { item.imgPath })
                .into(binding.ivCover)
            binding.ivEdit.visibility = View.GONE
            binding.ivSelector.visibility = if (selectedPosition == position) View.VISIBLE else View.GONE
            // Falls back to playDuration when the media query gives zero or less; a value of 2500
            // is shown as "2.5s".
            val duration = BZMedia.getMediaDuration(item.playVideoPath).let { if (it <= 0) item.playDuration else it }
            binding.tvDuration.text = String.format(Locale.US, "%.1fs", duration / 1000f)
        }
    }

}
