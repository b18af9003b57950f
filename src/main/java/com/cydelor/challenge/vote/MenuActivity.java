/*
 * Hosts MenuFragment on its own screen: setLayout sets the shared fragment-host layout, then
 * initViews puts the fragment into fl_fragment_view; no data is loaded.
 */
package com.cydelor.challenge.vote;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;

/** Shows the menu page on its own screen; from tells which screen opened it. */
public class MenuActivity extends BaseActivity<MenuActivity.ActivityBundleInfo> {

    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public int from;
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_fragment_host);
    }

    @Override
    protected void initViews() {
        // A fragment manager restored after a configuration change already holds the fragment, so
        // adding only when the container is empty avoids stacking a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_view, new MenuFragment()).commit();
        }
    }

    @Override
    protected void initData() {
    }
}
