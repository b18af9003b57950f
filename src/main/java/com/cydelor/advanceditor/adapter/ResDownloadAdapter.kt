/*
 * Feeds a list of download items into ResDownloadViewHolder, inflating whatever layout resource
 * the caller passes. Assigning dataList redraws every row. A click reports the holder's current
 * adapter position, which can be -1 (NO_POSITION) while the list is changing.
 */
package com.cydelor.advanceditor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.advanceditor.photoedit.R

class ResDownloadAdapter(
    dataList: List<ResDownloadBean>,
    private val layoutRes: Int,
    val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<ResDownloadViewHolder>() {

    var dataList: List<ResDownloadBean> = dataList
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Private and never reassigned, so every row binds with selected false and starts with its
     * placeholder visible.
     */
    private var selectedState: Boolean = false

    private var highlightSelected: Boolean = true

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ResDownloadViewHolder, position: Int) {
        // Multi-explore mode is inferred only by comparing the inflated layout resource.
        holder.bind(dataList[position], selectedState, position,
            isMultiExplore = layoutRes == R.layout.adedit_effect_editor_multi_explore_item,
            highlightSelected
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResDownloadViewHolder {
        return ResDownloadViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)).also { holder ->
            holder.itemView.setOnClickListener(View.OnClickListener { clickListener.invoke(holder.adapterPosition) })
        }
    }
}
