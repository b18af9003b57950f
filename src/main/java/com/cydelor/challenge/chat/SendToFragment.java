/*
 * Lists the friends returned by UserManager.getFriendsExcludingSystem and opens a chat with the
 * tapped one, passing along an image path set earlier through setSendImagePath. onCreateView
 * inflates the layout and runs initView, which wires the adapter, the close button and the empty
 * state. updateEmptyState swaps the list for a no-data view whose buttons open a request screen.
 * openChat starts ChatActivity for a result, passing the friend's name, uid, head image and the
 * image path.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.base.IndexChangeListener;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SendToFragment extends BaseFragment {


    View rootView;
    RecyclerView recyclerView;
    FriendSimpleAdapter adapter;
    TextView tvGoToSwipe;
    LinearLayout layoutGoToDiscover;
    List<MatchUser> matchUsers = new ArrayList<>();
    String sendImagePath;
    private View noDataView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is stored as the activity that the close button and the empty-state buttons
        // use; the cast requires a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_send_to, container, false);
        initView();
        return rootView;
    }

    /**
     * The path is read only when a friend is tapped, so it can be set any time before that; its
     * value is passed on unchanged.
     */
    public void setSendImagePath(String path) {
        this.sendImagePath = path;
    }

    private void initView() {
        recyclerView = rootView.findViewById(R.id.rcv_friend_list_send_to);
        noDataView = rootView.findViewById(R.id.rl_background_no_data);
        // The adapter starts with friends excluding system ones, then is refreshed with the same
        // list below. Clicks and the empty check read matchUsers, which by then holds
        // the second list.
        matchUsers = UserManager.getInstance().getFriendsExcludingSystem();
        adapter = new FriendSimpleAdapter(rootView.getContext(), matchUsers);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new IndexChangeListener() {
            @Override
            public void onIndexChanged(int position, int element) {
                // The position is checked against matchUsers, the same list the adapter now holds,
                // so a stale index is ignored.
                if (position >= 0 && position < matchUsers.size()) {
                    openChat(matchUsers.get(position));
                }
            }
        });
        matchUsers = UserManager.getInstance().getFriendsExcludingSystem();
        if (adapter != null) {
            adapter.setUsers(matchUsers);
        }
        rootView.findViewById(R.id.iv_close_in_send_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // The empty state is checked once here and is not updated if the friend list changes
        // later.
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (CollectionUtils.isEmpty(matchUsers)) {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            // The empty-state buttons are looked up and wired only when the list is empty.
            tvGoToSwipe = rootView.findViewById(R.id.tv_go_to_swipe);
            tvGoToSwipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both empty-state buttons open the same request screen with the same
                    // arguments.
                    ChallengeNavigator.openPlaylandRequest(activity, 3, 2);
                }
            });

            layoutGoToDiscover = rootView.findViewById(R.id.tv_go_to_discover);
            layoutGoToDiscover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChallengeNavigator.openPlaylandRequest(activity, 3, 2);
                }
            });

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    private void openChat(MatchUser user) {
        ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
        info.userName = user.userName;
        info.uid = user.uid;
        info.headImage = user.getHeadImageUrl();
        info.sendImagePath = sendImagePath;
        // 4105 is the request code passed along for the result.
        ActivityNavigator.startActivityForResultFromFragment(this, ChatActivity.class,
                info, 4105);
    }
}
