/*
 * Supplies a view pager with four fragments in a fixed order: match, playland, chat list and menu.
 * The constructor builds all four once, and getItem hands back those same held instances instead
 * of creating new ones, so the public fields and the pages are the same objects. pauseFragments
 * and areFragmentsDetached work over that shared set.
 */
package com.cydelor.challenge.card;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.chat.ChatListFragment;
import com.cydelor.challenge.playland.PlaylandFragment;
import com.cydelor.challenge.vote.MenuFragment;
import com.cydelor.common.utils.LogUtils;

public class MatchPagerAdapter extends FragmentPagerAdapter {

    public MenuFragment menuFragment;
    public BaseMatchFragment matchFragment;
    public ChatListFragment chatListFragment;
    public PlaylandFragment playlandFragment;

    public MatchPagerAdapter(FragmentManager fm) {
        super(fm);
        createFragments();
    }

    /**
     * Clears the user-visible flag on each page that has it set; the casts hold because every
     * position below getCount maps to a BaseFragment field.
     */
    public void pauseFragments() {
        for (int i = 0; i < getCount(); i++) {
            if (((BaseFragment) getItem(i)).isUserVisible()) {
                ((BaseFragment) getItem(i)).setUserVisible(false);
            }
        }
    }

    /**
     * Calling this again after construction replaces all four fields with fresh instances, which
     * getItem then returns.
     */
    public void createFragments() {
        menuFragment = new MenuFragment();
        matchFragment = new MatchFragmentNew();
        chatListFragment = new ChatListFragment();
        playlandFragment = new PlaylandFragment();
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment basef = null;
        // Positions outside 0 to 3 fall through to null; a getCount of 4 keeps the pager inside
        // that range.
        switch (position) {
            case 0:
                basef = matchFragment;
                break;
            case 1:
                basef = playlandFragment;
                break;
            case 2:
                basef = chatListFragment;
                break;
            case 3:
                basef = menuFragment;
                break;
            default:
                break;
        }

        return basef;
    }

    @Override
    public int getCount() {
        return 4;
    }

    /**
     * True when any one of the four fragments is detached; all four fields must be set, as the
     * constructor does through createFragments.
     */
    public boolean areFragmentsDetached() {
        LogUtils.log("fragment", "isDetached");
        return this.menuFragment.isDetached() ||
                this.matchFragment.isDetached() ||
                this.chatListFragment.isDetached() || this.playlandFragment.isDetached();
    }
}
