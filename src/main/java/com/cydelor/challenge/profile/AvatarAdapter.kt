/*
 * Shows a list of avatar image URLs as square cells, loads each one with Glide and marks one
 * chosen cell. The caller owns the selection: it stores an index with setSelectedPosition and must
 * refresh the affected rows itself, because the setter triggers no redraw. Clicks go to the
 * registered OnItemClickListener along with the holder's current adapter position.
 */
package com.cydelor.challenge.profile

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cydelor.challenge.R
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener
import com.cydelor.common.utils.DisplayUtils

class AvatarAdapter(
    private val context: Context, private val data: ArrayList<String>
) : RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: OnItemClickListener? = null
    /**
     * -1 means no cell is chosen, because it matches no bound position.
     */
    private var selectedPosition = -1
    /**
     * Four square cells share the screen width minus 72dp. For example, a 1080px screen at density
     * 3 gives (1080 - 216) / 4 = 216px per side. The size is computed once, when the adapter is
     * constructed.
     */
    private val itemSize = (DisplayUtils.getScreenWidth(context)
            - DisplayUtils.dpToPx(context, 72f)) / 4

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun getOnItemClickListener(): OnItemClickListener? {
        return listener
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun getItemCount(): Int {
        return if (data.isEmpty()) 0 else data.size
    }

    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        val url = data[position]
        val isSelected = selectedPosition == position
        holder.itemView.isSelected = isSelected
        if (isSelected) {
            holder.getChoiceImage().visibility = View.VISIBLE
        } else {
            holder.getChoiceImage().visibility = View.GONE
        }
        // The listener and the position are both read at click time, so later listener changes and
        // item moves are seen. adapterPosition can be RecyclerView.NO_POSITION if the item has
        // been removed.
        holder.itemView.setOnClickListener { view -> getOnItemClickListener()?.onItemClick(view, holder.adapterPosition) }
        // Selection and click handling are set before this early return, so they still apply when
        // the image load is skipped for a destroyed activity, which Glide refuses to load into.
        if (context is Activity && ActivityUtils.isActivityDestroyed(context)) {
            return
        }
        Glide.with(context).load(url)
                .apply(RequestOptions().placeholder(R.drawable.sc_image_default_place_hold_432).error(R.drawable.sc_image_default_place_hold_432))
                .into(holder.getAvatarImage())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        // Passing the parent with attachToRoot false gives the view layout params, which are then
        // overridden to the square cell size.
        val itemView = inflater.inflate(R.layout.sc_item_avatar_edit, parent, false)
        val holder = AvatarViewHolder(itemView)
        val layoutParams = holder.itemView.layoutParams
        layoutParams.apply {
            height = itemSize
            width = itemSize
        }
        holder.itemView.layoutParams = layoutParams
        return holder
    }

    class AvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivAvatar: ImageView
        private val ivAvatarChoice: ImageView

        fun getAvatarImage(): ImageView {
            return ivAvatar
        }

        fun getChoiceImage(): ImageView {
            return ivAvatarChoice
        }

        init {
            ivAvatar = itemView.findViewById<ImageView>(R.id.iv_avatar)!!
            ivAvatarChoice = itemView.findViewById<ImageView>(R.id.iv_avatar_choice)!!
        }
    }
}
