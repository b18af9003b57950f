/*
 * Hosts ChatListFragment in the generic fragment container layout.
 */
package com.cydelor.challenge.chat;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;

/** Shows the chat list on its own screen. */
public class ChatListActivity extends BaseActivity<BaseActivityInfo> {

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_fragment_host);
    }

    @Override
    protected void initViews() {
        // The fragment is added only when the container is empty, so one restored after a
        // configuration change is not added twice.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_view, new ChatListFragment()).commit();
        }
    }

    @Override
    protected void initData() {
    }
}
