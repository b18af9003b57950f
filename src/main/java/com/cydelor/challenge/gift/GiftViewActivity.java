/*
 * Screen that shows a user the gifts a stranger sent, with the sender's avatar, name, gift count
 * and a paged carousel of gift cards. The stranger and the current user are assigned in onCreate
 * before super.onCreate runs. initViews binds views, wires listeners and fires a server check for
 * whether the two users are matched. initData fills the header and carousel. The match answer
 * switches the two buttons between like/ignore and chat/cancel. Like and ignore send a signed
 * request, and a successful reply finishes with the matched flag and the stranger as the result.
 * The hardware back key is swallowed, so the buttons are the only way out.
 */
package com.cydelor.challenge.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.ChallengeNavigator;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.api.ChallengeApi;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.StrangerUser;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.widget.BannerLayoutManager;
import com.cydelor.challenge.widget.SnapFlingHelper;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;

import java.util.Locale;

import retrofit2.Call;

public class GiftViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which start stores the serialized StrangerUser and onCreate reads it
     * back.
     */
    private static final String KEY_STRANGER_USER = "stranger_user";

    private UserBaseInfo mUserBaseInfo;

    private StrangerUser mStrangerUser;
    /**
     * Stays false until checkMatch answers true. It decides both the button labels and what each
     * button does.
     */
    private boolean mIsMatched = false;

    private Dialog mLoadingDialog;

    private LottieAnimationView mAVExpress;
    private View mViewGiftCard;
    private ImageView mIvUserAvatar;
    private TextView mTvUserName;
    private TextView mTvGiftNumber;
    private RecyclerView mRvGiftList;
    private TextView mTvMatchTips;
    private TextView mTvAcceptGift;
    private TextView mTvRefuseGift;

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_gift_view);

        ActivityUtils.enableStatusBarTransparent(this);
    }

    @Override
    protected void initViews() {
        mAVExpress = findViewById(R.id.view_lottie);
        mViewGiftCard = findViewById(R.id.view_gift_card);
        mIvUserAvatar = findViewById(R.id.iv_user_avatar);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvGiftNumber = findViewById(R.id.tv_gift_number);
        mRvGiftList = findViewById(R.id.rcv_gift_list);
        mTvMatchTips = findViewById(R.id.tv_matched_tips);
        mTvAcceptGift = findViewById(R.id.tv_gift_accept);
        mTvRefuseGift = findViewById(R.id.tv_gift_refuse);

        mLoadingDialog = DialogHelper.createCustomDialog(this);

        // Registers the intro-animation end handler and the button and avatar click listeners.
        resetScreenOrientation();
        // Starts the asynchronous match check, which later updates mIsMatched and the button
        // labels.
        isWindowTranslucent();
    }

    @Override
    protected void initData() {
        Glide.with(this)
                .load(mStrangerUser.headImg)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.sc_image_default_place_hold_100)
                        .error(R.drawable.sc_image_default_place_hold_100))
                .into(mIvUserAvatar);
        mTvUserName.setText(mStrangerUser.userName);
        // Shows the gift count, e.g. three gifts gives "x 3".
        mTvGiftNumber.setText(String.format("x %s", mStrangerUser.mGiftList.size()));

        BannerLayoutManager layoutManager = new BannerLayoutManager(this, RecyclerView.HORIZONTAL);
        layoutManager.setItemSpace(DisplayUtils.dpToPx(this, 16));
        layoutManager.setMinScale(1.115f);
        layoutManager.setInfinite(false);
        layoutManager.setAutoPlay(false);
        mRvGiftList.setLayoutManager(layoutManager);

        SnapFlingHelper linearSnapHelper = new SnapFlingHelper();
        linearSnapHelper.attachToRecyclerView(mRvGiftList);

        GiftCardAdapter adapter = new GiftCardAdapter(this, mStrangerUser.mGiftList);
        mRvGiftList.setAdapter(adapter);
        // With three or more gifts, the carousel scrolls to the second card (index 1) and marks it
        // selected. With one or two gifts, it stays on the first card, which the adapter selects
        // by default.
        if (adapter.getItemCount() >= 3) {
            mRvGiftList.scrollToPosition(1);
            adapter.setSelectedPosition(1);
        }
        // Applies the unmatched labels at once; the match callback calls this again when the
        // answer arrives.
        setRespondState();
        // Keeps the pulse on whichever card the layout manager reports as the current page.
        layoutManager.addOnPageChangeListener(new BannerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setSelectedPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setRespondState() {
        // When matched, accept opens chat, refuse just closes, and the match tips are shown.
        // Otherwise the buttons read like and ignore and send a server request.
        if (mIsMatched) {
            mTvAcceptGift.setText(R.string.sc_dialog_gift_receive_chat_now);
            mTvRefuseGift.setText(R.string.sc_dialog_gift_receive_cancel);
            mTvMatchTips.setVisibility(View.VISIBLE);
        } else {
            mTvMatchTips.setVisibility(View.GONE);
            mTvAcceptGift.setText(R.string.sc_dialog_gift_receive_like);
            mTvRefuseGift.setText(R.string.sc_dialog_gift_receive_ignore);
        }
    }

    private void resetScreenOrientation() {
        mAVExpress.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The animation can end after the activity has started finishing, so the view swap
                // is skipped then.
                if (isFinishing()) {
                    return;
                }
                // Hides the intro animation and reveals the gift card once the animation ends.
                mAVExpress.setVisibility(View.GONE);
                mViewGiftCard.setVisibility(View.VISIBLE);
            }
        });
        mTvAcceptGift.setOnClickListener(this);
        mTvRefuseGift.setOnClickListener(this);
        mIvUserAvatar.setOnClickListener(this);
    }

    @Override
    protected boolean checkArguments() {
        // Requires a stranger with a non-empty gift list, since initData reads both the stranger
        // and its list without null checks.
        return mStrangerUser != null && !CollectionUtils.isEmpty(mStrangerUser.mGiftList);
    }

    private void isWindowTranslucent() {
        // Builds the signature over a path made from the same two uids that are passed to
        // checkMatch.
        String path = String.format(Locale.ENGLISH, "/friends/%s/match/%s", mUserBaseInfo.uid, mStrangerUser.uid);
        String sign = UserManager.signUrl(path);

        ChallengeApi api = ApiFactory.createApiService();
        Call<BaseResponseModel<Boolean>> call = api.checkMatch(mUserBaseInfo.uid, mStrangerUser.uid,
                mUserBaseInfo.uid, sign);
        call.enqueue(new ApiCallback<BaseResponseModel<Boolean>>() {
            @Override
            protected void onSuccess(BaseResponseModel<Boolean> m) {
                mIsMatched = m.data;
                setRespondState();
            }

            // Failures and other response codes leave mIsMatched false, so the like/ignore buttons
            // stay.
            @Override
            protected void onFail(int code, String errMsg) {

            }

            @Override
            protected void onOtherCode(BaseResponseModel<Boolean> m) {
            }
        });
    }

    private void openChat() {
        // Passes the stranger's name, uid and avatar to chat, started for result with request code
        // 4105.
        ChatActivity.ActivityBundleInfo bundleInfo = new ChatActivity.ActivityBundleInfo();
        bundleInfo.userName = mStrangerUser.userName;
        bundleInfo.uid = mStrangerUser.uid;
        bundleInfo.headImage = mStrangerUser.headImg;
        ActivityNavigator.startActivityForResult(this, ChatActivity.class, bundleInfo,
                4105);
    }

    private void finishWithResult(boolean isMatch) {
        Intent intent = new Intent();
        // Result extras are the boolean "matched_result" and the stranger under "stranger_user",
        // the same key as KEY_STRANGER_USER.
        intent.putExtra("matched_result", isMatch);
        intent.putExtra("stranger_user", mStrangerUser);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // action 1 likes the gift, any other value dislikes it
    private Call<BaseResponseModel<Boolean>> requestGiftAction(int action) {
        // Both branches sign their own path; only the like or dislike segment and the API method
        // differ.
        if (action == 1) {
            String path = String.format(Locale.ENGLISH, "/sns/%s/gift/like/%s", mUserBaseInfo.uid, mStrangerUser.uid);
            String sign = UserManager.signUrl(path);

            ChallengeApi api = ApiFactory.createApiService();
            return api.likeGift(mUserBaseInfo.uid, mStrangerUser.uid, mUserBaseInfo.uid, sign);
        } else {
            String path = String.format(Locale.ENGLISH, "/sns/%s/gift/dislike/%s", mUserBaseInfo.uid, mStrangerUser.uid);
            String sign = UserManager.signUrl(path);

            ChallengeApi api = ApiFactory.createApiService();
            return api.dislikeGift(mUserBaseInfo.uid, mStrangerUser.uid, mUserBaseInfo.uid, sign);
        }
    }

    private void respondToGift(int action) {
        // The dialog is closed in onAfter, not in onSuccess. When the activity is already
        // finishing, onDestroy dismisses it instead.
        mLoadingDialog.show();
        requestGiftAction(action).enqueue(new ApiCallback<BaseResponseModel<Boolean>>() {
            @Override
            protected void onAfter() {
                super.onAfter();
                if (!isFinishing()) {
                    DialogHelper.dismissDialog(mLoadingDialog);
                }
            }

            @Override
            protected void onSuccess(BaseResponseModel<Boolean> m) {
                // Only a successful reply finishes the screen: action 1 reports matched true, and
                // any other action reports false.
                if (action == 1) {
                    finishWithResult(true);
                } else {
                    finishWithResult(false);
                }
            }

            // Failures and other codes leave the screen open, so the user can tap again.
            @Override
            protected void onFail(int code, String errMsg) {

            }

            @Override
            protected void onOtherCode(BaseResponseModel<Boolean> m) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_gift_accept) {
            if (mIsMatched) {
                ChallengeLauncher.trackEventWithParams("chat_gift_receiver_click", "from", "chat");
                openChat();
                // Chat is launched first; 200 ms later this screen closes. onKeyDown blocks only
                // the hardware back key, so calling onBackPressed directly still finishes the
                // activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GiftViewActivity.this.onBackPressed();
                    }
                }, 200);
            } else {
                ChallengeLauncher.trackEventWithParams("chat_gift_receiver_click", "from", "like");
                // When this returns true, the tap stops here and no request is sent.
                if (ChatUtils.checkNetworkAndToast(this)) {
                    return;
                }
                respondToGift(1);
            }
        } else if (id == R.id.tv_gift_refuse) {
            if (mIsMatched) {
                ChallengeLauncher.trackEventWithParams("chat_gift_receiver_click", "from", "cancel");
                onBackPressed();
            } else {
                ChallengeLauncher.trackEventWithParams("chat_gift_receiver_click", "from", "ignore");
                if (ChatUtils.checkNetworkAndToast(this)) {
                    return;
                }
                // Any action other than 1 sends a dislike, so 2 dislikes the gift.
                respondToGift(2);
            }
        } else if (id == R.id.iv_user_avatar) {
            ChallengeNavigator.openUserProfile(
                    GiftViewActivity.this, mStrangerUser.uid, mStrangerUser.userName, mStrangerUser.headImg,
                    0, "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are read before super.onCreate, so they are already set when the base
        // class's creation steps run.
        mStrangerUser = (StrangerUser) getIntent().getSerializableExtra(KEY_STRANGER_USER);
        mUserBaseInfo = UserManager.getInstance().getCurrentUser();

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_dialog_enter, 0);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog only if it is still showing, and stops the intro animation
        // before the activity is torn down.
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            DialogHelper.dismissDialog(mLoadingDialog);
        if (mAVExpress != null)
            mAVExpress.cancelAnimation();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path, including finishWithResult and onBackPressed, goes through finish, so
        // each one plays the exit animation.
        overridePendingTransition(0, R.anim.anim_dialog_exit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key, so the screen can only be closed through its buttons.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the screen for result; the caller receives the extras set in finishWithResult.
     */
    public static void start(Activity context, StrangerUser strangerUser, int request) {
        Intent intent = new Intent(context, GiftViewActivity.class);
        intent.putExtra(KEY_STRANGER_USER, strangerUser);
        context.startActivityForResult(intent, request);
    }
}
