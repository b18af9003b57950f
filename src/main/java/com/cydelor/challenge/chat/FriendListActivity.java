/*
 * Shows one group of chat contacts in a load-more list and keeps that list in step with
 * UserManager and the server. The bundle's groupType picks the source: type 2 pages in from the
 * server through loadFriendGroup, type 1 reads strangers and adds a single-choice tag filter, and
 * any other type reads the friend list. matchUsers holds the loaded users, and buildDisplayList
 * refills displayUsers, the list the adapter was built on, by filtering and sorting them. A row
 * click opens a chat or sends a like, a long press opens a menu to pin or unmatch, and the chat
 * screen's result is applied back to both lists in onActivityResult.
 */
package com.cydelor.challenge.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.base.IndexChangeListener;
import com.cydelor.challenge.base.PageScrollListener;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.push.callback.MessageHelper;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.server.model.FriendListResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.RequestParams;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.vote.DatingActionResponse;
import com.cydelor.challenge.widget.FlowTagLayout;
import com.cydelor.challenge.widget.recyclerview.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own load-more listener. Only onLoadMore does any work, because initViews turns
 * pull-to-refresh off and onRefresh has no body.
 */
public class FriendListActivity extends BaseActivity<FriendListActivity.ActivityBundleInfo>
    implements PullLoadMoreRecyclerView.PullLoadMoreListener {
    private ImageView rightIcon;
    private TextView titleCenter;
    TagFilterAdapter filterAdapter;
    /**
     * filterAdapter, filterItems and filterLayout are only set up by setupFilter for group 1. For
     * other groups filterItems stays null, which is why enableFilterByType checks for null.
     */
    List<FriendFilterItem> filterItems;
    FlowTagLayout filterLayout;
    LinearLayout filterContainer;
    private ImageView backIcon;
    private LinearLayout emptyLayout;
    private TextView emptyTipsText;
    /**
     * A new PopupWindow is built on each long press, and the menu's click handlers dismiss
     * whichever one is current.
     */
    private PopupWindow popupWindow;
    /**
     * Created in initViews and shown at the start of each group-2 request. It is dismissed in the
     * request's onAfter and again in onDestroy.
     */
    private Dialog loadingDialog;
    /**
     * Built in initViews on the displayUsers list. setUsers is later passed the result of
     * buildDisplayList, which is usually that same list.
     */
    public FriendListAdapter adapter;
    /**
     * Holds every loaded user in the current group. initViews, setupWindow and onActivityResult
     * may swap in a list from UserManager, and group 2 adds server pages to it.
     */
    List<MatchUser> matchUsers = new ArrayList<>();
    /**
     * Holds the filtered and sorted view of matchUsers that the rows show. buildDisplayList clears
     * and refills it in place, so row positions refer to this list and not to matchUsers.
     */
    List<MatchUser> displayUsers = new ArrayList<>();
    private PullLoadMoreRecyclerView pullRecyclerView;
    private RecyclerView recyclerView;
    /**
     * Paging cursor sent with each group-2 request. It starts at 0 and takes the timeStamp of
     * every non-empty reply.
     */
    private long lastTimeStamp;

    /**
     * Starts at 1 so the first load-more for group 2 can request a page. Later it holds the flag
     * from the last page accepted in the else branch, or 0 after an empty page; onLoadMore pages
     * again only while it is 1.
     */
    private int pageFlag = 1;

    /**
     * Launch arguments, also read and changed while the screen runs. setupFilter writes the chosen
     * tag into friendType.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        /**
         * -1 means no filter: buildDisplayList only skips users whose type differs when this is
         * not -1, and getFilterEventName reports it as "all".
         */
        public int friendType = -1;
        /**
         * 2 selects server paging, 1 selects strangers with the filter, and any other value
         * selects the friend list. Most branches in this class test this value.
         */
        public int groupType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here as well, because onAfter skips dismissing once the activity is finishing,
        // and a request may still be in flight.
        DialogHelper.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_user_list);
    }

    @Override
    protected boolean checkArguments() {
        // Rejects a launch with no bundle info before any code that reads groupType can run.
        if (activityInfo == null) {
            return false;
        }
        return super.checkArguments();
    }

    /**
     * Has no body, so the initData calls made after pin, like and failure handling trigger no
     * reload.
     */
    @Override
    protected void initData() {
    }

    /**
     * Requests one page of group 2. The callback appends the page to matchUsers, rebuilds the
     * rows, and sets pageFlag, which onLoadMore checks before asking again.
     */
    private synchronized void loadFriendGroup() {
        // When the network check returns true, the request is dropped before the dialog is shown,
        // so no onAfter is needed to hide it.
        if (ChatUtils.checkNetworkAndToast(this)) {
            return;
        }
        loadingDialog.show();
        String signedUrl = UserManager.signUrl(
            String.format(Locale.ENGLISH, "/friends/%s/group", UserManager.getInstance().getCurrentUser().uid)
        );
        // The current user's uid is sent both as the path id and as a separate argument, together
        // with the signed path. lastTimeStamp is the cursor, and the other numeric arguments are
        // fixed.
        ApiFactory.createApiService().getFriendGroup(UserManager.getInstance().getCurrentUser().uid,
            0, 2, lastTimeStamp,
            UserManager.getInstance().getCurrentUser().uid, signedUrl)
            .enqueue(new ApiCallback<BaseResponseModel<FriendListResult>>() {
                @Override
                protected void onAfter() {
                    super.onAfter();
                    // Once the activity is finishing the dialog is left alone; onDestroy dismisses
                    // it there.
                    if (isFinishing()) {
                        return;
                    }
                    DialogHelper.dismissDialog(loadingDialog);
                }

                @Override
                protected void onFail(int code, String msg) {
                    // Only the spinner stops. The cursor and pageFlag stay as they were, so the
                    // next load-more repeats the same request.
                    pullRecyclerView.setPullLoadMoreCompleted();
                }

                @Override
                protected void onOtherCode(BaseResponseModel<FriendListResult> rel) {
                    pullRecyclerView.setPullLoadMoreCompleted();
                }

                @Override
                protected void onSuccess(BaseResponseModel<FriendListResult> rel) {
                    // An empty page ends paging and the load-more spinner without changing
                    // lastTimeStamp.
                    if (CollectionUtils.isEmpty(rel.data.friendsList)) {
                        pageFlag = 0;
                        pullRecyclerView.setPullLoadMoreCompleted();
                        return;
                    }

                    // If the reply's timestamp is older than the stored cursor and flag is 1, the
                    // page is appended and the next request is sent at once. The cursor moves to
                    // the page's timestamp, so the next request fetches the following page.
                    if (lastTimeStamp > rel.data.timeStamp && rel.data.flag == 1) {
                        lastTimeStamp = rel.data.timeStamp;
                        matchUsers.addAll(UserManager.getInstance().toMatchUsers(rel.data.friendsList));
                        buildDisplayList();
                        // The change notification is posted to the list view's queue here, while
                        // the else branch below calls it directly.
                        pullRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        updateEmptyState();
                        pullRecyclerView.setPullLoadMoreCompleted();
                        // Requests chain: with the cursor at 900, a reply stamped 800 with flag 1
                        // is appended, and the next request is sent with 800. The chain stops at
                        // an empty page, a flag other than 1, or a stamp that is not older than
                        // the cursor.
                        loadFriendGroup();
                    } else {
                        // The first reply always lands here because the cursor starts at 0. For
                        // example, stamp 900 with flag 1 gives cursor 900 and pageFlag 1, so the
                        // next load-more fetches again.
                        lastTimeStamp = rel.data.timeStamp;
                        pageFlag = rel.data.flag;
                        matchUsers.addAll(
                            UserManager.getInstance().toMatchUsers(rel.data.friendsList)
                        );
                        buildDisplayList();
                        adapter.notifyDataSetChanged();
                        updateEmptyState();
                        pullRecyclerView.setPullLoadMoreCompleted();
                    }
                }
            });
    }

    @Override
    protected void initViews() {
        // The loading dialog can be cancelled by the user, but the request keeps running.
        loadingDialog = DialogHelper.createCustomDialog(this);
        loadingDialog.setCancelable(true);
        // Adds status-bar padding to the title bar only on Marshmallow or later.
        if (isMarshmallowOrLater()) {
            applyStatusBarPadding(findViewById(R.id.ll_title_bar));
        }

        titleCenter = findViewById(R.id.tv_title_bar_center);
        filterLayout = findViewById(R.id.ftl_filter_layout);
        filterContainer = findViewById(R.id.ll_filter_layout);
        emptyTipsText = findViewById(R.id.tv_empty_tips);
        backIcon = findViewById(R.id.iv_title_bar_left);
        rightIcon = findViewById(R.id.iv_title_bar_right);
        emptyLayout = findViewById(R.id.ll_empty);
        pullRecyclerView = findViewById(R.id.rcv_friend_list);
        recyclerView = pullRecyclerView.getRecyclerView();
        // Load-more (push) is on and pull-to-refresh is off, so the only paging entry is
        // onLoadMore.
        pullRecyclerView.setRefreshing(true);
        pullRecyclerView.setPushRefreshEnable(true);
        pullRecyclerView.setPullRefreshEnable(false);
        pullRecyclerView.setLinearLayout();
        pullRecyclerView.setOnPullLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams("chat_list_stranger_click", "click", "filter");
                toggleFilter();
            }
        });
        if (activityInfo.groupType == 2) {
            // The request starts before the adapter exists below. Its reply is handled in the
            // callback, which uses adapter.
            loadFriendGroup();
            rightIcon.setImageResource(R.drawable.sc_selector_title_bar_icon_more);
            titleCenter.setText(R.string.sc_text_chat_list_sleepers);
            emptyTipsText.setText(R.string.sc_text_chat_list_sleepers_no_one);
        } else if (activityInfo.groupType == 1) {
            // Starts an asynchronous reload of the stranger group. Meanwhile the next line shows
            // the cached stranger list, and the callback replaces matchUsers when the reload
            // finishes.
            setupWindow();
            matchUsers = UserManager.getInstance().getStrangerList();
            rightIcon.setImageResource(R.drawable.sc_selector_filter_icon);
            rightIcon.setContentDescription(getString(R.string.sc_button_title_bar_filter));
            titleCenter.setText(R.string.sc_text_chat_list_strangers);
            // Runs before buildDisplayList, so filterItems exists when enableFilterByType enables
            // the tags for the friend types that are present.
            setupFilter();
            emptyTipsText.setText(R.string.sc_text_chat_list_strangers_no_one);
        } else {
            matchUsers = UserManager.getInstance().getFriendList();
        }
        // Fills displayUsers before it is handed to the adapter constructor.
        buildDisplayList();
        adapter = new FriendListAdapter(this, displayUsers);
        pullRecyclerView.setAdapter(adapter);
        // Sets row change animations to 1000 ms, which affects the notifyItemChanged calls after a
        // chat result and after the menu closes.
        pullRecyclerView.getRecyclerView().getItemAnimator().setChangeDuration(1000L);
        adapter.setOnItemClickListener(new IndexChangeListener() {
            @Override
            public void onIndexChanged(int index, int clickType) {
                ChallengeLauncher.trackEventWithParams("chat_list_stranger_click", "click", "list_item");
                // The index comes from the adapter and is checked against displayUsers, which may
                // have shrunk since the row was bound.
                if (index >= displayUsers.size()) {
                    return;
                }
                MatchUser user = displayUsers.get(index);
                if (user == null) {
                    return;
                }
                // clickType 1 sends a like; any other click type opens the chat.
                if (clickType == 1) {
                    ChallengeLauncher.trackEventWithParams("chat_list_stranger_click", "click", "like");
                    sendLike(user);
                    return;
                }
                openChat(user);
            }
        });

        // The long-press callback passes the row position and the touch x and y, which are used to
        // place the popup menu.
        adapter.setOnItemLongClickListener(new PageScrollListener() {
            @Override
            public void onPageScrolled(int position, float x, float y) {
                showItemMenu(position, (int) x, (int) y);
            }
        });
        updateEmptyState();
    }

    private void setupFilter() {
        filterAdapter = new TagFilterAdapter(this);
        filterItems = buildFilterItems();
        filterLayout.setAdapter(filterAdapter);
        filterLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        filterLayout.setOnTagSelectListener(new FlowTagLayout.OnTagSelectListener() {
            @Override
            public void onTagSelected(FlowTagLayout parent, View view, int position) {
                // Taps on disabled tags are ignored. A tag becomes enabled only when
                // buildDisplayList finds a user of its type.
                if (!filterItems.get(position).getEnable()) {
                    return;
                }
                activityInfo.friendType = filterItems.get(position).getType();
                // The filter icon is shown as selected whenever a type other than "all" (-1) is
                // chosen.
                if (activityInfo.friendType == -1) {
                    rightIcon.setSelected(false);
                } else {
                    rightIcon.setSelected(true);
                }
                ChallengeLauncher.trackEventWithParams("chat_list_stranger_click", "click", getFilterEventName(activityInfo.friendType));
                // Only one item is marked selected, the tapped one, to match the single-choice
                // mode set above.
                for (int index = 0; index < filterItems.size(); index++) {
                    if (position == index) {
                        filterItems.get(index).setSelected(true);
                    } else {
                        filterItems.get(index).setSelected(false);
                    }
                }
                filterAdapter.setItems(filterItems);
                // Rebuilds displayUsers with the new friendType and hands it back to the adapter.
                adapter.setUsers(buildDisplayList());
            }
        });
        // A tap on the container behind the tags hides the filter panel.
        filterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterContainer.setVisibility(View.GONE);
            }
        });

        // The icon state is set from the friendType the screen was launched with, so a preset
        // filter shows as active.
        if (activityInfo.friendType == -1) {
            rightIcon.setSelected(false);
        } else {
            rightIcon.setSelected(true);
        }
        filterAdapter.setItems(filterItems);
    }

    // Enables the filter tag matching the given friend type.
    private void enableFilterByType(int type) {
        if (filterItems == null) {
            return;
        }
        // Only the first tag with a matching type is enabled. Nothing here turns a tag off, so a
        // tag stays enabled after its last user is removed.
        for (int index = 0; index < filterItems.size(); index++) {
            if (filterItems.get(index).getType() == type) {
                filterItems.get(index).setEnable(true);
                break;
            }
        }
    }

    /**
     * Marks the tag for the launch friendType as selected. With -1 it keeps the selection that
     * getFriendFilterList returns.
     */
    private List<FriendFilterItem> buildFilterItems() {
        List<FriendFilterItem> filterItems = FriendFilterItem.getFriendFilterList();
        if (activityInfo.friendType == -1) {
            return filterItems;
        }
        for (FriendFilterItem filterItem : filterItems) {
            if (filterItem.getType() == activityInfo.friendType) {
                filterItem.setSelected(true);
            } else {
                filterItem.setSelected(false);
            }
        }
        return filterItems;
    }

    private void toggleFilter() {
        // For strangers the icon shows or hides the filter panel and re-applies the current items
        // each time it opens. For other groups the icon opens a menu that leads to a confirmation
        // for deleting all chats in the group.
        if (activityInfo.groupType == 1) {
            if (filterContainer.getVisibility() == View.VISIBLE) {
                filterContainer.setVisibility(View.GONE);
            } else {
                filterAdapter.setItems(filterItems);
                filterContainer.setVisibility(View.VISIBLE);
                ChallengeLauncher.trackEventWithParams("chat_home_list_user_click", "from", "filter");
            }
        } else {
            DialogHelper.showMatchPageMenu(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogHelper.showDeleteMessageDialog(FriendListActivity.this,
                        DisplayUtils.getString(FriendListActivity.this, R.string.sc_dialog_chat_list_sleepers_delete_all_chats),
                        DisplayUtils.getString(FriendListActivity.this, R.string.sc_dialog_chat_list_sleepers_delete_all_chats_if_you),
                        DisplayUtils.getString(FriendListActivity.this, R.string.sc_dialog_winking_button_no),
                        DisplayUtils.getString(FriendListActivity.this, R.string.sc_dialog_winking_button_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //删除所有聊天
                                deleteSleeperChats();
                            }
                        },
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                }
            });
        }
    }

    private void updateEmptyState() {
        // Depends on matchUsers, not displayUsers, so a filter that hides every user still leaves
        // the list visible with no rows instead of showing the empty tips.
        if (matchUsers == null || matchUsers.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void deleteSleeperChats() {
        ChallengeLauncher.trackEventName("chat_list_sleeper_click");
        deleteOldChats();
    }

    /**
     * Asks the server to delete the current group's users.
     */
    private void deleteOldChats() {
        String signedUrl = UserManager.signUrl(
            String.format(Locale.ENGLISH, "/friends/%s/old", UserManager.getInstance().getCurrentUser().uid)
        );
        ApiFactory.createApiService().deleteOldFriends(UserManager.getInstance().getCurrentUser().uid,
            activityInfo.groupType, UserManager.getInstance().getCurrentUser().uid, signedUrl).enqueue(new ApiCallback<BaseResponseModel<String>>() {
            @Override
            protected void onSuccess(BaseResponseModel<String> rel) {
                // On success it clears the group in UserManager, resets the old-friend flag, shows
                // the empty layout, and then leaves through onBackPressed. Failures do nothing and
                // keep the list.
                UserManager.getInstance().clearGroup(activityInfo.groupType);
                ChallengeConfig.setHasOldFriend(FriendListActivity.this, false);
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                // If the filter panel is open, this first back press only closes it.
                onBackPressed();
            }

            @Override
            protected void onFail(int code, String msg) {
            }

            @Override
            protected void onOtherCode(BaseResponseModel<String> rel) {
            }
        });
    }

    /**
     * Fills displayUsers from matchUsers and returns it. When matchUsers is null or empty, it
     * returns a new empty list and leaves displayUsers unchanged.
     */
    private List<MatchUser> buildDisplayList() {
        if (CollectionUtils.isEmpty(matchUsers)) {
            return new ArrayList<>();
        }
        displayUsers.clear();
        // Group 2 keeps the server's page order, with no filter and no sort.
        if (activityInfo.groupType == 2) {
            displayUsers.addAll(matchUsers);
            return displayUsers;
        }
        for (MatchUser user : matchUsers) {
            // A missing recent message is filled once from UserManager and kept on the user, so
            // later rebuilds and the sort use it.
            if (user.recentMsg == null) {
                user.recentMsg = UserManager.getInstance().getRecentMessage(user.uid);
            }
            // Runs before the type filter, so tags for types hidden by the current filter can
            // still be enabled and selected.
            enableFilterByType(user.friendType);
            if (activityInfo.friendType != -1
                && activityInfo.friendType != user.friendType) {
                continue;
            }
            displayUsers.add(user);
        }
        // Users for whom isDatingLiveUser is true come first. The rest are ordered newest first by
        // time, and because Collections.sort is stable, ties keep their order from matchUsers.
        Collections.sort(displayUsers, new Comparator<MatchUser>() {
            @Override
            public int compare(MatchUser o1, MatchUser o2) {
                if (o1.isDatingLiveUser() && !o2.isDatingLiveUser()) {
                    return -1;
                }
                if (o2.isDatingLiveUser() && !o1.isDatingLiveUser()) {
                    return 1;
                }
                // Uses the recent message's createTime when it is positive, otherwise the user's
                // own createTime. For example, o1 at 100 and o2 at 250 gives 150, so o2 sorts
                // first.
                long o1Time = o1.recentMsg != null && o1.recentMsg.createTime > 0 ? o1.recentMsg.createTime : o1.createTime;
                long o2Time = o2.recentMsg != null && o2.recentMsg.createTime > 0 ? o2.recentMsg.createTime : o2.createTime;
                return (int) (o2Time - o1Time);
            }
        });
        return displayUsers;
    }

    /**
     * Never reached in practice, because initViews disables pull-to-refresh.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Only group 2 pages, and only while the last accepted page had flag 1. In every other
        // case the spinner is stopped at once.
        if (activityInfo.groupType == 2 && pageFlag == 1) {
            loadFriendGroup();
        } else {
            pullRecyclerView.setPullLoadMoreCompleted();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4105 is the request code used by openChat.
        if (requestCode == 4105) {
            if (activityInfo.groupType == 2) {
                // For group 2 a result with no extras is ignored.
                if (data == null || data.getExtras() == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                // When the chat reports isGroupChanged, the screen closes instead of patching the
                // row.
                boolean groupChanged = bundle.getBoolean("isGroupChanged");
                if (groupChanged) {
                    onBackPressed();
                } else {
                    int chatType = bundle.getInt("type");
                    MatchUser newUser = (MatchUser) bundle.getSerializable("data");
                    if (newUser == null) {
                        return;
                    }
                    // The row is found by uid in displayUsers. A user that is no longer shown is
                    // skipped.
                    int position = indexOfUser(displayUsers, newUser.uid);
                    if (position < 0) {
                        return;
                    }
                    // item is the object already stored at position, so copying sendType and
                    // recentMsg also updates the same user in matchUsers.
                    MatchUser item = displayUsers.get(position);
                    item.sendType = newUser.sendType;
                    item.recentMsg = newUser.recentMsg;
                    displayUsers.set(position, item);
                    adapter.notifyItemChanged(position);
                    // Chat type 2 also removes the user from both lists and from UserManager.
                    if (chatType == 2) {
                        removeUser(newUser);
                    }
                }
            } else {
                // For other groups, a result with no extras reloads the whole group from
                // UserManager and rebuilds the rows.
                if (data == null || data.getExtras() == null) {
                    matchUsers = UserManager.getInstance().getFriendsByGroup(activityInfo.groupType);
                    adapter.setUsers(buildDisplayList());
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    return;
                }
                Bundle bundle = data.getExtras();
                int chatType = bundle.getInt("type");
                MatchUser newUser = (MatchUser) bundle.getSerializable("data");
                if (newUser == null) {
                    return;
                }
                int position = indexOfUser(displayUsers, newUser.uid);
                if (position < 0) {
                    return;
                }
                LogUtils.logDebugObject("onActivityResult", chatType);
                // Chat types 2 and 6 remove the user. Any other type reloads the group so that
                // changes made in the chat show up.
                if (chatType == 2 || chatType == 6) {
                    removeUser(newUser);
                } else {
                    matchUsers = UserManager.getInstance().getFriendsByGroup(activityInfo.groupType);
                    adapter.setUsers(buildDisplayList());
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            }
        }
    }

    /**
     * The user at the row position is fixed when the dialog opens. It is looked up again by uid
     * when a reason is picked, because the list may have changed while the dialog was open.
     */
    private void showUnmatchDialog(int position) {
        // A position outside displayUsers gives a null target, and then picking a reason does
        // nothing beyond tracking the event.
        final MatchUser target = position < 0 || position > displayUsers.size() - 1
            ? null : displayUsers.get(position);
        DialogHelper.showCancelMatchDialog(this, new DialogHelper.CancelReasonListener() {
            @Override
            public void onReasonSelected(int index, String dlgOption) {
                ChallengeLauncher.trackEventWithParams("chat_cancel_match_reason",
                    "option_id", String.valueOf(index));
                if (target == null || indexOfUser(displayUsers, target.uid) < 0) {
                    return;
                }
                String userId = target.uid;
                // The row is removed right away, without waiting for the server. postUnmatch
                // offers a retry if the request fails.
                sendUnmatch(userId, dlgOption);
                removeUser(target);
            }
        });
    }

    //update top status
    final synchronized void updateTopStatus(MatchUser user) {
        // The lookup uses MatchUser's equals, unlike the uid comparisons elsewhere in this class.
        int index = matchUsers.indexOf(user);
        if (index < 0) {
            return;
        }
        MatchUser friend = matchUsers.get(index);
        matchUsers.remove(friend);
        // Each call flips the pin state. Unpinning moves the user to the end of matchUsers,
        // pinning moves it to the front and scrolls the list to the top, and both set isNew to the
        // current time in seconds.
        if (friend.isTop == 1) {
            friend.isTop = 0;
            friend.isNew = NetworkTime.currentTimeMillis() / 1000;
            matchUsers.add(friend);
        } else {
            friend.isTop = 1;
            friend.isNew = NetworkTime.currentTimeMillis() / 1000;
            if (CollectionUtils.isEmpty(matchUsers)) {
                matchUsers.add(friend);
            } else {
                matchUsers.add(0, friend);
            }
            recyclerView.scrollToPosition(0);
        }
        // Only groups other than 2 write the change to UserManager, since group 2 users come from
        // server pages.
        if (activityInfo.groupType != 2) {
            UserManager.getInstance().updateFriend(friend);
        }
        // For groups other than 2 the sort in buildDisplayList sets the final order, so the move
        // above only affects group 2 or users whose sort keys are equal.
        adapter.setUsers(buildDisplayList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Pins or unpins optimistically. The local flip runs right after the request is queued, and
     * every failure path flips it back by calling updateTopStatus again.
     */
    private void sendTopRequest(String userId) {
        // Users that UserManager does not know are skipped, so neither the request nor the local
        // flip happens for them.
        final MatchUser user = UserManager.getInstance().getFriend(userId);
        if (user == null) {
            return;
        }
        String signedUrl = UserManager.signUrl(
            String.format(Locale.ENGLISH, "/friends/%s/topper/%s", UserManager.getInstance().getCurrentUser().uid, userId)
        );
        // Computed from the state before the local flip. For example, isTop 0 sends 1, and the
        // flip below then sets isTop to 1.
        int top = user.isTop == 1 ? 0 : 1;
        ApiFactory.createApiService().setFriendTop(UserManager.getInstance().getCurrentUser().uid,
            user.uid, top, UserManager.getInstance().getCurrentUser().uid, signedUrl)
            .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                @Override
                protected void onSuccess(BaseResponseModel<String> rel) {
                }

                @Override
                protected void onFail(int code, String msg) {
                    if (!FriendListActivity.this.isFinishing()) {
                        // Flips the local state back, because the server did not apply the change.
                        updateTopStatus(user);
                        initData();
                        DialogHelper.showTwoButtonDialog(FriendListActivity.this,
                            DisplayUtils.getString(FriendListActivity.this, R.string.toast_network_error_and_retry),
                            DisplayUtils.getString(FriendListActivity.this, R.string.text_dialog_cancel),
                            DisplayUtils.getString(FriendListActivity.this, R.string.text_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The retry reads the user again and computes top from the
                                    // restored state, so it repeats the original request.
                                    sendTopRequest(userId);
                                }
                            });
                    }
                }

                @Override
                protected void onOtherCode(BaseResponseModel<String> rel) {
                    updateTopStatus(user);
                    initData();
                    // Server and parameter error codes only revert the flip and show no retry
                    // dialog.
                    if (isServerException(rel.code) || isParameterException(rel.code)) {
                        return;
                    }
                    DialogHelper.showTwoButtonDialog(FriendListActivity.this,
                        DisplayUtils.getString(FriendListActivity.this, R.string.toast_network_error_and_retry),
                        DisplayUtils.getString(FriendListActivity.this, R.string.text_dialog_cancel),
                        DisplayUtils.getString(FriendListActivity.this, R.string.text_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendTopRequest(userId);
                            }
                        });
                }
            });
        // The optimistic flip, done before any reply arrives.
        updateTopStatus(user);
        initData();
    }

    private void openChat(MatchUser user) {
        ChatActivity.ActivityBundleInfo bundleInfo = new ChatActivity.ActivityBundleInfo();
        bundleInfo.userName = user.userName;
        bundleInfo.uid = user.uid;
        bundleInfo.headImage = user.getHeadImageUrl();
        // The chat screen's result comes back to onActivityResult under request code 4105.
        ActivityNavigator.startActivityForResult(this, ChatActivity.class, bundleInfo, 4105);
    }

    /**
     * Removes the user by uid from UserManager, from matchUsers and from displayUsers. In each
     * list only the first matching entry is removed.
     */
    private synchronized void removeUser(final MatchUser user) {
        if (user != null && !StringUtils.isEmpty(user.uid)) {
            UserManager.getInstance().removeFriend(user.uid);
            int listPosition = -1;
            int displayPosition = -1;
            for (int index = 0; index < matchUsers.size(); index++) {
                if (matchUsers.get(index).uid.equals(user.uid)) {
                    listPosition = index;
                    break;
                }
            }
            for (int index = 0; index < displayUsers.size(); index++) {
                if (displayUsers.get(index).uid.equals(user.uid)) {
                    displayPosition = index;
                    break;
                }
            }

            if (listPosition > -1) {
                matchUsers.remove(listPosition);
                // Emptying group 2 clears the old-friend flag in ChallengeConfig.
                if (matchUsers.size() == 0 && activityInfo.groupType == 2) {
                    ChallengeConfig.setHasOldFriend(this, false);
                }
            }
            if (displayPosition > -1) {
                displayUsers.remove(displayPosition);
                adapter.notifyItemRemoved(displayPosition);
                // The range change makes the later rows rebind. Their click and menu handlers
                // depend on position, which has moved down by one.
                adapter.notifyItemRangeChanged(displayPosition, displayUsers.size() - displayPosition);
                updateEmptyState();
                if (matchUsers.size() == 0 && activityInfo.groupType == 2) {
                    ChallengeConfig.setHasOldFriend(this, false);
                }
            }
            // Re-sorts the remaining rows for groups other than 2. When matchUsers is now empty,
            // displayUsers is left as the removals above made it.
            buildDisplayList();
        }
    }

    /**
     * Sends a like. On success it writes a local notice message to the chat and updates the user's
     * state, and it offers a retry dialog when the network call fails.
     */
    private void sendLike(final MatchUser user) {
        if (user == null) {
            return;
        }
        String signedUrl = UserManager.signUrl(
            String.format(Locale.ENGLISH, "/square/%s/like/%s",
                UserManager.getInstance().getCurrentUser().uid, user.uid)
        );
        ApiFactory.createApiService().likeDating(UserManager.getInstance().getCurrentUser().uid, user.uid,
            UserManager.getInstance().getCurrentUser().uid, signedUrl)
            .enqueue(new ApiCallback<BaseResponseModel<DatingActionResponse>>() {
                @Override
                protected void onSuccess(BaseResponseModel<DatingActionResponse> rel) {
                    if (isFinishing()) {
                        return;
                    }
                    // The notice is built on the device from the server reply and saved through
                    // MessageHelper, so the chat shows it.
                    ChatMessageModel msg = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_NOTIFY);
                    msg.fromUid = UserManager.getInstance().getCurrentUser().uid;
                    msg.toUid = user.uid;
                    user.datingActionStatus = 1;
                    // On a match the server's match timestamp and message id are used when the
                    // timestamp is positive. Otherwise the local network time in seconds is used
                    // and no id is set.
                    if (rel.data.ifMatch) {
                        if (rel.data.matchTimestamp > 0) {
                            msg.sendTime = rel.data.matchTimestamp;
                            msg.msgId = rel.data.matchMsgId;
                        } else {
                            msg.sendTime = NetworkTime.currentTimeMillis() / 1000;
                        }
                        // The text comes from a format string filled with a character made from a
                        // code point.
                        msg.body = String.format(getString(R.string.sc_text_wink_chat_match),
                            FormatUtils.codePointToString(0x1F495));
                        msg.msgType = FireBaseMessage.MESSAGE_TYPE_DATING_MATCHED;
                        user.status = 3;
                        user.friendState = 0;
                    } else {
                        msg.body = String.format(getString(R.string.sc_text_wink_chat_you_like_him),
                            FormatUtils.codePointToString(0x1F60D));
                        msg.msgType = FireBaseMessage.MESSAGE_TYPE_DATING_LIKE;
                        // A like without a match uses the same rule: the server's timestamp and
                        // msgId when the timestamp is positive, otherwise local seconds.
                        if (rel.data.timestamp > 0) {
                            msg.sendTime = rel.data.timestamp;
                            msg.msgId = rel.data.msgId;
                        } else {
                            msg.sendTime = NetworkTime.currentTimeMillis() / 1000;
                        }
                    }
                    // Saves the user, redraws its row by uid, and stores the message under the
                    // current user and the target user.
                    UserManager.getInstance().updateFriend(user);
                    adapter.refreshItem(user.uid);
                    MessageHelper.saveMessage(UserManager.getInstance().getCurrentUser().uid, user.uid, msg);
                    initData();
                }

                @Override
                protected void onFail(int code, String msg) {
                    if (isFinishing()) {
                        return;
                    }
                    DialogHelper.showTwoButtonDialog(FriendListActivity.this,
                        DisplayUtils.getString(FriendListActivity.this, R.string.toast_network_error_and_retry),
                        DisplayUtils.getString(FriendListActivity.this, R.string.text_dialog_cancel),
                        DisplayUtils.getString(FriendListActivity.this, R.string.text_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendLike(user);
                            }
                        });
                }

                @Override
                protected void onOtherCode(BaseResponseModel<DatingActionResponse> rel) {
                    if (isFinishing()) {
                        return;
                    }
                    // Code 402 removes the user from UserManager only; the row stays until the
                    // list is rebuilt. Code 1002 records the like, and the same match fields as on
                    // success.
                    if (rel.code == 402) {
                        UserManager.getInstance().removeFriend(user.uid);
                    } else if (rel.code == 1002) {
                        user.datingActionStatus = 1;
                        if (rel.data.ifMatch) {
                            user.status = 3;
                            user.friendState = 0;
                            UserManager.getInstance().updateFriend(user);
                        }
                        UserManager.getInstance().updateFriend(user);
                        initData();
                    }
                }

                @Override
                protected void onAfter() {
                }
            });
    }

    /**
     * Sends nothing for a user that UserManager no longer holds.
     */
    private void sendUnmatch(String userId, String reason) {
        if (UserManager.getInstance().getFriend(userId) == null) {
            return;
        }
        postUnmatch(userId, reason, UserManager.getInstance().getFriend(userId));
    }

    private void postUnmatch(String userId, String reason, MatchUser friend) {
        String signedUrl = UserManager.signUrl(
            String.format(Locale.ENGLISH, "/friends/%s/unmatch/%s",
                UserManager.getInstance().getCurrentUser().uid, userId)
        );
        RequestParams requestParams = new RequestParams()
            .put("cancelReason", reason)
            .put("friendType", friend.friendState);
        ApiFactory.createApiService().unmatchFriend(UserManager.getInstance().getCurrentUser().uid,
            userId, requestParams.get(), UserManager.getInstance().getCurrentUser().uid,
            signedUrl).enqueue(new ApiCallback<BaseResponseModel<String>>() {
            @Override
            protected void onSuccess(BaseResponseModel<String> rel) {
                if (isFinishing()) {
                    return;
                }
                // Only the UserManager copy is removed here, because the row was already removed
                // when the reason was picked.
                UserManager.getInstance().removeFriend(userId);
            }

            @Override
            protected void onFail(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                DialogHelper.showTwoButtonDialog(FriendListActivity.this,
                    DisplayUtils.getString(FriendListActivity.this, R.string.toast_network_error_and_retry),
                    DisplayUtils.getString(FriendListActivity.this, R.string.text_dialog_cancel),
                    DisplayUtils.getString(FriendListActivity.this, R.string.text_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The retry reuses the same reason and friend object, so it sends the
                            // same parameters again.
                            postUnmatch(userId, reason, friend);
                        }
                    });
            }

            @Override
            protected void onOtherCode(BaseResponseModel<String> rel) {
                if (isFinishing()) {
                    return;
                }
                // Server and parameter error codes end silently, as in sendTopRequest.
                if (isServerException(rel.code) || isParameterException(rel.code)) {
                    return;
                }
                DialogHelper.showTwoButtonDialog(FriendListActivity.this,
                    DisplayUtils.getString(FriendListActivity.this, R.string.toast_network_error_and_retry),
                    DisplayUtils.getString(FriendListActivity.this, R.string.text_dialog_cancel),
                    DisplayUtils.getString(FriendListActivity.this, R.string.text_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postUnmatch(userId, reason, friend);
                        }
                    });
            }
        });
    }

    /**
     * Opens the long-press menu for a row. The position and user are fixed when the menu opens.
     */
    private void showItemMenu(final int position, int x, int y) {
        if (position >= displayUsers.size()) {
            return;
        }
        final MatchUser user = displayUsers.get(position);
        if (user == null) {
            return;
        }
        View cancelMatchView = DisplayUtils.inflate(this, R.layout.layout_dialog_cancle_match);
        TextView cancenMatchTextView = cancelMatchView.findViewById(R.id.tv_cancel_match);
        TextView topUserTextView = cancelMatchView.findViewById(R.id.tv_topper);
        // The pin entry reads as unpin when the user is already pinned, which matches the flip in
        // sendTopRequest.
        if (user.isTop == 1) {
            topUserTextView.setText(DisplayUtils.getString(this, R.string.text_dialog_cancel_topper));
        } else {
            topUserTextView.setText(DisplayUtils.getString(this, R.string.text_dialog_topper));
        }
        cancenMatchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu closes after the unmatch dialog is opened.
                showUnmatchDialog(position);
                popupWindow.dismiss();
            }
        });
        topUserTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTopRequest(user.uid);
                popupWindow.dismiss();
            }
        });
        // The popup is focusable and can be touched outside, so taps outside or the back key close
        // it.
        popupWindow = new PopupWindow(cancelMatchView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(cancelMatchView);
        popupWindow.setBackgroundDrawable(DisplayUtils.getDrawable(this, R.drawable.backgroud_gray_corner));
        popupWindow.setOutsideTouchable(true);
        // Placed at the touch point, measured from the top-left of the window that holds the list.
        popupWindow.showAtLocation(recyclerView, Gravity.START | Gravity.TOP, x, y);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Redraws the row that was long-pressed when the menu closes, whatever the cause.
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Returns the first index whose uid equals uid, or -1 for a null or empty list or no match.
     * uid must not be null.
     */
    private int indexOfUser(List<MatchUser> users, String uid) {
        if (CollectionUtils.isEmpty(users)) {
            return -1;
        }
        for (int i = 0; i < users.size(); i++) {
            if (uid.equals(users.get(i).uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the current group from UserManager. When the callback runs, it replaces matchUsers
     * with the loaded list, rebuilds the rows and refreshes the empty state.
     */
    public void setupWindow() {
        if (activityInfo == null) {
            return;
        }
        UserManager.getInstance().loadFriendList(0, activityInfo.groupType, new UserManager.UserListCallback() {
            @Override
            public void onListLoaded(List<MatchUser> users) {
                matchUsers = users;
                adapter.setUsers(buildDisplayList());
                updateEmptyState();
            }
        });
    }

    /**
     * Maps filter types 1 to 5 to tracking names. -1 and any other value give "all".
     */
    private String getFilterEventName(int type) {
        String eventName;
        if (type == 1) {
            eventName = "wink";
        } else if (type == 2) {
            eventName = "game";
        } else if (type == 3) {
            eventName = "ring";
        } else if (type == 4) {
            eventName = "postoffice";
        } else if (type == 5) {
            eventName = "moneytree";
        } else {
            eventName = "all";
        }

        return eventName;
    }

    @Override
    public void onBackPressed() {
        ChallengeLauncher.trackEventWithParams("chat_list_stranger_click", "click", "back");
        // When the filter panel is open, back only closes it; the tracking event is still sent on
        // every press.
        if (filterContainer != null && filterContainer.getVisibility() == View.VISIBLE) {
            filterContainer.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
