/*
 * Lets a host receive dismissal, state, card change and refresh events from match cards.
 */
package com.cydelor.challenge.card;

import com.cydelor.challenge.user.UserMatchModel;

public interface MatchResultCallback {
    void onDismissed();

    void onStateChanged(int state);

    void onCardChanged(int type, UserMatchModel model);

    void onRefresh();

}
