/*
 * Lets match data loading report back to its screen: loaded, changed or added users, readiness, a
 * loading indicator, messages, the activity context, and a single index or a lower and upper limit
 * to show.
 */
package com.cydelor.challenge.card;

import android.content.Context;

import com.cydelor.challenge.user.UserMatchModel;

import java.util.List;

/**
 * Callback interface for match user data and view updates.
 */

public interface MatchDataCallback {
    void onUsersLoaded(List<UserMatchModel> users);

    void onUserUpdated(UserMatchModel user, int position);

    void onUserAdded(UserMatchModel userMatchModel);

    void onDataReady();

    void setLoading(boolean show);

    void showMessage(String msg);

    Context getActivityContext();

    void showIndex(int index);

    void showRange(int lowerLimit, int upperLimit);
}
