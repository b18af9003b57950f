/*
 * Supplies a fixed list of fragments to a ViewPager, one page per list entry, in list order.
 */
package com.cydelor.challenge.snap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cydelor.challenge.base.BaseFragment;

import java.util.List;

public class CaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    public CaseFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing, but getItem has no such guard and
        // indexes the list directly.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
