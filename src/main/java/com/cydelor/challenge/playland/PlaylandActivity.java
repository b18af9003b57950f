package com.cydelor.challenge.playland;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;

/** Shows the playland page on its own screen. */
public class PlaylandActivity extends BaseActivity<PlaylandActivity.ActivityBundleInfo> {

    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public int jumpAction;

        public void setJumpAction(int jumpAction) {
            this.jumpAction = jumpAction;
        }
    }

    @Override
    protected void setLayout2() {
        setContentView(R.layout.sc_activity_fragment_host);
    }

    @Override
    protected void initViews() {
        if (getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_view, new PlaylandFragment()).commit();
        }
    }

    @Override
    protected void initData() {
    }
}
