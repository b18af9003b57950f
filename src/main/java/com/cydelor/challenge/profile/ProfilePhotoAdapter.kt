/*
 * Binds a list of photos into RecyclerView rows, each showing a creation time, a public or private
 * label, a status warning and an image loaded through GlideBitmapLoader. PhotoLoadCallback writes
 * the result back into the same holder. multiSelectMode controls the label and the menu, and the
 * menu only works when there is more than one photo. A click on the image or the menu first stores
 * the row in selectedPosition and then reports to OnPhotoActionListener, so a listener can read
 * selectedPosition during the call. setPhotos and setMultiSelectMode do not notify the adapter, so
 * rows already on screen change only when they are rebound.
 */
package com.cydelor.challenge.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.challenge.R
import com.cydelor.challenge.bean.PhotoList
import com.cydelor.common.utils.CollectionUtils
import com.cydelor.common.utils.DateUtils
import com.cydelor.common.utils.glide.GlideBitmapLoader

class ProfilePhotoAdapter(private val context: Context, data: List<PhotoList.Photo?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Nullable because setPhotos accepts null; onBindViewHolder then relies on getItemCount being
     * 0.
     */
    private var photos: List<PhotoList.Photo?>?
    var selectedPosition = -1
    private var multiSelectMode = false
    private var clickListener: OnPhotoActionListener? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PhotoViewHolder
        // A missing creation time is formatted as 0; a 10-digit value in seconds is first turned
        // into milliseconds.
        viewHolder.dateText.text = DateUtils.format(normalizeTimestamp(photos?.get(position)?.mCreateTime) ?: 0L, "yyyy-MM-dd HH:mm:ss")
        // Only mIsVisible == 1 counts as public; any other value, including null, shows the
        // private label.
        viewHolder.visibleText.text = context.getString(if (photos?.get(position)?.mIsVisible == 1) R.string.snap_public else R.string.snap_privaty)
        if (multiSelectMode) {
            // The menu icon shows only in multi-select mode with more than one photo; for example,
            // a list of one photo hides it. The menu click check uses the same rule.
            if (photos!!.size > 1) {
                viewHolder.menuIcon.visibility = View.VISIBLE
            } else {
                viewHolder.menuIcon.visibility = View.GONE
            }
        } else {
            viewHolder.menuIcon.visibility = View.GONE
        }
        viewHolder.visibleText.visibility = if (multiSelectMode) View.VISIBLE else View.GONE
        // Status 4 means appealing and status 2 means abusive; every other status hides the
        // warning, which also clears the warning left on a recycled row.
        if (photos?.get(position)?.mStatus == 4) {
            viewHolder.warningLayout.visibility = View.VISIBLE
            viewHolder.statusIcon.setImageResource(R.drawable.icon_photo_status_appealling)
            viewHolder.statusText.text = context.getString(R.string.snap_photo_appealling)
        } else if (photos?.get(position)?.mStatus ==2) {
            viewHolder.warningLayout.visibility = View.VISIBLE
            viewHolder.statusIcon.setImageResource(R.drawable.icon_photo_status_abusive)
            viewHolder.statusText.text = context.getString(R.string.snap_abusive_photo)
        } else {
            viewHolder.warningLayout.visibility = View.GONE
        }
        viewHolder.menuLayout.setOnClickListener {
            if (clickListener == null || !multiSelectMode || photos!!.size <= 1) {
                return@setOnClickListener
            }
            selectedPosition = position
            if (clickListener != null) {
                // Passes the current visibility flag and whether the photo has status 2.
                clickListener!!.onVisibilityChanged(photos?.get(position)!!.mIsVisible, photos?.get(position)!!.mStatus == 2)
            }
        }
        viewHolder.photoImage.setOnClickListener {
            if (clickListener == null) {
                return@setOnClickListener
            }
            selectedPosition = position
            if (clickListener != null) {
                clickListener!!.onPhotoClick(position)
            }
        }
        // Resetting to the placeholder first keeps a recycled row from showing its previous bitmap
        // while the new one loads.
        viewHolder.photoImage.setImageResource(R.drawable.sc_image_default_place_hold_432)
        // A new loader is created on every bind.
        val loader = GlideBitmapLoader.create(context)
        loader.setUrl(photos?.get(position)?.mUrl)
        loader.setCallback(PhotoLoadCallback(holder))
        loader.load()
    }

    override fun getItemCount(): Int {
        return if (CollectionUtils.isEmpty(photos)) {
            0
        } else photos!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_user_profile_photo, parent, false)
        return PhotoViewHolder(view)
    }

    /**
     * Returns the list reference held by the adapter, not a copy.
     */
    fun getData() = photos

    fun setPhotos(photos: List<PhotoList.Photo?>?) {
        this.photos = photos
    }

    fun setMultiSelectMode(multiSelectMode: Boolean) {
        this.multiSelectMode = multiSelectMode
    }

    fun setClickListener(clickListener: OnPhotoActionListener) {
        this.clickListener = clickListener
    }

    // 10位的时间戳以秒为单位，转换为毫秒
    private fun normalizeTimestamp(timestamp: Long?): Long? {
        var timestamp = timestamp
        // Only the digit count is checked: 1700000000 has 10 digits and becomes 1700000000000,
        // while 13-digit millisecond values pass through unchanged.
        if (timestamp != null && timestamp.toString().length == 10) {
            timestamp = timestamp * 1000
        }
        return timestamp
    }

    /**
     * Looks up each child view once per holder; the `!!` means every id must exist in
     * item_user_profile_photo.
     */
    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photoImage: ImageView
        val dateText: TextView
        val visibleText: TextView
        val menuIcon: ImageView
        val warningLayout: RelativeLayout
        val statusIcon: ImageView
        val statusText: TextView
        val menuLayout: LinearLayout

        init {
            photoImage = itemView.findViewById(R.id.iv_user_image)!!
            dateText = itemView.findViewById(R.id.tv_date)!!
            visibleText = itemView.findViewById(R.id.tv_visible)!!
            menuIcon = itemView.findViewById(R.id.iv_menu)!!
            warningLayout = itemView.findViewById(R.id.rl_photo_warning)!!
            statusIcon = itemView.findViewById(R.id.iv_photp_status)!!
            statusText = itemView.findViewById(R.id.tv_photo_status)!!
            menuLayout = itemView.findViewById(R.id.ll_menu)!!
        }
    }

    /**
     * Receives row clicks only while a listener has been set through setClickListener.
     */
    interface OnPhotoActionListener {
        fun onPhotoClick(position: Int)
        fun onVisibilityChanged(currentVisible: Int, isBanned: Boolean)
    }

    /**
     * photos is declared without an initializer and gets the constructor data here.
     */
    init {
        photos = data
    }
}
