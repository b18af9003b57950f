package com.cydelor.challenge.base;

/**
 * Click on an item of a banner or card list: its position and the kind of click.
 */
public interface BannerClickListener {
    void onItemClick(int position, int type);
}
