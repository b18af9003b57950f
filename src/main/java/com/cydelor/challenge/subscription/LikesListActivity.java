/*
 * Shows the users who liked the current user in a two-column grid and lets each one be liked,
 * disliked, rewound, opened or unlocked with coins. setupWindow loads pages of 20 from the server
 * into a LikeUserAdapter, and a scroll listener asks for the next page near the end; mPageNum and
 * isLoading carry the paging state between calls. Swipes, card clicks and the profile page's
 * result all lead to sendLikeAction, which removes the card on success, records dislikes in
 * mDislikeUsers for rewindLastUser, and queues matches in mMatchedUsers for showNextMatchDialog.
 * Each request shows the shared mLoadingDlg first, and each callback checks isFinishing before
 * dismissing it through resetScreenOrientation.
 */
package com.cydelor.challenge.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.api.ChallengeApi;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.base.LikeResult;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.util.BitmapCircleUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.profile.UserProfileActivity;
import com.cydelor.challenge.server.model.ConsumeResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.RequestParams;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.widget.recyclerview.ScrollableGridLayoutManager;
import com.cydelor.challenge.widget.recyclerview.GridSpacingItemDecoration;
import com.cydelor.challenge.widget.recyclerview.SwipeItemCallback;
import com.cydelor.challenge.widget.recyclerview.SwipeActionListener;
import com.cydelor.challenge.widget.recyclerview.ItemTouchListener;
import com.cydelor.challenge.widget.recyclerview.CardItemAnimator;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.glide.GlideBitmapLoader;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.thirdLogin.ThirdLoginListener;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

/**
 * The request methods read mLoadingDlg, mCurrentUserInfo and mLikeUserAdapter, which are only set
 * in initViews, so none of them may run before it.
 */
public class LikesListActivity extends BaseActivity<LikesListActivity.ActivityBundleInfo> {

    private static final String TAG = LikesListActivity.class.getSimpleName();

    /**
     * Its elevation grows from 0 to 4 dp as the first row scrolls out of view.
     */
    private View mTitleBar;
    /**
     * Starts fully transparent; the scroll listener fades it in as the first item moves up.
     */
    private TextView mTitleView;
    private RecyclerView recyclerView;
    private View mGuidanceView;
    private TextView mSubscribeButton;
    /**
     * One dialog shared by every request; it is shown before each enqueue and dismissed in every
     * callback through resetScreenOrientation.
     */
    private Dialog mLoadingDlg;
    /**
     * Taken once in initViews; its uid signs every request and its headImg is the second avatar in
     * the match dialog.
     */
    private UserBaseInfo mCurrentUserInfo;
    private LikeUserAdapter mLikeUserAdapter;
    private ScrollableGridLayoutManager layoutManager;
    /**
     * Lower-cased default language, sent only with the coin unlock request.
     */
    private String mLanguageCode;
    /**
     * Screen anchor computed by computeBubbleRect just before unlockUser and read later in its
     * success callback for the unlock animation.
     */
    private Rect mBubbleRect;

    /**
     * The user whose profile was opened from a card; a like or dislike returned under request code
     * 4387 is applied to this user.
     */
    private UserMatchModel mSelectedUser;
    /**
     * First-in, first-out queue of matches waiting for their dialog; showNextMatchDialog always
     * takes index 0.
     */
    private List<UserMatchModel> mMatchedUsers = new ArrayList<>();
    /**
     * Stack of successfully disliked users; rewindLastUser always takes the last entry and
     * restoreUser removes it again.
     */
    private List<UserMatchModel> mDislikeUsers = new ArrayList<>();
    /**
     * Allows one match dialog at a time; it is set while avatars load or a dialog is up and
     * cleared on dismiss, load failure or a failed show.
     */
    private boolean mIsSuccShowDialog = false;

    /**
     * One-based page for the next request; reloadLikedUsers resets it to 1 and every successful
     * response advances it, empty pages included.
     */
    private int mPageNum = 1;

    /**
     * True while a page request is pending or after the last page arrived; while true the scroll
     * listener requests nothing.
     */
    private boolean isLoading = false;
    /**
     * Reused buffer for getLocationOnScreen, so scroll events allocate no arrays; it holds the
     * list's screen position.
     */
    private int[] mRecyclerLoc = new int[2];

    /**
     * Reused buffer holding the first item's screen position for the title fade.
     */
    private int[] mTitleLoc = new int[2];

    /**
     * Dismisses the shared loading dialog if it is showing; every request callback and onDestroy
     * call it, and it needs mLoadingDlg to exist.
     */
    private void resetScreenOrientation() {
        if(mLoadingDlg.isShowing()) {
            DialogHelper.dismissDialog(mLoadingDlg);
        }
    }

    /**
     * Sends the user to the first incomplete profile step, checked in the order gender, first
     * image, age verification; when all are done it opens the full profile editor without
     * expecting a result. The first three use request code 2, which onActivityResult only logs.
     * Exactly one complete_profile_type value is tracked, matching the branch taken. It runs when
     * the server refuses a like with code 1003.
     */
    private void isWindowTranslucent() {
        Map<String, String> params = new HashMap<>();
        if (!UserManager.getInstance().isGenderKnown()) {
            startActivityForResult(new Intent(this, GenderAndBirthdayEditActivity.class), 2);
            params.put("complete_profile_type", "complete_profile_gender");
        } else if (!UserManager.getInstance().hasFirstImage()) {
            startActivityForResult(new Intent(this, HeadImageEditActivity.class), 2);
            params.put("complete_profile_type", "complete_profile_avatar");
        } else if (!UserManager.getInstance().isAgeVerified()) {
            startActivityForResult(new Intent(this, GenderAndBirthdayEditActivity.class), 2);
            params.put("complete_profile_type", "complete_profile_birthday");
        } else {
            startActivity(new Intent(this, ProfileEditActivity.class));
            params.put("complete_profile_type", "complete_profile_all");
        }
        ChallengeLauncher.trackEventWithMap("event_id_complete_profile_start", params);
    }

    /**
     * Builds the adapter with an empty list and wires the grid, the swipe handling and the card
     * clicks; the adapter must exist before setupWindow fills it.
     */
    private void setupRecyclerView(){
        mLikeUserAdapter = new LikeUserAdapter(this, new ArrayList<UserMatchModel>());
        layoutManager = new ScrollableGridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The column count 2 is repeated here from the layout manager above, so change both
        // together.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtils.dpToPx(this,
                14.0F), true, true));
        CardItemAnimator itemAnimator = new CardItemAnimator(new DecelerateInterpolator());
        recyclerView.setItemAnimator(itemAnimator);

        SwipeActionListener mSwipeListener =
                new SwipeActionListener() {
                    @Override
                    public void onSwiped(final RecyclerView.ViewHolder holder,
                        final int position,
                        final int swipeDir) {
                        // The swiped position is reduced by one before the lookup, while the click
                        // handler looks up its position unchanged; a null result is dropped inside
                        // sendLikeAction.
                        UserMatchModel likeInfo = mLikeUserAdapter.getUser(position - 1);
                        // Direction -1 sends a dislike (event type 2) and 1 sends a like (event
                        // type 1); any other direction does nothing.
                        if (swipeDir == -1) {
                            ChallengeLauncher.trackEventWithParams("like_page_click_action",
                                "click",
                                "swipe_left");
                            sendLikeAction(likeInfo, 2);
                        } else if (swipeDir == 1) {
                            ChallengeLauncher.trackEventWithParams("like_page_click_action",
                                "click",
                                "swipe_right");
                            sendLikeAction(likeInfo, 1);
                        }
                    }
                };

        // ItemTouchHelper drives swipes through SwipeItemCallback, which reports each finished
        // swipe to mSwipeListener above.
        final SwipeItemCallback callback =
                new SwipeItemCallback(mLikeUserAdapter, mSwipeListener);
        final ItemTouchHelper touchHelper =
                new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(mLikeUserAdapter);

        // Lets a card start a swipe itself through the same helper, so touch-started and
        // programmatic swipes end in the same onSwiped.
        mLikeUserAdapter.setSwipeListener(new ItemTouchListener() {
            @Override
            public void onItemTouched(RecyclerView.ViewHolder holder) {
                touchHelper.startSwipe(holder);
            }
        });

        // eventCode picks the action: 0 opens the profile, 1 likes, 2 rewinds, 3 closes the page
        // with RESULT_OK, 4 unlocks a masked card with coins; any other code does nothing.
        mLikeUserAdapter.setItemActionListener(new LikeItemView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int eventCode, View target) {
                Map<String, String> logParams = new HashMap<>();
                if (eventCode == 0) {
                    // Kept in a field so the choice made on the profile page, returned under
                    // request code 4387, is applied to this same user.
                    mSelectedUser = mLikeUserAdapter.getUser(position);
                    if (mSelectedUser == null) {
                        return;
                    }
                    UserProfileActivity.Companion.start(
                        LikesListActivity.this,
                        mSelectedUser.uid,
                        mSelectedUser.userName,
                        mSelectedUser.headImg,
                        mSelectedUser.subType,
                        "show_matcher_profile_from_like",
                        4387);
                    logParams.put("click", "image");
                    ChallengeLauncher.trackEventWithMap("like_page_click_action", logParams);
                } else if (eventCode == 1) {
                    UserMatchModel info = mLikeUserAdapter.getUser(position);
                    if (info == null) {
                        return;
                    }
                    sendLikeAction(info, 1);
                    logParams.put("click", "like");
                    ChallengeLauncher.trackEventWithMap("like_page_click_action", logParams);
                } else if (eventCode == 2) {
                    logParams.put("click", "rewind");
                    ChallengeLauncher.trackEventWithMap("like_page_click_action", logParams);
                    rewindLastUser();
                } else if (eventCode == 3) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if(eventCode==4){
                    ChallengeLauncher.trackEventWithParams(
                        "like_page_click_action_notvip",
                        "from",
                        "mask_card");
                    // Must run before unlockUser, because the unlock success callback reads
                    // mBubbleRect for the animation position.
                    computeBubbleRect(target);
                    unlockUser(position);
                }
            }
        });
    }

    /**
     * Source extra 7 is passed to the subscription page; request code 102 makes onActivityResult
     * reload the list after a successful purchase.
     */
    private void openSubscriptionPage() {
        Intent intent = new Intent(this, SubscriptionVipActivity.class);
        intent.putExtra("extras_from", 7);
        this.startActivityForResult(intent, 102);
    }

    /**
     * With mPageNum back at 1, setupWindow replaces the adapter's list instead of appending to it.
     */
    private void reloadLikedUsers() {
        mPageNum = 1;
        setupWindow();
    }

    /**
     * Asks the server to undo the latest dislike and, when accepted, puts that user back at the
     * top of the list. It returns early when ChatUtils.checkNetworkAndToast returns true, when no
     * dislike is recorded, or when the last entry is null.
     */
    private void rewindLastUser() {
        if (ChatUtils.checkNetworkAndToast(this)) {
            return;
        }
        // The last entry of mDislikeUsers is the one rewound. Entries are added after a
        // successful dislike and removed in restoreUser.
        if (CollectionUtils.isEmpty(mDislikeUsers) || mDislikeUsers.get(mDislikeUsers.size() - 1) == null) {
            return;
        }
        // Shown only after the early checks, so returning above never leaves the dialog up.
        mLoadingDlg.show();
        final UserMatchModel fLastLiked = mDislikeUsers.get(mDislikeUsers.size() - 1);

        String uid = mCurrentUserInfo.uid;
        // The signature covers the rewind path built from the current uid and the rewound user's
        // uid.
        String sign = UserManager.signUrl(
                String.format(
                        Locale.ENGLISH,
                        "/sns/%s/rewind/%s",
                        uid,
                        fLastLiked.uid
                )
        );
        RequestParams params = new RequestParams()
                .put("type", 2)
                .put("useCoin", 0)
                .put("source", 2)
                .put("lang", Locale.getDefault().getLanguage());

        final ChallengeApi api = ApiFactory.createApiService();

        api.rewindLike(uid, fLastLiked.uid, params.get(), uid, sign)
                .enqueue(new ApiCallback<BaseResponseModel<LikeResult>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<LikeResult> responseModel) {
                        if (isFinishing()) {
                            return;
                        }
                        resetScreenOrientation();

                        // recover the fLastLiked.
                        restoreUser(fLastLiked);
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<LikeResult> responseModel) {
                        if (isFinishing()) {
                            return;
                        }
                        resetScreenOrientation();
                        // Account errors lead to relogin; 8005 refreshes the coin balance and
                        // offers the coin dialog; 1001 restores the user as on success; server and
                        // parameter errors stay silent; anything else shows a retry toast.
                        if(isAccountException(responseModel.code)) {
                            relogin();
                        } else if (responseModel.code == 8005) {
                            GoldManager.fetchCoinAmount(null);
                            showWhoLikeMeDialog();
                        } else if (responseModel.code == 1001) {
                            restoreUser(fLastLiked);
                        } else if (!isServerException(responseModel.code) && ! isParameterException(responseModel.code)) {
                            showLongToastMessage(DisplayUtils.getString(LikesListActivity.this, R.string.toast_network_error_and_retry));
                        }
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        if (isFinishing()) {
                            return;
                        }
                        resetScreenOrientation();
                    }
                });

    }

    /**
     * Shows the oldest queued match once both avatars have loaded, and pulls the next match when
     * that dialog is dismissed. It returns at once when the queue is empty or mIsSuccShowDialog is
     * set, so matches arriving meanwhile wait in mMatchedUsers.
     */
    private void showNextMatchDialog() {
        if (CollectionUtils.isEmpty(mMatchedUsers)) {
            return;
        }

        if (mIsSuccShowDialog) {
            return;
        }

        final UserMatchModel fLike = mMatchedUsers.get(0);
        // Removed before loading starts, so a failed load or a failed show drops this match
        // instead of retrying it.
        mMatchedUsers.remove(0);

        // One callback serves both loaders, so its fields count the two results whichever arrives
        // first.
        GlideBitmapLoader.LoadCallback loadCallback = new GlideBitmapLoader.LoadCallback() {

            Bitmap goalHead;
            Bitmap myHead;
            int imgToLoadCount = 2;
            boolean failed;

            @Override
            public void onResourceReady(Bitmap resource, String url) {
                imgToLoadCount--;
                // Results are told apart by URL: the one equal to the match's head image becomes
                // the bordered avatar of the other user, and the other result is the current
                // user's avatar.
                if (url.equals(fLike.getHeadImageUrl())) {
                    goalHead = BitmapCircleUtils.createBorderedAvatar(resource);
                } else {
                    myHead = resource;
                }

                // The dialog appears only with both images in, while the activity is resumed and
                // not finishing; otherwise, once both are in, the guard is released and this match
                // is not shown.
                if (imgToLoadCount == 0 && resumed && !isFinishing()) {
                    Dialog dialog = null;
                    try {
                        dialog = DialogHelper.showMatchSuccessDialog(LikesListActivity.this,
                                fLike, goalHead, myHead, R.string.sc_dialog_subscription_like_me_got_it);
                        dialog.setCancelable(true);
                        dialog.show();
                        LogUtils.endTimer("setOnClickListener");

                        // Set again after show; the dismiss listener clears it and then pulls the
                        // next queued match.
                        mIsSuccShowDialog = true;
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mIsSuccShowDialog = false;
                                ChallengeLauncher.trackEventName("social_match_dialog_cancel_click");
                                showNextMatchDialog();
                            }
                        });
                    } catch (Exception e) {
                        // A failure to build or show the dialog releases the guard, and the next
                        // queued match waits until showNextMatchDialog is called again.
                        mIsSuccShowDialog = false;
                    }
                } else if (imgToLoadCount == 0) {
                    mIsSuccShowDialog = false;
                }
            }

            @Override
            public void onLoadFailed() {
                // Only the first failure of this match releases the guard and pulls the next one.
                if (failed) {
                    return;
                }
                // If one image fails and the other then loads, imgToLoadCount falls only from 2 to
                // 1, so no dialog appears for this match.
                failed = true;
                mIsSuccShowDialog = false;
                showNextMatchDialog();
            }
        };

        // Held while the images load, so a match queued meanwhile waits for this one.
        mIsSuccShowDialog = true;
        GlideBitmapLoader loader = GlideBitmapLoader.create(getApplicationContext());
        loader.setUrl(fLike.getHeadImageUrl());
        loader.setCallback(loadCallback);
        loader.load();

        // The second loader reads mCurrentUserInfo.headImg, so mCurrentUserInfo must have been set
        // in initViews.
        GlideBitmapLoader loader2 = GlideBitmapLoader.create(getApplicationContext());
        loader2.setUrl(mCurrentUserInfo.headImg);
        loader2.setCallback(loadCallback);
        loader2.load();
    }

    /**
     * Offers the not-enough-coins dialog with source who_like_me; reached on server code 8005 or
     * unlock status 2.
     */
    private void showWhoLikeMeDialog() {
        DialogHelper.showNotEnoughCoinsDialog(
                this, "who_like_me"
        );
    }

    /**
     * Requests page mPageNum with 20 users per page and, on success, replaces the adapter's list
     * for page 1 or appends for later pages. Without a current uid, uid and sign are both sent as
     * null. isLoading is set before the call and its value afterwards decides whether the scroll
     * listener may ask for more.
     */
    public void setupWindow() {
        UserBaseInfo userInfo = mCurrentUserInfo;
        String uid = null;
        String sign = null;
        if(userInfo != null && ! StringUtils.isEmpty(userInfo.uid)) {
            uid = mCurrentUserInfo.uid;
            sign = UserManager.signUrl(
                    String.format(
                            Locale.ENGLISH,
                            "/sns/%s/liked/users",
                            uid)
            );
        }
        final ChallengeApi api = ApiFactory.createApiService();
        isLoading = true;
        mLoadingDlg.show();
        api.getLikedUsers(uid, mPageNum, 20, uid, sign)
                .enqueue(new ApiCallback<BaseResponseModel<List<UserMatchModel>>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<List<UserMatchModel>> responseModel) {
                        if (isFinishing()) {
                            return;
                        }
                        resetScreenOrientation();
                        // An empty page keeps isLoading true, which stops scroll-driven paging;
                        // only a direct call from a reload or relogin asks again.
                        if (CollectionUtils.isEmpty(responseModel.data)) {

                            isLoading = true;
                        } else {

                            // The subscribe button is shown only to non-VIP users once a page with
                            // data arrives.
                            if (UserManager.getInstance().getCurrentUser().isVipUser()) {
                                setSubscribeVisible(false);
                            } else {
                                setSubscribeVisible(true);
                            }
                            // A short page marks the end: 20 users leave paging open, while 13
                            // users set isLoading true and stop it.
                            isLoading = responseModel.data.size() < 20;
                            if (mPageNum == 1) {
                                mLikeUserAdapter.setUsers(responseModel.data);
                            } else {
                                mLikeUserAdapter.addUsers(responseModel.data);
                            }
                        }
                        // Advanced for empty pages too, so a later direct call without a reset
                        // asks for the following page.
                        mPageNum++;
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<List<UserMatchModel>> model) {
                        if (isFinishing()) {
                            return;
                        }
                        resetScreenOrientation();
                        // Errors clear isLoading without advancing mPageNum, so the next scroll
                        // near the end retries the same page.
                        isLoading = false;
                        if(isAccountException(model.code)) {
                            relogin();
                        } else {
                            showLongToastMessage(DisplayUtils.getString(LikesListActivity.this,
                                    R.string.toast_network_error_and_retry));
                        }
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        if (isFinishing()) {
                            return;
                        }
                        resetScreenOrientation();
                        isLoading = false;
                        showLongToastMessage(DisplayUtils.getString(LikesListActivity.this,
                                R.string.toast_network_error_and_retry));
                    }
                });
    }

    @Override
    protected void initViews() {

        mTitleBar = findViewById(R.id.ll_title_bar);
        if (isMarshmallowOrLater()) {
            applyStatusBarPadding(mTitleBar);
        }
        // Elevation starts at 0 and the scroll listener raises it as the first row moves away.
        setTitleElevation(0);
        ImageView backBtn = findViewById(R.id.iv_title_bar_left);
        mTitleView = findViewById(R.id.tv_title_bar_center);
        mTitleView.setText(R.string.sc_dialog_subscription_see_who_like);
        
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rcv_like_list);
        ViewStub guidanceStub = findViewById(R.id.layout_guidance);
        mSubscribeButton = findViewById(R.id.tv_like_user_subscribe);

        // Snapshot of the current user, used for every signature and for the match dialog avatar.
        mCurrentUserInfo = UserManager.getInstance().getCurrentUser();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Past the first item the title is fully opaque with 4 dp of elevation.
                if(layoutManager.findFirstVisibleItemPosition() > 0){
                    mTitleView.setAlpha(1.0f);
                    setTitleElevation(4);
                } else {
                    View v = layoutManager.findViewByPosition(0);
                    if(v != null){
                        LikesListActivity.this.recyclerView.getLocationOnScreen(mRecyclerLoc);
                        v.getLocationOnScreen(mTitleLoc);
                        // The fade ratio is the first item's screen top over the list's screen
                        // top: with the list at 200 px and the item at 100 px, p is 0.5, giving
                        // alpha 0.5 and 2 dp elevation; when the item sits at the list's top, p is
                        // 1 and the title is hidden.
                        float p = (float) mTitleLoc[1]/mRecyclerLoc[1];
                        mTitleView.setAlpha(1-p);
                        setTitleElevation(4*(1-p));
                    }
                }
                // The next page is requested when the last visible position exceeds getItemCount() - 2,
                // for example above 18 with 20 items. It is skipped while a request is pending or
                // the list has ended.
                if(!isLoading && layoutManager.findLastVisibleItemPosition() > mLikeUserAdapter.getItemCount() - 2){
                    setupWindow();
                }
            }
        });

        // Hidden at start, matching the first item at the top of the list.
        mTitleView.setAlpha(0.0f);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeLauncher.trackEventWithParams(
                        "like_page_click_action_notvip",
                        "from",
                        "purchase_vip");
                openSubscriptionPage();
            }
        });

        // Used only by unlockUser's request.
        mLanguageCode = Locale.getDefault().getLanguage().toLowerCase();
        mBubbleRect = new Rect();
        // Order matters: setupWindow shows mLoadingDlg and fills the adapter, so both are created
        // before it runs.
        mLoadingDlg = DialogHelper.createCustomDialog(this);
        setupRecyclerView();
        setupWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK
                    && data != null
                    && data.getBooleanExtra("extras_subs_result", false)) {
                // update likes list
                reloadLikedUsers();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.logDebug(TAG, "login success");
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.logDebug(TAG, "edit success");
            }
        } else if (requestCode == 4387) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int clickType = data.getIntExtra("click_type", -1);
                if (clickType == 1) {
                    sendLikeAction(mSelectedUser, 1);

                } else if (clickType == 2) {
                    sendLikeAction(mSelectedUser, 2);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The exit is tracked under the non-VIP or the VIP event depending on the current user.
        if (!UserManager.getInstance().getCurrentUser().isVipUser()) {
            ChallengeLauncher.trackEventWithParams("like_page_click_action_notvip", "from", "on_back");
        } else {
            ChallengeLauncher.trackEventWithParams("like_page_click_action", "from", "on_back");
        }
        // A visible guidance view is hidden first, and only a back press without it leaves the
        // page.
        if (mGuidanceView != null && mGuidanceView.getVisibility() == View.VISIBLE) {
            mGuidanceView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and dismisses the loading dialog if a request left it
        // showing.
        resetScreenOrientation();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_likes_list);
    }

    @Override
    protected void initData() {
        // Hides the subscribe button when the list is empty or the user is VIP; it runs again
        // after each like, dislike or restore so the button follows the list. It reads the
        // adapter, so setupRecyclerView must have run.
        if (CollectionUtils.isEmpty(mLikeUserAdapter.getUsers()) || UserManager.getInstance().getCurrentUser().isVipUser()) {
            setSubscribeVisible(false);
        } else {
            setSubscribeVisible(true);
        }
    }

    private void setSubscribeVisible(boolean visible){
        // Showing the button also gives the list 100 dp of bottom padding; hiding it removes that
        // padding.
        if(visible){
            mSubscribeButton.setVisibility(View.VISIBLE);
            recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(this, 100));
        } else {
            mSubscribeButton.setVisibility(View.GONE);
            recyclerView.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * Spends coins to reveal a masked card. Status 1 or 3 marks the user viewable, plays the
     * animation at mBubbleRect and marks the card for the adapter's reveal animation; status 2
     * offers the coin dialog; a null result or any other status only refreshes the coin balance.
     */
    private void unlockUser(final int position) {

        mLoadingDlg.show();
        final UserMatchModel user = mLikeUserAdapter.getUser(position);

        // The signed path holds only the current uid, while the request also carries the target
        // uid and the language.
        final String sign = UserManager.signUrl(
                String.format(Locale.ENGLISH, "/user/%s/coin/consume/wholikeme", mCurrentUserInfo.uid));

        final ChallengeApi api = ApiFactory.createApiService();
        String uid = mCurrentUserInfo.uid;
        api.consumeCoinWhoLikeMe(uid, user.uid, mLanguageCode, uid, sign)
                .enqueue(new ApiCallback<BaseResponseModel<ConsumeResult>>() {
                    @Override
                    protected void onFail(int code, String msg) {
                        if (isFinishing()) {
                            return;
                        }
                        resetScreenOrientation();
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<ConsumeResult> model) {
                        if (isFinishing()) {
                            return;
                        }
                        resetScreenOrientation();
                        if(isAccountException(model.code)) {
                            relogin();
                        } else if (model.code == 8005) {
                            GoldManager.fetchCoinAmount(null);
                            showWhoLikeMeDialog();
                        } else if (!isServerException(model.code) && !isParameterException(model.code)) {
                            showLongToastMessage(
                                    DisplayUtils.getString(LikesListActivity.this,
                                            R.string.toast_network_error_and_retry));
                        }

                    }

                    @Override
                    protected void onSuccess(BaseResponseModel<ConsumeResult> model) {
                        if (isFinishing()) {
                            return;
                        }
                        resetScreenOrientation();
                        // The balance is refreshed on every success, before the status is read.
                        GoldManager.fetchCoinAmount(null);

                        if (model.data == null) {
                            return;
                        }
                        if (model.data.mStatus == 1
                                || model.data.mStatus == 3) {

                            DialogHelper.showAnimationAt(LikesListActivity.this,
                                    mBubbleRect.left,
                                    mBubbleRect.top);
                            user.mIsCanBeViewed = 1;
                            mLikeUserAdapter.setPendingAnimation(user, true);
                        } else if (model.data.mStatus == 2) {
                            showWhoLikeMeDialog();
                        }
                    }
                });
    }

    /**
     * Shows the invalid-token toast, then either validates the token in place, reloading the list
     * on success and finishing on cancel or error, or opens the login screen with request code 1,
     * whose result is only logged. PackageInfo.isSnapLiteApp() chooses the path.
     */
    private void relogin() {
        showToast(R.string.text_token_invalid);
        if(PackageInfo.isSnapLiteApp()) {
            LoginFacade.validateLoginToken(this, new ThirdLoginListener() {
                @Override
                public void onLoginSuccess(LoginResultModel loginInfo, boolean isCheck) {
                    UserManager.getInstance().onLogin(loginInfo);
                    // The reload continues from the current mPageNum, not from page 1.
                    setupWindow();
                }

                @Override
                public void cancel() {
                    finish();
                }

                @Override
                public void onError(int errcode, String errorMsg) {
                    finish();
                }

                @Override
                public void onUserInfo(UserInfoFromThirdPart user) {

                }
            }, PackageInfo.getAppType());
        } else {
            ChallengeLauncher.openLogin(this, 1);
        }
    }

    private void setTitleElevation(float dp){
        // Elevation exists only from Lollipop on, so older versions skip it; the dp value is
        // converted to pixels first.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mTitleBar.setElevation(DisplayUtils.dpToPx(this, dp));
        }
    }

    // Anchors the unlock animation near the top center of the clicked card.
    private void computeBubbleRect(View view){
        // For a card 300 px wide and 400 px tall whose visible rect starts at (20, 500), left
        // becomes 20 + 150 - 48 dp in pixels and top becomes 500 + 80.
        view.getGlobalVisibleRect(mBubbleRect);
        mBubbleRect.left += view.getWidth()/2- DisplayUtils.dpToPx(this, 48);
        mBubbleRect.top += view.getHeight()/5;
    }

    /**
     * Builds the signed request without sending it: eventType 1 makes a like carrying source 2 and
     * the card type, any other value a dislike carrying the card type. Without a current uid, uid
     * and sign are null.
     */
    private Call<BaseResponseModel<LikeResult>> requestLikeAction(UserMatchModel user, int eventType) {
        Call<BaseResponseModel<LikeResult>> req;
        if (eventType == 1) { // like action

            String uid = null;
            String sign = null;
            if(mCurrentUserInfo != null && ! StringUtils.isEmpty(mCurrentUserInfo.uid)) {
                uid = mCurrentUserInfo.uid;
                sign = UserManager.signUrl(
                    String.format(Locale.ENGLISH,
                        "/sns/%s/like/%s",
                        uid,
                        user.uid)
                );
            }

            RequestParams params = new RequestParams()
                .put("source", 2);

            params.put("userType", user.cardType);
            req = ApiFactory.createApiService().likeUser(uid, user.uid, params.get(), uid, sign);
        } else { // dislike action

            String uid = null;
            String sign = null;
            if(mCurrentUserInfo != null && ! StringUtils.isEmpty(mCurrentUserInfo.uid)) {
                uid = mCurrentUserInfo.uid;
                sign = UserManager.signUrl(
                    String.format(Locale.ENGLISH,
                        "/sns/%s/dislike/%s",
                        uid,
                        user.uid)
                );
            }
            req = ApiFactory.createApiService().dislikeUser(uid, user.uid, user.cardType, uid, sign);
        }
        return req;
    }

    /**
     * Sends a like or dislike and updates the page from the reply; a null user is ignored. On
     * success the card is removed, a dislike is recorded for rewind, and a match is queued for its
     * dialog and saved as a friend.
     */
    private void sendLikeAction(final UserMatchModel user, final int eventType) {
        if(user == null) {
            return;
        }

        mLoadingDlg.show();
        Call<BaseResponseModel<LikeResult>> call = requestLikeAction(user, eventType);
        call.enqueue(new ApiCallback<BaseResponseModel<LikeResult>>() {
            @Override
            protected void onSuccess(BaseResponseModel<LikeResult> model) {
                if (isFinishing()) {
                    return;
                }
                resetScreenOrientation();

                //track event
                if (eventType == 1) {
                    ChallengeLauncher.trackEventWithParams("social_homepage_like_success", "from", "like");
                } else {
                    ChallengeLauncher.trackEventWithParams("social_homepage_like_success", "from", "dislike");
                    // Only successful dislikes are recorded, so rewind can bring back disliked
                    // users only; the adapter is told which user may be rewound.
                    mLikeUserAdapter.setRewindUser(user);
                    mDislikeUsers.add(user);
                }

                if (model.data.isMatched) {
                    user.hasJustBeenAdd = true;

                    // prefer the server's match time, else the current network time in seconds
                    if (model.data.matchTimestamp > 0) {
                        user.createTime = model.data.matchTimestamp;
                    } else {
                        // Integer division turns milliseconds into whole seconds, for example
                        // 12345678 ms into 12345 s.
                        user.createTime = NetworkTime.currentTimeMillis() / 1000;
                    }
                    // Queued before showNextMatchDialog so that call can show it at once, or leave
                    // it waiting while another dialog is up.
                    mMatchedUsers.add(user);
                    showNextMatchDialog();
                    saveMatchUser(user);
                }
                mLikeUserAdapter.removeUser(user);
                // Runs after the removal so the subscribe button hides once the last card is gone.
                initData();
            }

            @Override
            protected void onOtherCode(BaseResponseModel<LikeResult> model) {
                if (isFinishing()) {
                    return;
                }
                // The refused user stays in the adapter, so every card is rebound before the
                // dialog is dismissed.
                mLikeUserAdapter.notifyDataSetChanged();
                resetScreenOrientation();
                if(isAccountException(model.code)) {
                    relogin();
                } else if (model.code == 1001 || model.code == 1002) {
                    if (eventType == 1) {
                        mLikeUserAdapter.removeUser(user);
                    }
                } else if (model.code == 1003) {
                    isWindowTranslucent();
                } else if (model.code == 1004) {
                    Intent intent = new Intent(LikesListActivity.this, HeadImageEditActivity.class);
                    startActivityForResult(intent,2);
                }
            }

            @Override
            protected void onFail(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                mLikeUserAdapter.notifyDataSetChanged();
                resetScreenOrientation();
                showLongToastMessage(DisplayUtils.getString(LikesListActivity.this, R.string.toast_network_error_and_retry));
            }
        });
    }

    /**
     * Puts a rewound user back into the list and takes it off the rewind stack; the adapter's
     * rewind user is cleared first.
     */
    private void restoreUser(final UserMatchModel user) {
        mLikeUserAdapter.setRewindUser(null);
        // With an empty list, the user is added as its only entry. Otherwise it is
        // inserted at the top.
        if (CollectionUtils.isEmpty(mLikeUserAdapter.getUsers())) {
            List<UserMatchModel> list = new ArrayList<>();
            list.add(user);
            mLikeUserAdapter.addUsers(list);
        } else {
            mLikeUserAdapter.addUser(0, user);
        }

        // Removal is by object, so List.remove takes the first entry equal to user.
        mDislikeUsers.remove(user);
        // Runs after the insert so a restored first card can show the subscribe button again.
        initData();
    }

    /**
     * Converts the matched card to a MatchUser with isNew and friendState set to 0 and stores it
     * through UserManager.updateFriend.
     */
    private void saveMatchUser(UserMatchModel item) {
        MatchUser user = item.toMatchUser(item);
        user.isNew = 0;
        user.friendState = 0;
        UserManager.getInstance().updateFriend(user);
    }

    /**
     * Bundle type bound to BaseActivity; it declares nothing beyond its serialVersionUID.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;

    }
}
