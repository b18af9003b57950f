/*
 * Routed home screen that keeps all of HomePageActivity's behaviour and only changes which page
 * opens, taken from the intent's tabIndex; it also declares the callback interface used for card
 * page events.
 */
package com.cydelor.challenge.vote;

import com.cydelor.challenge.HomePageActivity;
import com.cydelor.challenge.user.UserMatchModel;
import com.melnetor.selfie.route.Activity;

@Activity(path = "challenge/vote/homepage")
public class MatchActivity extends HomePageActivity {

    /** The route's callers pick the page by tabIndex, in MatchPagerAdapter's order: match, playland, chat list, menu. */
    @Override
    protected boolean checkArguments() {
        super.checkArguments();
        if (getIntent().hasExtra("tabIndex")) {
            // The table maps tabIndex to a page number: 0 opens page 4, 1 to 3 open the page of
            // the same number, so tabIndex must lie in 0..3.
            activityInfo.openPage = new int[]{4, 1, 2, 3}[getIntent().getIntExtra("tabIndex", 1)];
        }
        return true;
    }

    public interface CardListener {
        void onCardPageChanged(int page);

        void onPurchaseRequested(int type);

        void onRefreshRequested();

        void onPurchaseAction(int type);

        void onPurchaseAction(int type, UserMatchModel model);

        void onEmpty();
    }
}
