/*
 * What the swipe presenter needs from its screen: an activity Context, display of card pages,
 * messages and selected matches, numbered events and card actions, card state codes, and rewind
 * and gender toggles.
 */
package com.cydelor.challenge.card;

import android.content.Context;

import com.cydelor.challenge.user.UserMatchModel;

import java.util.List;

public interface SwipeView {
    void onEvent(int event, int extra);

    Context getActivityContext();

    void setRewindEnabled(boolean enabled);

    void updateGoldCount();

    void setGenderEnabled(boolean enabled);

    void onItemSelected(UserMatchModel model);

    void showMatches(List<UserMatchModel> matches);

    void onCardAction(UserMatchModel model, int action);

    void showMessage(String message);

    void onCardStateChanged(int state);
}
