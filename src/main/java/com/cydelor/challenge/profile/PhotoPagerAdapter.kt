package com.cydelor.challenge.profile

import androidx.fragment.app.Fragment
import androidx.fragment.app.g
import androidx.fragment.app.j
import com.cydelor.challenge.base.BaseFragment

class PhotoPagerAdapter(fm: g, private val fragments: List<BaseFragment>?) : j(fm) {

    override fun a(): Int {
        // A null fragment list counts as no pages.
        return fragments?.size ?: 0
    }

    override fun c(position: Int): Fragment {
        // Needs a non-null list and a position inside it.
        return fragments!![position]
    }
}
