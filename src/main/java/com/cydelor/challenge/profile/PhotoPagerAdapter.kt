/*
 * Serves a fixed list of fragments as the pages of a FragmentPagerAdapter. A null list gives zero
 * pages, and getItem indexes the list directly.
 */
package com.cydelor.challenge.profile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cydelor.challenge.base.BaseFragment

class PhotoPagerAdapter(fm: FragmentManager, private val fragments: List<BaseFragment>?) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return fragments?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        return fragments!![position]
    }
}
