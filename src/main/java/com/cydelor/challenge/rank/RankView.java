/*
 * Presenter callbacks: loading is shown, then hidden, then one result is passed, and null means
 * failure.
 */
package com.cydelor.challenge.rank;

public interface RankView {

    void showLoading();

    void hideLoading();

    /**
     * 周、日榜单
     */
    void onRankDataLoaded(RankTypeModel model);

    /**
     * 明星榜单
     */
    void onStarRankLoaded(RankTypeModel model);
}
