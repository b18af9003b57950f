/*
 * Binds a list of SnapSticker items to fixed-size square cells in a RecyclerView, showing each
 * item's thumbnail and its selected state. Clicks are forwarded to an optional
 * OnItemClickListener, along with the holder's current adapter position.
 */
package com.cydelor.challenge.sticker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.challenge.R
import com.cydelor.challenge.bean.SnapSticker
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener
import com.cydelor.common.utils.DisplayUtils

class StickerAdapter(private val context: Context, private val list: ArrayList<SnapSticker>) :
    RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

    var itemClickListener: OnItemClickListener? = null
    private val inflater = LayoutInflater.from(context)
    // Square items, four per row, with 28dp of total horizontal spacing
    private val itemSize =
            (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 28f)) / 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val holder = StickerViewHolder(inflater.inflate(R.layout.sc_item_crown_sticker, parent, false))
        // Every cell gets the same width and height, which overrides the sizes given in the item
        // layout.
        val p = holder.itemView.layoutParams
        p.height = itemSize
        p.width = itemSize
        holder.itemView.layoutParams = p
        return holder
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.isSelected = item.mSelect
      holder.itemView.setOnClickListener {
        // adapterPosition is read at click time, so it reflects later moves. It is NO_POSITION
        // (-1) if the holder has been removed.
        itemClickListener?.onItemClick(it, holder.adapterPosition)
      }
      holder.thumbnailView.setImageResource(item.mThumbRes)
    }

    override fun getItemCount(): Int {
        return if (list.isEmpty()) 0 else list.size
    }

    class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnailView = itemView.findViewById<ImageView>(R.id.iv_sticker_thumbnail)!!
    }
}
