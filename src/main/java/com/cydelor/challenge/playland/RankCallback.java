package com.cydelor.challenge.playland;

import com.cydelor.challenge.rank.RankTypeModel;

/**
 * Answers of RankController: the charm board is the primary one, the wealth board the secondary;
 * a null board means the load failed.
 */
public interface RankCallback {
    void onPrimaryRankLoaded(RankTypeModel rankType);

    void onSecondaryRankLoaded(RankTypeModel rankType);
}
