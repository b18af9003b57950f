/*
 * Routes the user from one entry screen to a destination chosen by the bundle's openPage value,
 * after making sure someone is logged in. When launched with userUid and messageType extras, it
 * may open chat screens directly and then finish itself. Otherwise it either starts another
 * activity or hosts a swipe-card or send-to fragment in its container. Activity results, back
 * presses and pause/resume calls are passed on to the hosted fragment, and back presses can change
 * openPage and route again. On the swipe page it also runs a one-time guide overlay whose looping
 * animation drives scripted swipes on the card fragment through a shared Handler.
 */
package com.cydelor.challenge;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.card.MatchHalfFragment;
import com.cydelor.challenge.card.MatchResultCallback;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.chat.ChatListActivity;
import com.cydelor.challenge.chat.SendToFragment;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.login.BaseLoginActivity;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.playland.ActivityRepository;
import com.cydelor.challenge.server.model.VIPSalesBean;
import com.cydelor.challenge.subscription.SubscriptionManager;
import com.cydelor.challenge.subscription.SubscriptionVipActivity;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.SubscriptionSync;
import com.cydelor.challenge.vote.MenuActivity;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.thirdLogin.ThirdLoginListener;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.util.List;
import java.util.Map;

public class HomePageActivity extends BaseActivity<HomePageActivity.ActivityBundleInfo> {
    FrameLayout fragmentContainer;

    /**
     * Only openSwipePage assigns this, so it stays null until the swipe page has been opened;
     * request code 4116 checks for that before forwarding.
     */
    MatchHalfFragment cardFragment;
    private LottieAnimationView guideAnimation;
    private View guideView;
    /**
     * Set by the first back press on page 6 so the share dialog appears once; nothing shown resets
     * it, so later presses go on to the normal back handling.
     */
    private boolean backDialogShown;

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // Container for the hosted fragment; openChatPage and openSwipePage clear its views before
        // replacing the fragment.
        fragmentContainer = findViewById(R.id.fl_fragment_view);
        guideView = findViewById(R.id.ll_guidance_how_to_use);

        // Without a user, routing waits for requestLogin to succeed; with one, it happens right
        // away.
        if (UserManager.getInstance().getCurrentUser() == null) {
            requestLogin();
        } else {
            // A true result means chat screens were already launched from the intent extras, so
            // this activity has nothing left to show and closes.
            if (!isWindowTranslucent()) {
                openInitialPage();
            } else {
                finish();
            }
            // Subscription sync and the VIP status refresh run on every logged-in launch,
            // whichever branch was taken above.
            SubscriptionSync.syncSubscription(this);
            SubscriptionSync.refreshVipStatus(this, UserManager.getInstance().getCurrentUser().uid,  new SubscriptionManager.DiscountCallback() {
                @Override
                public void onDiscountResult(boolean isSuccess, int discount, VIPSalesBean salesBean) {
                    if(!isSuccess) return;
                    // The config flag is cleared right after the VIP page opens, so a sale opens
                    // it at most once until the flag is set again elsewhere.
                    if(salesBean.isInSales() && ChallengeConfig.shouldShowVipSalesDialog(HomePageActivity.this)) {
                        openVipPage(9, null);
                        ChallengeConfig.dismissVipSalesDialog(HomePageActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        // Page 5 hosts the send-to fragment and closes through finishSlideOutBottom instead of the
        // plain finish.
        if (activityInfo.openPage == 5) {
            finishSlideOutBottom();
        } else {
            super.finish();
        }
    }


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_home_page);
    }

    @Override
    protected boolean checkArguments() {
        // With no bundle info supplied, openPage 1 is the default; openInitialPage does not match
        // 1, so it falls through to the playland page.
        if (activityInfo == null) {
            activityInfo = new ActivityBundleInfo();
            activityInfo.openPage = 1;

        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 64206:
            case 64207:
            case 18:
            case 19:
                // cardFragment is created only by openSwipePage; these codes reach it only when
                // openPage is 4 or 6.
                if (activityInfo.openPage == 4 || activityInfo.openPage == 6) {
                    // Only openSwipePage creates cardFragment, so these codes are forwarded only
                    // while openPage says the swipe page is showing.
                    cardFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            // Result of the LoginActivity started for a logout below; if login still produced no
            // user, the activity closes, otherwise routing runs again with the current openPage.
            case 101:
                if (UserManager.getInstance().getCurrentUser() == null) {
                    finish();
                } else {
                    openInitialPage();
                }
                break;
            case 4115:
                if (data != null && data.getExtras() != null && data.getExtras().getBoolean("logout", false)) {
                    // One app type revalidates the login token in place; the other starts
                    // LoginActivity with request code 101, so its result comes back through case
                    // 101 above.
                    if (PackageInfo.isSnapLiteApp()) {
                        LoginFacade.validateLoginToken(this, new ThirdLoginListener() {
                            @Override
                            public void onUserInfo(UserInfoFromThirdPart userInfo) {

                            }

                            @Override
                            public void onLoginSuccess(LoginResultModel user, boolean isNewUser) {
                                // Only the user record is updated here; no page is opened again
                                // after this token login.
                                UserManager.getInstance().onLogin(user);
                            }

                            @Override
                            public void cancel() {
                                finish();
                            }

                            @Override
                            public void onError(int resultStatus, String errorMsg) {
                                finish();
                            }
                        }, PackageInfo.getAppType());
                    } else {
                        BaseLoginActivity.ActivityBundleInfo info = new BaseLoginActivity.ActivityBundleInfo();
                        info.jumpToMatch = true;
                        info.fromPage = "logout";
                        ChallengeLauncher.trackEventWithParams("loginpage_from", "from", "chat");
                        ActivityNavigator.startActivityForResult(HomePageActivity.this, LoginActivity.class, info, 101);
                    }
                }
                break;
            case 4116:
                if (cardFragment != null) {
                    cardFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (activityInfo.openPage == 6) {
            String imagePath = "";
            if (activityInfo.params != null && activityInfo.params.get("imagePath") != null) {
                imagePath = (String) activityInfo.params.get("imagePath");
            }
            // Page 6 gets a share dialog on the first back press instead of leaving. Its first
            // button also sets RESULT_OK before finishing, and the second only finishes.
            if (!backDialogShown) {
                backDialogShown = true;
                DialogHelper.showSharePictureDialog(this, imagePath, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChallengeLauncher.trackEventWithParams("swipe_to_other_dialog_click", "button", "discovery");
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChallengeLauncher.trackEventWithParams("swipe_to_other_dialog_click", "button", "share");
                        finish();
                    }
                });
                ChallengeLauncher.trackEventName("swipe_to_other_dialog_show");
                return;
            }

        }

        // A visible guide overlay takes the back press and is hidden; navigation happens only once
        // it is gone.
        if (guideView.getVisibility() == View.VISIBLE) {
            setupWindow();
        } else {
            // Example: openPage 4 with fromType 1 becomes page 1 and opens playland. Page 4 or 1
            // with fromType 2 becomes page 2 and opens the chat list. Any other case does the
            // normal back handling.
            if (activityInfo.openPage == 4 && activityInfo.fromType == 1) {
                activityInfo.openPage = 1;
                openInitialPage();
            } else if (activityInfo.openPage == 4 || activityInfo.openPage == 1) {
                if (activityInfo.fromType == 2) {
                    activityInfo.openPage = 2;
                    openInitialPage();
                } else {
                    super.onBackPressed();
                    // Leaving page 1 plays a slide-out-to-bottom exit animation.
                    if (activityInfo.openPage == 1) {
                        overridePendingTransition(0 , R.anim.anim_playland_slide_out_bottom);
                    }
                }
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate so no transition animation is played when this activity
        // opens.
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);
    }

    /**
     * Tears the guide down only if it is showing. Hiding it, stopping the looping animation and
     * removing its listeners and pending auto-swipe posts keeps the guide from posting new swipes
     * after it is closed.
     */
    private void setupWindow() {
        if (guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            if (guideAnimation != null) {
                guideAnimation.cancelAnimation();
                guideAnimation.removeAllAnimatorListeners();
            }
            if (handler != null) {
                handler.removeCallbacks(autoSwipeRunnable);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only openChatPage installs a listener in the shown code, so this forwards pause and
        // resume to the send-to fragment when one is hosted.
        if (lifecycleListener != null) {
            lifecycleListener.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleListener != null) {
            lifecycleListener.resume();
        }
    }

    private void requestLogin() {
        UserManager.checkLogin(this, new ThirdLoginListener() {
            @Override
            public void onUserInfo(UserInfoFromThirdPart userInfo) {

            }

            @Override
            public void onLoginSuccess(LoginResultModel user, boolean isNewUser) {
                // Once login succeeds, routing continues as if a user had been present from the
                // start.
                openInitialPage();
            }

            @Override
            public void cancel() {
                finish();
            }

            @Override
            public void onError(int resultStatus, String errorMsg) {
                finish();
            }
        });
    }

    // 2: chat list, 3: menu, 4 and 6: swipe page, 5: send-to page, anything else: playland
    private void openInitialPage() {
        switch (activityInfo.openPage) {
            case 2:
                openChatList();
                break;
            case 3:
                openMenu();
                break;
            case 4:
            case 6:
                openSwipePage();
                break;
            case 5:
                openChatPage();
                break;
            default:
                openFallbackPage();
                break;
        }
    }

    /**
     * Returns true only when it has launched a chat screen from the intent extras. A missing or
     * non-numeric messageType makes parseInt throw; the catch then returns false, even when
     * userUid is "systemUser".
     */
    private boolean isWindowTranslucent() {
        if (getIntent() != null && getIntent().getExtras() != null
                && !StringUtils.isEmpty(getIntent().getStringExtra("userUid"))) {
            try {
                String userUid = getIntent().getStringExtra("userUid");
                if (StringUtils.isEmpty(userUid) || "0".equals(userUid)) {
                    return false;
                }
                int messageType = Integer.parseInt(getIntent().getStringExtra("messageType"));
                if ("systemUser".equals(userUid)) {
                    ChallengeLauncher.openChatRobot(this);
                    return true;
                }

                // Example: userUid "abc" with messageType "803" opens the chat list and then a
                // ChatActivity for "abc" on top of it. Types 3 and 906 open only the chat list,
                // and any other type returns false.
                if (messageType == 1 || messageType == 803 ||
                        messageType == 601 || messageType == 905
                        || messageType == 708) {
                    ChatActivity.ActivityBundleInfo bundleInfo = new ChatActivity.ActivityBundleInfo();
                    bundleInfo.uid = userUid;
                    openChatList();
                    ActivityNavigator.startActivity(this, ChatActivity.class, bundleInfo);
                    return true;
                } else if (messageType == 3 || messageType == 906) {
                    openChatList();
                    return true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    private void openChatList() {
        Intent intent = new Intent(this, ChatListActivity.class);
        startActivity(intent);
    }

    private void openMenu() {
        Intent in = new Intent(this, MenuActivity.class);
        startActivity(in);
    }

    /**
     * The from code and the optional user are passed as extras, and the page is opened with
     * request code 102, which onActivityResult does not handle.
     */
    private void openVipPage(int from, UserMatchModel userMatchModel) {
        Intent in = new Intent(this, SubscriptionVipActivity.class);
        in.putExtra("extras_from", from);
        if (userMatchModel != null) {
            in.putExtra("extras_user", userMatchModel);
        }
        startActivityForResult(in, 102);
    }

    private void openFallbackPage() {
        ChallengeNavigator.openPlayland(this);
    }

    private void openChatPage() {

        // Hides any guide overlay before the send-to fragment replaces the container contents.
        setupWindow();

        final SendToFragment sendToFragment = new SendToFragment();
        // The image path comes from params under "imagePath"; with no params, the fragment gets no
        // path.
        if (activityInfo.params != null) sendToFragment.setSendImagePath((String) activityInfo.params.get("imagePath"));
        fragmentContainer.removeAllViews();

        // Makes the host's onPause and onResume drive the send-to fragment's pause and resume as
        // well.
        setLifecycleListener(new LifecycleCallback() {
            @Override
            public void pause() {
                sendToFragment.onPause();
            }

            @Override
            public void resume() {
                sendToFragment.onResume();
            }
        });

        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_fragment_view, sendToFragment);
        ft.commit();
    }


    private void openSwipePage() {
        ChallengeLauncher.trackEventName("swipe_page_pv");

        fragmentContainer.removeAllViews();

        cardFragment = new MatchHalfFragment();
        cardFragment.setUserVisible(true);
        // Recommendation data is passed only when "selectIndex" is present. It is unboxed to an
        // int, and "recommendList" is parsed as a JSON list of UserMatchModel.
        if (activityInfo.params != null && activityInfo.params.get("selectIndex") != null) {
            int selectIndex = (int) activityInfo.params.get("selectIndex");
            String recommendList = (String) activityInfo.params.get("recommendList");
            List<UserMatchModel> modelList = JsonUtils.parseList(recommendList, UserMatchModel.class);
            cardFragment.setRecommendData(selectIndex, modelList);
        }
        // fromType is passed to the fragment as well as used by onBackPressed to choose where back
        // leads.
        cardFragment.setFromType(activityInfo.fromType);
        cardFragment.setResultCallback(cardListener);
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_fragment_view, cardFragment);
        ft.commit();
    }

    /**
     * Receives card events from the swipe fragment: state action 0 starts the one-time guide, and
     * a card change opens the VIP page with the fragment's from code and user.
     */
    private MatchResultCallback cardListener = new MatchResultCallback() {
        @Override
        public void onStateChanged(int action) {
            if (action == 0) {
                showSwipeGuide();
            }
        }

        @Override
        public void onDismissed() {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onCardChanged(int from, UserMatchModel userMatchModel) {
            openVipPage(from, userMatchModel);
        }
    };

    // Instance is created but not kept.
    {
        // Runs for every instance of this activity, before the constructor body.
        new ActivityRepository();
    }

    /**
     * Serializable launch arguments. params may carry "imagePath", "selectIndex" and
     * "recommendList"; fromType values 1 and 2 change what back does on pages 1 and 4.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public int fromType;
        public int openPage;
        public Map<String, Object> params;
        public int action;
    }

    public interface LifecycleCallback {
        void pause();

        void resume();
    }

    private LifecycleCallback lifecycleListener;

    /**
     * Replacing the listener drops the earlier one, so only the most recent hosted fragment
     * receives pause and resume.
     */
    public void setLifecycleListener(LifecycleCallback listener) {
        this.lifecycleListener = listener;
    }

    private void showSwipeGuide() {
        // The config flag is cleared as soon as the guide starts, so the guide appears at most
        // once. The overlay and the animation are made visible together.
        if (ChallengeConfig.isMainSwipeGuidance(getBaseContext())) {
            ChallengeConfig.dismissMainSwipeGuidance(getBaseContext());
            autoSwipeRunning = false;
            guideView.setVisibility(View.VISIBLE);
            guideAnimation = guideView.findViewById(R.id.lottie_view_swipe_guide);
            guideAnimation.setVisibility(View.VISIBLE);
            // A repeat count of -1 loops the animation without end, and each repeat below posts
            // one more auto-swipe cycle.
            guideAnimation.setRepeatCount(-1);
            guideAnimation.playAnimation();
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setupWindow();
                }
            });
            // Starts the first auto-swipe cycle right away instead of waiting for the first
            // animation repeat.
            handler.post(autoSwipeRunnable);
            guideAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    handler.post(autoSwipeRunnable);
                }
            });

        }
    }

    /**
     * Tracks which half of a scripted swipe comes next: false means start a swipe, true means end
     * it.
     */
    public  boolean autoSwipeRunning = false;

    /**
     * Shared by the guide and the auto-swipe runnable, so setupWindow can remove every pending
     * post in one call.
     */
    Handler handler = new Handler();

    Runnable autoSwipeRunnable = new Runnable() {

        @Override
        public void run() {
            // Re-posts itself 1200 ms ahead before toggling. After a swipe ends, removeCallbacks
            // cancels that post, so each cycle is one start and one end until the next animation
            // repeat.
            handler.postDelayed(this, 1200);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (autoSwipeRunning) {
                        cardFragment.endGuideSwipe();
                        autoSwipeRunning = false;
                        handler.removeCallbacks(autoSwipeRunnable);
                    } else {
                        cardFragment.startGuideSwipe();
                        autoSwipeRunning = true;
                    }
                }
            });
        }
    };
}
