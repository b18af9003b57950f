/*
 * Supplies one preview page per SnapSticker to a ViewPager, showing the item's mRes image rather
 * than its thumbnail. Each page view is inflated fresh, added to the container and returned as its
 * own key. Because of this, isViewFromObject compares by identity and destroyItem simply removes
 * that view.
 */
package com.cydelor.challenge.sticker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.cydelor.challenge.R
import com.cydelor.challenge.bean.SnapSticker

class StickerPreviewPagerAdapter(
    private val context: Context,
    private val list: ArrayList<SnapSticker>
) : PagerAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return if (list.isEmpty()) 0 else list.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            inflater.inflate(R.layout.sc_layout_sticker_effect_preview, container, false)
        // This throws if the preview layout lacks iv_result_show.
        val previewIv: ImageView = view.findViewById(R.id.iv_result_show)!!
        previewIv.setImageResource(list[position].mRes)
        container.addView(view)
        return view
    }
}
