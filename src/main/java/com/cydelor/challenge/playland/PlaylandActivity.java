/*
 * Hosts the playland fragment in a single fragment container and acts as its card listener. Only
 * the page-change callback does anything; the purchase, refresh and empty callbacks are left
 * empty, as is initData.
 */
package com.cydelor.challenge.playland;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.vote.MatchActivity;
import com.melnetor.selfie.route.Router;

/** Shows the playland page on its own screen; its Swipe opens the swipe page. */
public class PlaylandActivity extends BaseActivity<PlaylandActivity.ActivityBundleInfo> implements MatchActivity.CardListener {

    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public int jumpAction;

        public void setJumpAction(int jumpAction) {
            this.jumpAction = jumpAction;
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_fragment_host);
    }

    @Override
    protected void initViews() {
        // A fragment restored with the activity is found by its container id and reused, so
        // recreating the activity doesn't add a second page.
        PlaylandFragment page = (PlaylandFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);
        if (page == null) {
            page = new PlaylandFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_view, page).commit();
        }
        // The found page and a new page alike get this activity as their listener and are marked
        // visible.
        page.setMatchListener(this);
        page.setUserVisible(true);
    }

    /** The playland's Swipe: the swipe page, the one the home route opens for tab 0. */
    @Override
    public void onCardPageChanged(int page) {
        // The page number is not used: every call opens the route with tabIndex 0.
        Router.getInstance().build("challenge/vote/homepage").putExtra("tabIndex", 0).exec(this);
    }

    @Override
    public void onPurchaseRequested(int type) {
    }

    @Override
    public void onRefreshRequested() {
    }

    @Override
    public void onPurchaseAction(int type) {
    }

    @Override
    public void onPurchaseAction(int type, UserMatchModel model) {
    }

    @Override
    public void onEmpty() {
    }

    @Override
    protected void initData() {
    }
}
