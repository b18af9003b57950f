/*
 * Shows a list of image paths as thumbnails, one ImageView per path, loaded by Glide with a
 * placeholder drawable while each image loads. Assigning imagePaths swaps the list and redraws
 * every row.
 */
package com.cydelor.fx.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cydelor.fx.R
import com.cydelor.fx.databinding.ItemVideoImageBinding

class ImageListAdapter : RecyclerView.Adapter<ImageListAdapter.ImageViewHolder>() {

    /**
     * The 10 is only the starting capacity; the list begins empty, so getItemCount is 0 until a
     * list is assigned.
     */
    var imagePaths = ArrayList<String>(10)
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val itemBinding =
            ItemVideoImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ImageViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return imagePaths.size
    }

    inner class ImageViewHolder(private val binding: ItemVideoImageBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            // getOrNull returns early for a position beyond the list, leaving the row's previous
            // image in place.
            val item = imagePaths.getOrNull(position) ?: return
            Glide.with(binding.root.context).load(item).apply(
                RequestOptions.placeholderOf(R.drawable.ic_video_time_line_placeholder)
            ).into(binding.ivImage)
        }
    }
}
