/*
 * Shows home feature tiles in a RecyclerView, one row per HomeFeatureBean. Binding writes the
 * bean's text into two TextViews and, depending on hasBackground, shows either the background with
 * the first text or the second text alone. A click sends the bean's clickType, stored in the row's
 * tag during bind, to the listener. updateSelection sets the flag on every bean and rebinds all
 * rows.
 */
package com.cydelor.justshot.home.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.gallery.util.ClickThrottle
import com.cydelor.justshot.home.bean.HomeFeatureBean
import com.cydelor.util.ViewAnimUtils
import sweetsnap.lite.snapchat.R

class HomeFeatureAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * The adapter keeps references to the caller's bean objects, so updateSelection also changes
     * those beans for the caller.
     */
    private val items = mutableListOf<HomeFeatureBean>()

    var listener: OnItemClickListener? = null

    @SuppressLint("NotifyDataSetChanged")
    fun updateSelection(selectFirst: Boolean) {
        for (item in items) {
            // The same value goes to every item. With true, all rows show the background style.
            item.hasBackground = selectFirst
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<HomeFeatureBean>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return HomeFeatureViewHolder(layoutInflater.inflate(R.layout.home_feature_item_view, parent, false))
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // getItemViewType always returns TYPE_HOME_FEATURE, so the else branch is never reached.
        when (getItemViewType(position)) {
            TYPE_HOME_FEATURE -> {
                // Positions outside the list return without binding, so the row keeps whatever it
                // showed before.
                if (position < 0 || position >= items.size) {
                    return
                }
                (holder as HomeFeatureViewHolder).bind(items[position])
            }
            else -> {}
        }
    }

    override fun getItemViewType(position: Int): Int {
        return TYPE_HOME_FEATURE
    }

    inner class HomeFeatureViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * The views are nullable, so a layout without one of these ids skips those updates through
         * ?. instead of failing.
         */
        private val icon: ImageView? = itemView.findViewById(com.facebook.R.id.icon)
        private val bg: ImageView? = itemView.findViewById(R.id.background)
        private val tv1: TextView? = itemView.findViewById(R.id.tv_1)
        private val tv2: TextView? = itemView.findViewById(R.id.tv_2)

        init {
            itemView.setOnClickListener {
                if (!ClickThrottle.isAllowed()) return@setOnClickListener
                // The listener gets bean.clickType, read from the tag written in bind, not the
                // adapter position. The tag must hold an Int by the time the row is clicked.
                listener?.onItemClick(itemView.tag as Int)
            }
            ViewAnimUtils.applyPressAnimation(itemView, 0.5f, 0.9f)
        }

        fun bind(bean: HomeFeatureBean) {
            icon?.setImageResource(bean.resId)
            tv1?.text = bean.tv
            tv2?.text = bean.tv
            itemView.tag = bean.clickType
            // Toggling with INVISIBLE instead of GONE keeps each view's space, so switching styles
            // does not change the row's layout size.
            if (bean.hasBackground) {
                bg?.visibility = View.VISIBLE
                tv1?.visibility = View.VISIBLE
                tv2?.visibility = View.INVISIBLE
            } else {
                bg?.visibility = View.INVISIBLE
                tv1?.visibility = View.INVISIBLE
                tv2?.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        private const val TYPE_HOME_FEATURE = 1
    }
}
