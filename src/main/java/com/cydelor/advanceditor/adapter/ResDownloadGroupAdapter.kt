/*
 * Binds group tabs to EffectTabViewHolder using one fixed tab layout, and looks up the views once
 * in onCreateViewHolder, before any bind. Assigning groupList redraws all tabs. highlightSelected
 * is private and stays false, so tabs always use the non-white colour list.
 */
package com.cydelor.advanceditor.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.advanceditor.bean.ResDownloadGroupBean
import com.cydelor.advanceditor.photoedit.R

class ResDownloadGroupAdapter(
    dataList: List<ResDownloadGroupBean>,
    val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<EffectTabViewHolder>() {

    private var highlightSelected = false

    var groupList: List<ResDownloadGroupBean> = dataList
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = groupList.size

    override fun onBindViewHolder(holder: EffectTabViewHolder, position: Int) {
        holder.bind(groupList[position], highlightSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectTabViewHolder {
        return EffectTabViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adedit_effect_editor_float_item_tab, parent, false)
        ).also { holder ->
            holder.findViews()
            // adapterPosition can be -1 while the list is changing, and the listener receives it
            // unchecked.
            holder.itemView.setOnClickListener { clickListener.invoke(holder.adapterPosition) }
        }
    }
}
