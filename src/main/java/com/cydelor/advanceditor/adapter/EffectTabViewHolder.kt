/*
 * Renders one group tab in a RecyclerView: a default entry shows only an icon, while a named group
 * shows its title, plus bold text, a visible indicator bar and a horizontal scale-in animation
 * when selected. findViews must run before bind, because every view field starts null and bind
 * reaches views only through safe calls, so a holder bound without findViews draws nothing. The
 * title colour comes from one of two colour state lists, chosen by the caller's highlight flag.
 */
package com.cydelor.advanceditor.adapter

import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.advanceditor.bean.ResDownloadGroupBean
import com.cydelor.advanceditor.photoedit.R

class EffectTabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var titleView: TextView? = null
    private var indicatorView: View? = null
    private var container: ConstraintLayout? = null
    private var iconView: ImageView? = null

    /**
     * Grows the view's width from zero to full over 250 ms, slowing toward the end.
     */
    private fun animateScaleIn(view: View) {
        val animator = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.0f, 1.0f)
        animator.duration = 250
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }

    fun bind(bean: ResDownloadGroupBean, highlightSelected: Boolean) {
        // Default and named tabs share one layout, so each branch must hide the other branch's
        // views for recycled holders.
        if (bean.isDefault) {
            container?.visibility = View.GONE
            iconView?.visibility = View.VISIBLE
            iconView?.setImageResource(if (bean.isSelect) R.drawable.adedit_effect_editor_default_select else R.drawable.adedit_effect_editor_default_nor)
        } else {
            iconView?.visibility = View.GONE
            container?.visibility = View.VISIBLE
            titleView?.setText(bean.groupName)
            titleView?.setSelected(bean.isSelect)
            if (bean.isSelect) {
                titleView?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                indicatorView?.visibility = View.VISIBLE
            } else {
                titleView?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                indicatorView?.visibility = View.GONE
            }
            // Replays on every bind of a selected tab, including rebinds triggered by
            // notifyDataSetChanged.
            if (bean.isSelect) {
                indicatorView?.let { animateScaleIn(it) }
            }
            // The state lists resolve against the selected state set above, so the colour also
            // follows isSelect.
            titleView?.setTextColor(if (highlightSelected) ContextCompat.getColorStateList(titleView?.context!!, R.color.adedit_effect_editor_filter_item_tab_selector_white) else ContextCompat.getColorStateList(titleView?.context!!, R.color.adedit_effect_editor_float_item_tab_selector))
        }
    }

    /**
     * Each lookup runs only while its field is null, so repeated calls do no extra work.
     */
    fun findViews() {
        if (titleView == null) {
            titleView = itemView.findViewById(R.id.tv)
        }
        if (indicatorView == null) {
            indicatorView = itemView.findViewById(R.id.scroller)
        }
        if (container == null) {
            container = itemView.findViewById(R.id.normal)
        }
        if (iconView == null) {
            iconView = itemView.findViewById(R.id.default_icon)
        }
    }
}
