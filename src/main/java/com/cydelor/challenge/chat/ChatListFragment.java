/*
 * Lists the current user's chat friends in a RecyclerView built in code, taking them from
 * UserManager on creation and again on every resume. A click of type 0 opens a chat with that
 * user; any other type opens FriendListActivity with a group type.
 */
package com.cydelor.challenge.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.BannerClickListener;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.MatchUser;

import java.util.List;

public class ChatListFragment extends BaseFragment {

    private ChatUserListAdapter adapter;
    private List<MatchUser> users;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        users = UserManager.getInstance().getChatFriends();
        adapter = new ChatUserListAdapter(inflater.getContext(), users);
        adapter.setItemClickListener(new BannerClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                if (type == 0) {
                    // When adapter.hasDatingUser is set, adapter positions run one ahead of users,
                    // so position 3 reads users.get(2).
                    openChat(users.get(adapter.hasDatingUser ? position - 1 : position));
                } else {
                    FriendListActivity.ActivityBundleInfo info = new FriendListActivity.ActivityBundleInfo();
                    // Type 1 stays 1; any other non-zero type maps to 2.
                    info.groupType = type == 1 ? 1 : 2;
                    ActivityNavigator.startActivity(getActivity(), FriendListActivity.class, info);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // users is reassigned along with the adapter's list, so the click handler indexes the same
        // list the rows now show.
        users = UserManager.getInstance().getChatFriends();
        adapter.setUsers(users);
    }

    private void openChat(MatchUser user) {
        ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
        info.userName = user.userName;
        info.uid = user.uid;
        info.headImage = user.headImg;
        ActivityNavigator.startActivity(getActivity(), ChatActivity.class, info);
    }
}
