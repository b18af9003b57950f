/*
 * Declares what a match screen provides to its cards: the users to match, reloading, left and
 * right exit animations, rewinding, and reporting a match result.
 */
package com.cydelor.challenge.card;

import com.cydelor.challenge.user.UserMatchModel;

import java.util.List;

public interface MatchCallback {
    List<UserMatchModel> getMatchUsers();

    void onReload();

    void onLeftAnimOut();

    void onRightAnimOut();

    void rewind(boolean withGold);

    void onMatchResult(UserMatchModel user, int chatType, boolean isCouple);
}
