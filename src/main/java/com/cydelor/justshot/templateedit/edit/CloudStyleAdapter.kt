/*
 * Shows a list of CloudBean styles as cards, loading each preview image with Glide and showing a
 * localized label looked up from the bean's short style. Selection is tracked by position.
 * selectItem animates the old card back to its resting state and raises the new one, using holders
 * cached by position in onBindViewHolder. Binding applies the same end states directly, so rebound
 * views match the selection without animating. setItems swaps the list, clears that cache and
 * marks the selection as not applied, so the next selectItem runs even for an unchanged index.
 */
package com.cydelor.justshot.templateedit.edit

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.AppConfig
import com.cydelor.common.utils.LogUtil
import com.cydelor.justshot.templateedit.bean.CloudBean
import sweetsnap.lite.snapchat.R
import java.util.Locale

/**
 * Subclasses must supply logTag and may override bindLabel or replace styleMap to change how
 * labels are chosen.
 */
abstract class CloudStyleAdapter(
    folder: String = ""
) : RecyclerView.Adapter<CloudStyleAdapter.ItemViewHolder>() {
    abstract val logTag: String

    private val assetPrefix = "asset:///$folder/"

    val items: List<CloudBean> get() = cloudBeans

    @JvmField
    var useAssetUrl: Boolean = false

    @JvmField
    var clickDisabled: Boolean = false

    @JvmField
    var listener: OnItemClickListener? = null

    /**
     * Starts at 0, so the first card binds as selected before any selectItem call. After setItems
     * it may point past the new list, and then getSelectedBean returns null.
     */
    private var selectedPosition = 0

    /**
     * Set to false by setItems so that selectItem re-applies the selection even when the index has
     * not changed.
     */
    private var selectionApplied = true

    /**
     * Keys are lowercase because bindLabel lowercases shortStyle before the lookup, so "Youth"
     * matches "youth".
     */
    protected var styleMap: Map<String, Int> = mapOf(
        "child" to R.string.str_age_child,
        "youth" to R.string.str_age_youth,
        "midlife" to R.string.str_age_midlife,
        "old1" to R.string.str_age_old1,
        "old2" to R.string.str_age_old2
    )

    /**
     * Maps an adapter position to the holder last bound there, which lets selectItem reach
     * on-screen views. A position with no entry makes setSelectedState return without animating.
     */
    private val cloudHolder: HashMap<Int, ItemViewHolder> = HashMap()
    private var cloudBeans: List<CloudBean> = emptyList()

    fun interface OnItemClickListener {
        fun onItemClick(position: Int, stBean: CloudBean)
    }

    /**
     * Selecting animates, over 300 ms, the root top margin from dp_13 to dp_3 and the name bottom
     * margin from dp_8 to dp_0. It also fades the name out and the selection background in.
     * Deselecting runs the same steps in reverse.
     */
    private fun setSelectedState(selected: Boolean, holder: ItemViewHolder?) {
        if (holder == null) {
            return
        }
        // The flag is set before the animations start, so isSelected reports the target state at
        // once.
        holder.setSelected(selected)
        val root = holder.root
        val startValue: Int
        val endValue: Int
        if (selected) {
            startValue = root.context.resources.getDimensionPixelOffset(R.dimen.dp_13)
            endValue = root.context.resources.getDimensionPixelOffset(R.dimen.dp_3)
        } else {
            startValue = root.context.resources.getDimensionPixelOffset(R.dimen.dp_3)
            endValue = root.context.resources.getDimensionPixelOffset(R.dimen.dp_13)
        }
        ValueAnimator.ofInt(startValue, endValue).apply {
            duration = 300
            addUpdateListener {
                updateTopMargin(root, it)
            }
        }.start()
        val name = holder.name
        val nameStartValue: Int
        val nameEndValue: Int
        if (selected) {
            nameStartValue = name.context.resources.getDimensionPixelOffset(R.dimen.dp_8)
            nameEndValue = name.context.resources.getDimensionPixelOffset(R.dimen.dp_0)
        } else {
            nameStartValue = name.context.resources.getDimensionPixelOffset(R.dimen.dp_0)
            nameEndValue = name.context.resources.getDimensionPixelOffset(R.dimen.dp_8)
        }
        ValueAnimator.ofInt(nameStartValue, nameEndValue).apply {
            duration = 300
            addUpdateListener {
                updateBottomMargin(name, it)
            }
        }.start()
        name.animate().alpha(if (selected) 0f else 1f).setDuration(300).start()
        holder.selectBackground.animate().setDuration(300).alpha(if (selected) 1f else 0f).start()
    }

    private fun updateTopMargin(rootView: RelativeLayout, animator: ValueAnimator) {
        val animatedValue = animator.animatedValue
        val lp = rootView.layoutParams
        // Only ConstraintLayout params get the margin. Reassigning layoutParams on each frame is
        // what makes the view lay out again with the new value.
        if (lp is ConstraintLayout.LayoutParams) lp.topMargin = animatedValue as Int
        rootView.layoutParams = lp
    }

    private fun updateBottomMargin(textView: TextView, animator: ValueAnimator) {
        val animatedValue = animator.animatedValue
        val lp = textView.layoutParams
        if (lp is ConstraintLayout.LayoutParams) lp.bottomMargin = animatedValue as Int
        textView.layoutParams = lp
    }

    private fun handleItemClick(position: Int, stBean: CloudBean, itemView: View) {
        if (clickDisabled) {
            return
        }
        listener?.onItemClick(position, stBean)
    }

    private fun toAssetUrl(url: String): String = assetPrefix + url

    override fun getItemCount(): Int {
        return cloudBeans.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Recorded so a later selectItem can animate this card without waiting for a rebind.
        cloudHolder[position] = holder
        val stBean = cloudBeans[position]
        LogUtil.log(logTag, "Icon url ${stBean.previewUrl}")
        Glide.with(holder.root.context)
            .load(if (useAssetUrl) toAssetUrl(stBean.previewUrl) else stBean.previewUrl)
            .into(holder.icon)
        bindLabel(holder, stBean)
        val lp = holder.root.layoutParams

        // Avoid animation effect when rebinding ViewHolder.
        if (selectedPosition == position) {
            // These are the same end values that setSelectedState animates towards, applied
            // immediately.
            holder.selectBackground.alpha = 1f
            holder.name.alpha = 0f
            if (lp is ConstraintLayout.LayoutParams) {
                lp.topMargin =
                    holder.root.context.resources.getDimensionPixelOffset(R.dimen.dp_3)
            }
            if (holder.name.layoutParams is ConstraintLayout.LayoutParams) {
                (holder.name.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                    holder.root.context.resources.getDimensionPixelOffset(R.dimen.dp_0)
            }
            holder.setSelected(true)
        } else {
            holder.selectBackground.alpha = 0f
            if (lp is ConstraintLayout.LayoutParams) {
                lp.topMargin =
                    holder.root.context.resources.getDimensionPixelOffset(R.dimen.dp_13)
            }
            holder.name.alpha = 1f
            if (holder.name.layoutParams is ConstraintLayout.LayoutParams) {
                (holder.name.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                    holder.root.context.resources.getDimensionPixelOffset(R.dimen.dp_8)
            }
            holder.setSelected(false)
        }
        // The lambda captures this bind's position and bean, and binding again replaces it.
        holder.itemView.setOnClickListener { v ->
            handleItemClick(position, stBean, v)
        }
        val proBadge = holder.proBadge
        var badgeVisibility = View.VISIBLE
        // The badge shows only to non-VIP users on items that are not free. Ad-locked items get
        // the ad icon; all other locked items get the pro icon.
        if (!AppConfig.getInstance().isVip() && !stBean.isFree) {
            if (stBean.isAdLock()) {
                holder.proBadge.setImageResource(R.drawable.template_ic_ad)
            } else {
                holder.proBadge.setImageResource(R.drawable.template_ic_pro)
            }
        } else {
            badgeVisibility = View.GONE
        }
        proBadge.visibility = badgeVisibility
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.age_edit_item, parent, false)
        return ItemViewHolder(view)
    }

    fun setItems(detectBeans: List<CloudBean>) {
        // This is an identity check, not equality, so a new list with identical contents still
        // resets the selection state and the holder cache.
        if (cloudBeans === detectBeans) {
            LogUtil.log(logTag, "Same data source!")
            return
        }
        selectionApplied = false
        cloudHolder.clear()
        cloudBeans = detectBeans
        notifyDataSetChanged()
    }

    fun getSelectedPosition() = selectedPosition

    /**
     * Returns null when the list is empty or selectedPosition is outside it.
     */
    fun getSelectedBean(): CloudBean? {
        return cloudBeans.getOrNull(selectedPosition)
    }

    fun selectItem(position: Int) {
        // For example, after setItems, selectItem(0) with selectedPosition already 0 still runs
        // because selectionApplied is false.
        if (selectedPosition == position && selectionApplied) {
            return
        }
        selectionApplied = true
        val lastSelectPosition = selectedPosition
        selectedPosition = position

        // The old card is only animated down if its holder is cached and still marked selected, so
        // a card that is already down does not animate again.
        if (lastSelectPosition >= 0 && cloudHolder[lastSelectPosition] != null) {
            if (cloudHolder[lastSelectPosition]?.isSelected() == true) {
                setSelectedState(selected = false, holder = cloudHolder[lastSelectPosition])
            }
        }
        // A negative position leaves no card raised.
        if (selectedPosition >= 0) {
            setSelectedState(selected = true, holder = cloudHolder[selectedPosition])
        }
    }

    /**
     * When the lowercased key is not in styleMap, the TextView keeps whatever text it already had.
     */
    protected open fun bindLabel(holder: ItemViewHolder, stBean: CloudBean) {
        val key = stBean.shortStyle.lowercase(Locale.getDefault())
        val targetText = styleMap[key]
        if (targetText != null) {
            holder.name.text = holder.itemView.context.getString(targetText)
        }
    }

    /**
     * Views are looked up once per inflated item.
     */
    open class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_icon)!!
        val name: TextView = itemView.findViewById(R.id.tv_name)!!
        val root: RelativeLayout = itemView.findViewById(R.id.root_view)!!
        val selectBackground: ImageView =
            itemView.findViewById(R.id.iv_select_background)!!
        val proBadge: ImageView = itemView.findViewById(R.id.iv_pro)!!

        // Whether the item is currently shown in its selected (animated) state
        private var selected = false
        fun isSelected(): Boolean {
            return selected
        }
        fun setSelected(selected: Boolean) {
            this.selected = selected
        }
    }
}
