package com.cydelor.challenge.card;

import android.content.Context;

import com.cydelor.challenge.user.UserMatchModel;

import java.util.List;

/**
 * The swipe presenter (SwipePresenterImpl) for the card pages that hear back through
 * MatchDataCallback: each SwipeView answer is passed on under the callback's name.
 */
public class MatchCardPresenterImpl implements MatchCallback {
    private final SwipePresenterImpl presenter;

    public MatchCardPresenterImpl(final MatchDataCallback view) {
        presenter = new SwipePresenterImpl(new SwipeView() {
            @Override
            public void onEvent(int event, int extra) {
                view.showRange(event, extra);
            }

            @Override
            public Context getActivityContext() {
                return view.getActivityContext();
            }

            @Override
            public void setRewindEnabled(boolean enabled) {
                view.setLoading(enabled);
            }

            @Override
            public void updateGoldCount() {
                view.onDataReady();
            }

            @Override
            public void setGenderEnabled(boolean enabled) {
                // These pages have no gender filter.
            }

            @Override
            public void onItemSelected(UserMatchModel model) {
                view.onUserAdded(model);
            }

            @Override
            public void showMatches(List<UserMatchModel> matches) {
                view.onUsersLoaded(matches);
            }

            @Override
            public void onCardAction(UserMatchModel model, int action) {
                view.onUserUpdated(model, action);
            }

            @Override
            public void showMessage(String message) {
                view.showMessage(message);
            }

            @Override
            public void onCardStateChanged(int state) {
                view.showIndex(state);
            }
        });
    }

    @Override
    public List<UserMatchModel> getMatchUsers() {
        return presenter.getMatchQueue();
    }

    /** Loads the next cards. */
    @Override
    public void onReload() {
        presenter.loadMatches();
    }

    /** Turns the paused account back on, then reloads. */
    @Override
    public void onLeftAnimOut() {
        presenter.hideProfile();
    }

    /** Loads cards. */
    @Override
    public void onRightAnimOut() {
        presenter.loadMatches();
    }

    @Override
    public void rewind(boolean withGold) {
        presenter.rewind(withGold);
    }

    /** chatType is the action (1 like, 2 dislike, 3 super like); isCouple pays for a super like. */
    @Override
    public void onMatchResult(UserMatchModel user, int chatType, boolean isCouple) {
        presenter.handleAction(user, chatType, isCouple);
    }
}
