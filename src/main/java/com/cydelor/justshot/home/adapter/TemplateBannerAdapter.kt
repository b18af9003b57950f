/*
 * Shows a template banner as a RecyclerView with a head row, the template rows and a footer row.
 * Position 0 is the head, which shows the first template's group name, and the last position is
 * the footer. Templates fill the positions in between at an offset of one. Template rows load a
 * preview image with Glide and pass the bound TemplateItem to the listener when either the row or
 * its use button is tapped. reportBannerShow logs a show event by template index and is separate
 * from binding.
 */
package com.cydelor.justshot.home.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melnetor.gallery.util.ClickThrottle
import com.cydelor.AppConfig
import com.cydelor.justshot.template.bean.TemplateItem
import com.cydelor.network.UrlUtils
import com.cydelor.onevent.OneEventLogger
import com.cydelor.shop.util.ShopConfig
import com.cydelor.util.ViewAnimUtils
import sweetsnap.lite.snapchat.R

class TemplateBannerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnTemplateClickListener {
        fun onTemplateSelected(template: TemplateItem)
    }

    private val items = mutableListOf<TemplateItem>()

    var listener: OnTemplateClickListener? = null

    override fun getItemCount(): Int {
        // The head and footer are always counted. For example, 3 templates give 5 rows: 0 is the
        // head, 1 to 3 are templates and 4 is the footer.
        return 2 + items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Since itemCount is at least 2, position 0 and the last position never collide. With no
        // templates, the rows are just head (0) and footer (1).
        return when (position) {
            0 -> TYPE_HEAD
            itemCount - 1 -> TYPE_FOOTER
            else -> TYPE_TEMPLATE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refresh() {
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<TemplateItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun getTemplateCount(): Int = items.size

    fun reportBannerShow(index: Int) {
        // index is a position in the template list, not an adapter position. Indexes outside the
        // list are ignored.
        if (items.isEmpty() || index < 0 || index >= items.size) return
        val template = items[index]
        // The logged value is "2092_" followed by resId, for example "2092_57" for resId 57.
        OneEventLogger.onEvent(
            AppConfig.getInstance().context, "home_CartoonBanner_material_show",
            "template_id", "2092_${template.resId}"
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (getItemViewType(position) == TYPE_HEAD) {
            if (items.isEmpty()) {
                holder.itemView.visibility = View.INVISIBLE
            } else {
                holder.itemView.visibility = View.VISIBLE
                (holder as HeadViewHolder).setName(items[0].groupShowName ?: return)
            }
            return
        }
        if (getItemViewType(position) == TYPE_TEMPLATE) {
            // A template's index is position - 1, so adapter position 1 binds items[0].
            if (position < 1 || position - 1 >= items.size) return
            (holder as TemplateViewHolder).bind(items[position - 1])
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The footer holder has no bind step. onBindViewHolder touches only head and template
        // rows.
        return when (viewType) {
            TYPE_HEAD -> {
                HeadViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.home_template_head_view, parent, false))
            }
            TYPE_FOOTER -> {
                FooterViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.home_template_footer_view, parent, false))
            }
            else -> {
                TemplateViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.home_template_item_view, parent, false))
            }
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes creating the holder throw if the head layout has no view with this id.
         */
        private val tv = itemView.findViewById<TextView>(R.id.tv)!!
        fun setName(name: String) {
            tv.text = ShopConfig.formatName(name)
        }
    }

    inner class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val pre = itemView.findViewById<ImageView>(R.id.iv_pre)!!
        private val use = itemView.findViewById<TextView>(R.id.tv_use)!!
        private val name = itemView.findViewById<TextView>(R.id.tv_name)!!

        /**
         * This is set only by bind. A click that comes before any bind finds null and does
         * nothing.
         */
        private var item: TemplateItem? = null

        init {
            ViewAnimUtils.applyPressAnimation(itemView, 0.5f, 1f)
            ViewAnimUtils.applyPressAnimation(use, 0.5f, 0.9f)
            // The row and its use button send the same callback, and both go through
            // ClickThrottle.
            itemView.setOnClickListener {
                if (!ClickThrottle.isAllowed()) return@setOnClickListener
                item?.let {
                    listener?.onTemplateSelected(it)
                }
            }
            use.setOnClickListener {
                if (!ClickThrottle.isAllowed()) return@setOnClickListener
                item?.let {
                    listener?.onTemplateSelected(it)
                }
            }
        }

        fun bind(template: TemplateItem) {
            this.item = template
            // Preview URLs are tried in the order v2, v1, v3. If none is usable, any earlier load
            // is cleared and the row shows the default picture.
            val url = template.v2PreviewUrl ?: template.v1PreviewUrl ?: template.v3PreviewUrl
            // The ?: chain only skips null URLs. An empty v2 URL stops the chain without trying v1
            // or v3, and the row then shows the default picture.
            if (!url.isNullOrEmpty()) {
                Glide.with(itemView.context)
                    .load(UrlUtils.resolveUrl(itemView.context, url))
                    .into(pre)
            } else {
                Glide.with(itemView.context).clear(pre)
                pre.setImageResource(R.drawable.shape_home_banner_default)
            }
            // The displayed name is resShowName passed through ShopConfig.formatName, just as the
            // head formats the group name.
            name.text = ShopConfig.formatName(template.resShowName)
        }
    }

    companion object {
        private const val TYPE_HEAD = 2
        private const val TYPE_TEMPLATE = 1
        private const val TYPE_FOOTER = 3
    }
}
