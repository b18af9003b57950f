package com.cydelor.challenge.vote;

import com.cydelor.challenge.HomePageActivity;
import com.cydelor.challenge.user.UserMatchModel;
import com.melnetor.selfie.route.Activity;

@Activity(path = "challenge/vote/homepage")
public class MatchActivity extends HomePageActivity {

    public interface CardListener {
        void onCardPageChanged(int page);

        void onPurchaseRequested(int type);

        void onRefreshRequested();

        void onPurchaseAction(int type);

        void onPurchaseAction(int type, UserMatchModel model);

        void onEmpty();
    }
}
