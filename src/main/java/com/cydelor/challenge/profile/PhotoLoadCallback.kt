/*
 * Once Glide finishes, puts the loaded bitmap into a ProfilePhotoAdapter row's image, or puts the
 * default placeholder there if loading fails.
 */
package com.cydelor.challenge.profile

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.challenge.R
import com.cydelor.common.utils.glide.GlideBitmapLoader

/**
 * The holder must be a ProfilePhotoAdapter.PhotoViewHolder, because both callbacks cast to it
 * without checking.
 */
class PhotoLoadCallback(private val itemHolder: RecyclerView.ViewHolder) : GlideBitmapLoader.LoadCallback {

    override fun onResourceReady(bitmap: Bitmap, url: String) {
        (itemHolder as ProfilePhotoAdapter.PhotoViewHolder).photoImage.setImageBitmap(bitmap)
    }

    override fun onLoadFailed() {
        (itemHolder as ProfilePhotoAdapter.PhotoViewHolder).photoImage.setImageResource(R.drawable.sc_image_default_place_hold_432)
    }
}
