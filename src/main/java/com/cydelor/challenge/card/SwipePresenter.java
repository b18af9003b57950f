/*
 * Operations the swipe screen calls on its presenter: loading and paging match cards, acting on a
 * card, rewinding and hiding the profile.
 */
package com.cydelor.challenge.card;

import com.cydelor.challenge.user.UserMatchModel;

import java.util.List;

public interface SwipePresenter {
    void loadMatches();
    void refresh();
    void handleAction(UserMatchModel match, int action, boolean payForSuperLike);
    void addMatches(List<UserMatchModel> matches);
    void rewind(boolean withGold);
    List<UserMatchModel> getMatchQueue();
    void hideProfile();
}
