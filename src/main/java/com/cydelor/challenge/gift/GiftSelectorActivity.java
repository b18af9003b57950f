/*
 * Runs a bottom gift panel that lists sendable gifts in pages of six, lets the user pick one and
 * sends it to the user passed in the intent. The launch source decides the layout and the send
 * path: source 2 sends the gift as a chat message, and any other source posts a gift request that
 * needs a greeting. The gift list, the selection, the per-page adapters and the analytics map are
 * shared across the load callback, the page builder, the item click listeners and the send flow.
 * The activity first shows six empty placeholder slots, then rebuilds the pages when the gift list
 * arrives. finish() is overridden so that every exit plays a fade and slide before the activity
 * closes.
 */
package com.cydelor.challenge.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.api.ChallengeApi;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.database.UserEventTable;
import com.cydelor.challenge.push.im.emoji.ViewListPagerAdapter;
import com.cydelor.challenge.push.im.server.ChatMessageApi;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.im.server.ChatMessageSender;
import com.cydelor.challenge.push.pushCore.PushMessageHandler;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.SendGift;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserInListModel;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.widget.GiftProfileCard;
import com.cydelor.challenge.widget.TabIndicator;
import com.cydelor.challenge.widget.dialog.LoadingDialog;
import com.cydelor.challenge.widget.recyclerview.GridSpacingItemDecoration;
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftSelectorActivity extends BaseActivity implements View.OnClickListener {

    private ViewStub guidanceStub;
    private View guideView;
    private View giftPanelRoot;
    private ImageView closeIcon;

    private View giftPanel;
    private View itemContainer;
    private ViewPager panelPager;
    private TabIndicator panelIndicator;
    private View placeholderView;
    private View retryLayout;
    private TextView retryText;
    private ProgressBar loadingBar;
    private Dialog loadingDialog;

    private EditText greetingInput;
    private String defaultGreeting;
    private TextView sendButton;

    /**
     * Starts with six empty GiftBean placeholders, added in readIntentArgs, so the first page has
     * slots while loading. A successful load replaces its contents sorted by price, and setupPages
     * slices it into pages of six.
     */
    private CopyOnWriteArrayList<GiftBean> gifts = new CopyOnWriteArrayList<>();
    /**
     * Null until a gift list loads, which sets it to the cheapest gift, or until the user taps an
     * item. trySendGift does nothing while it is null.
     */
    private GiftBean selectedGift;
    /**
     * The page views handed to the pager adapter; setupPages clears and refills this same list
     * instance, then notifies the adapter.
     */
    private List<View> pageViews = new ArrayList<>();
    private ViewListPagerAdapter emojiAdapter;
    private SleeperGuidePopup tipPopup;
    /**
     * Shared analytics parameters: "from" is set once from the source, while "type" is overwritten
     * on each tracked click, so each event carries the latest value.
     */
    private HashMap<String, String> eventParams = new HashMap<>();
    /**
     * Adapters keyed by page index 0..pages-1 in insertion order, so a key and its index in the
     * array match; updateSelection relies on this.
     */
    private SparseArray<GiftPanelAdapter> pageAdapters = new SparseArray<>();

    /**
     * The in-flight chat gift message; set to null on a failed send so finishWithGift only
     * attaches a message that went through.
     */
    private ChatMessageModel chatMessage;
    // Caller of the selector: 0 profile, 1 swipe, 2 chat, 4 shows the profile card
    private int source;
    /**
     * Kept only so onDestroy can cancel the enter fade; the exit animator is local.
     */
    private ValueAnimator fadeAnimator;

    /**
     * True when a navigation bar is present; it trims margins in initViews and reduces the grid
     * spacing from 14dp to 4dp in setupPages.
     */
    private boolean isCompactLayout;

    /**
     * Cached lazily by getUserInfo; sendGiftRequest reads the field directly and relies on
     * refreshGifts having filled it during initViews.
     */
    private UserBaseInfo userInfo;

    private MatchUser matchUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent arguments are read before the base onCreate so that source, matchUser and the
        // placeholder gifts are in place if the base class builds views during its own onCreate.
        readIntentArgs();
        super.onCreate(savedInstanceState);
        // Suppresses the system transition, because the panel plays its own fade and slide in
        // playEnterAnimation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_give_gift);
        ActivityUtils.setStatusBarTransparent(this, false);
    }

    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    /**
     * Dismisses only a dialog that is showing, so it can be called from both the send callback and
     * onDestroy.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the UI in a set order: views are found, the source-specific layout is applied, the
     * pager adapter is attached before setupPages fills it, the enter animation starts, and only
     * then does the gift request start.
     */
    @Override
    protected void initViews() {
        guidanceStub = findViewById(R.id.vs_layout_guidance);
        giftPanelRoot = findViewById(R.id.rl_gift_panel_root);
        View topBarView = findViewById(R.id.ll_top_bar);
        ScrollView contentScroll = findViewById(R.id.sv_gift_content);
        GiftProfileCard profileContainer = findViewById(R.id.gift_profile_card);
        giftPanel = findViewById(R.id.ll_gift_panel);
        itemContainer = findViewById(R.id.ll_gift_item_container);
        panelPager = findViewById(R.id.vp_gift_panel_container);
        panelIndicator = findViewById(R.id.ll_gift_panel_indicator);
        placeholderView = findViewById(R.id.layout_gift_placeholder);
        retryLayout = findViewById(R.id.ll_retry_refresh);
        retryText = findViewById(R.id.tv_item_retry);
        loadingBar = findViewById(R.id.pb_item_loading);

        // Starting state: items hidden, placeholder and spinner visible, retry hidden. The load
        // callbacks and the retry click move between this state and the loaded or retry state.
        itemContainer.setVisibility(View.INVISIBLE);
        placeholderView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        closeIcon = findViewById(R.id.iv_gift_panel_close);
        TextView goldAmount = findViewById(R.id.tv_gold_coin_amount);
        loadingDialog = new LoadingDialog(this);

        greetingInput = findViewById(R.id.edt_greeting_input);
        // The default greeting is kept so that setGreetingText can grey it out like a hint and the
        // input click can tell it apart from user text.
        defaultGreeting = getString(R.string.sc_dialog_swipe_gift_you_melt);
        // The input is not focusable, so a tap goes to onClick, which opens the separate greeting
        // editor instead of a keyboard.
        greetingInput.setFocusable(false);
        greetingInput.setInputType(InputType.TYPE_CLASS_TEXT);
        setGreetingText(defaultGreeting);
        sendButton = findViewById(R.id.tv_gift_send);

        // Chat sends need no greeting, so the input is hidden and the send button gets a fixed
        // 136dp width with weight 0 instead of sharing the row.
        if (source == 2) {
            greetingInput.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) sendButton.getLayoutParams();
            layoutParams2.width = DisplayUtils.dpToPx(this, 136.0F);
            layoutParams2.weight = 0;
            sendButton.setLayoutParams(layoutParams2);
        } else if (source == 4) {
            // Source 4 sets the scroll area to a fixed dimension and shows the recipient's profile
            // card; tapping an item on the card opens the report dialog for that user.
            ViewGroup.LayoutParams layoutParams3 = contentScroll.getLayoutParams();
            layoutParams3.height = getResources().getDimensionPixelSize(R.dimen.sc_gift_container);
            contentScroll.setLayoutParams(layoutParams3);

            profileContainer.setVisibility(View.VISIBLE);
            profileContainer.setUserInfo(matchUser);
            profileContainer.setOnItemClickListener((view, position) -> DialogHelper.showReportDialog(GiftSelectorActivity.this, matchUser.uid, 1));
        }

        // The tip popup is created for every source but shown only for source 4 in showTipPopup.
        tipPopup = new SleeperGuidePopup(this);
        if (matchUser != null) {
            tipPopup.setGiftName(matchUser.userName);
        }

        // With a navigation bar present, the top bar and indicator margins shrink by 10dp each so
        // the panel still fits.
        isCompactLayout = ActivityUtils.hasNavigationBar(this);
        if (isCompactLayout) {
            // shrink the margins to fit the compact layout
            ViewGroup.MarginLayoutParams layoutParams4 = (ViewGroup.MarginLayoutParams) topBarView.getLayoutParams();
            layoutParams4.topMargin -= DisplayUtils.dpToPx(this, 10.0F);
            topBarView.setLayoutParams(layoutParams4);

            ViewGroup.MarginLayoutParams layoutParams5 = (ViewGroup.MarginLayoutParams) panelIndicator.getLayoutParams();
            layoutParams5.topMargin -= DisplayUtils.dpToPx(this, 10.0F);
            layoutParams5.bottomMargin -= DisplayUtils.dpToPx(this, 10.0F);
            panelIndicator.setLayoutParams(layoutParams5);
        }
        // The adapter wraps pageViews itself, so later rebuilds in setupPages only need
        // notifyDataSetChanged.
        emojiAdapter = new ViewListPagerAdapter(pageViews);
        panelPager.setAdapter(emojiAdapter);

        // Shows the locally held coin balance, which sendGiftRequest lowers after a successful
        // paid send.
        goldAmount.setText(FormatUtils.formatNumber(UserManager.getInstance().pollTime));

        // With the six placeholders this builds a single page of empty slots until loadGifts
        // replaces the list.
        setupPages();
        playEnterAnimation();
        bindListeners();

        refreshGifts();
    }

    /**
     * Inflates the one-time guidance overlay, with the recipient's name in its text when known,
     * and records that it was shown. It is skipped when the flag is already set or in the lite
     * app. It is called only after a successful gift load.
     */
    private void showGuideTips() {
        if (!ChallengeConfig.isGiftSelectorGuidance(this) && !PackageInfo.isSnapLiteApp()) {
            guideView = guidanceStub.inflate();
            if (matchUser != null) {
                TextView tips = guideView.findViewById(R.id.tv_gift_guide_tips);
                tips.setText(String.format(getString(R.string.sc_text_swipe_gift_sending_gifts), matchUser.userName));
            }

            ChallengeConfig.markGiftSelectorGuidanceShown(this);
        }
    }

    /**
     * Called from the enter fade's end; the isFinishing check avoids showing a popup over an
     * activity that is closing.
     */
    private void showTipPopup() {
        if (isFinishing()) {
            return;
        }

        // Only source 4 shows the tip, and only while the config still asks for it. It is anchored
        // 16dp above the send button and then dismissed in config so it appears once.
        if (source == 4) {
            if (ChallengeConfig.shouldShowSnapGiftGuide(this)) {
                tipPopup.setYOffset(-DisplayUtils.dpToPx(this, 16.0F));
                tipPopup.showAbove(sendButton);
                ChallengeConfig.dismissSnapGiftGuide(this);
            }
        }
    }

    /**
     * A tap on the root background outside the panel and a tap on the close icon both close
     * through onClick; the page listener keeps the indicator dot in step with swipes.
     */
    private void bindListeners() {
        giftPanelRoot.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        greetingInput.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        retryText.setOnClickListener(this);
        panelPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                panelIndicator.setIndex(position);
            }
        });
    }

    /**
     * Every finish() call, including those after a successful send, runs the exit animation; the
     * activity actually closes in the animator's end callback.
     */
    @Override
    public void finish() {
        playExitAnimation();
    }

    /**
     * Reads the recipient and source, seeds six placeholder gifts for the first page, and logs a
     * page view tagged with where it was opened from.
     */
    private void readIntentArgs() {
        matchUser = (MatchUser) getIntent().getSerializableExtra("friend");
        // A missing source defaults to 2, the chat path.
        source = getIntent().getIntExtra("source", 2);

        for (int i = 0; i < 6; i++) {
            gifts.add(new GiftBean());
        }

        // Source 4 matches none of these branches, so its events carry no "from" value.
        if (source == 2) {
            eventParams.put("from", "chat");
        } else if (source == 1) {
            eventParams.put("from", "swipe");
        } else if (source == 0) {
            eventParams.put("from", "profile");
        }

        ChallengeLauncher.trackEventWithMap("social_homepage_gift_send_pv", eventParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from the greeting editor opened with request code 16: the returned text replaces
        // the greeting, and the gift_send flag sends right away.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            if(data != null) {
                String message = data.getStringExtra("gift_input");
                boolean autoSend = data.getBooleanExtra("gift_send", false);
                setGreetingText(message);
                if (autoSend) {
                    trySendGift();
                }
            }
        }
    }

    /**
     * The loading dialog is dismissed before super.onDestroy and the fade animator is cancelled,
     * so no dialog or animation outlives the window.
     */
    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
        loadingDialog = null;

        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
            tipPopup = null;
        }

        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    /**
     * Fades the root background alpha from 0 to 255 while the panel slides up from one panel
     * height below to its place, both over 500ms.
     */
    private void playEnterAnimation() {
        fadeAnimator = ValueAnimator.ofFloat(0, 1);
        fadeAnimator.setDuration(500);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // mutate() keeps the alpha change off other users of the same background drawable.
                // For example, an animated value of 0.5 gives alpha 127.
                giftPanelRoot.getBackground().mutate().setAlpha((int) (value * 255));
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The destroyed check stops the tip popup from showing if the activity went away
                // during the 500ms fade.
                if (!ActivityUtils.isActivityDestroyed(GiftSelectorActivity.this)) {
                    showTipPopup();
                }
            }
        });
        fadeAnimator.start();

        // Y goes from 1.0 to 0 of the panel's own height, so the panel rises from just below its
        // resting place.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500);
        giftPanel.startAnimation(animation);
    }

    /**
     * Reverses the enter animation: the background fades from 255 to 0 while the panel slides down
     * by its own height, both over 500ms.
     */
    private void playExitAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                giftPanelRoot.getBackground().mutate().setAlpha((int) (value * 255));
            }
        });
        animator.start();

        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        animation.setDuration(500);
        giftPanel.startAnimation(animation);

        // The end listener is added after start(), which still works because the animator has
        // 500ms left to run. It closes without the base finish animation and again turns off the
        // system transition.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finishWithoutAnimation();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Routes all clicks. Both close paths log their type and go through onBackPressed, so an open
     * guide overlay is hidden first.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_gift_panel_root) {
            eventParams.put("type", "mask_close");
            ChallengeLauncher.trackEventWithMap("social_chat_gift_click", eventParams);
            onBackPressed();
        } else if (id == R.id.iv_gift_panel_close) {
            eventParams.put("type", "icon_close");
            ChallengeLauncher.trackEventWithMap("social_chat_gift_click", eventParams);
            onBackPressed();
        } else if (id == R.id.edt_greeting_input) {
            // While the default greeting is still shown, the editor opens blank rather than
            // prefilled with it.
            if (defaultGreeting.equals(greetingInput.getText().toString())) {
                GiftSendActivity.start(this, "", 16);
            } else {
                GiftSendActivity.start(this, greetingInput.getText().toString(), 16);
            }
        } else if (id == R.id.tv_gift_send) {
            ChallengeLauncher.trackEventName("social_homepage_gift_send_click");
            trySendGift();
        } else if (id == R.id.tv_item_retry) {
            // Reloading goes ahead only when checkNetworkAndToast returns false, and the view goes
            // back to the spinner state first.
            if (!ChatUtils.checkNetworkAndToast(this)) {
                itemContainer.setVisibility(View.INVISIBLE);
                placeholderView.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                loadGifts();
            }
        }
    }

    /**
     * Proceeds only with a selected gift that has a goods id and when checkNetworkAndToast returns
     * false. It then picks the recharge dialog, the chat send or the request send.
     */
    private void trySendGift() {
        if (selectedGift != null && !TextUtils.isEmpty(selectedGift.mGoodsId)
                && !ChatUtils.checkNetworkAndToast(this)) {
            long balance = UserManager.getInstance().pollTime;
            // For example, a balance of 50 with a price of 99 opens the not-enough-coins dialog
            // instead of sending.
            if (balance < selectedGift.mPrice) {
                openRecharge();
            } else {
                // Chat sends skip the greeting; every other source must have non-empty greeting
                // text, otherwise a toast asks for input.
                if (source == 2) {
                    sendChatGift(selectedGift);
                } else {
                    Editable text = greetingInput.getText();
                    if (text.length() == 0) {
                        showLongToastMessage(getString(R.string.sc_dialog_swipe_gift_input));
                    } else {
                        sendGiftRequest(text.toString());
                    }
                }
            }
        }
    }

    /**
     * Slices gifts into pages of six, each a 3-column grid with its own adapter. For 14 gifts:
     * remainder 2 and quotient 2 give 3 pages, and the last covers indexes 12 to 13. An empty list
     * gives zero pages.
     */
    private void setupPages() {
        pageViews.clear();

        int remainder = gifts.size() % 6;
        int quotient = gifts.size() / 6;
        int pages = remainder == 0 ? quotient : (quotient + 1);
        panelIndicator.setSize(pages);

        pageAdapters.clear();
        for (int i = 0; i < pages; i++) {
            final int start = i * 6;
            final int end;
            // Only the last page of a list whose size is not a multiple of six is shorter; in the
            // 14-gift case it ends at 12 + 2 = 14.
            if (i == pages - 1 && remainder != 0) {
                end = start + remainder;
            } else {
                end = start + 6;
            }
            // Each page gets its own copy of its slice, so a later clear of gifts does not change
            // a page already built.
            CopyOnWriteArrayList<GiftBean> page = new CopyOnWriteArrayList<>(gifts.subList(start, end));

            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);

            GiftPanelAdapter adapter = new GiftPanelAdapter(this, page);
            pageAdapters.append(i, adapter);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Turns a page-local position into a gift index using the page's start
                    // captured at build time. For example, position 2 on page 1 is gifts[8]. The
                    // bounds check guards against a list that has changed since the page was
                    // built.
                    int p = position + start;
                    if (p >= 0 && p < gifts.size()) {
                        selectedGift = gifts.get(p);
                        eventParams.put("type", selectedGift.mGoodsId);
                        ChallengeLauncher.trackEventWithMap("social_chat_gift_click", eventParams);
                        // Finds the clicked page's index by adapter identity, and updateSelection
                        // then clears the highlight on every other page.
                        int index = pageAdapters.indexOfValue(adapter);
                        updateSelection(index);
                    }
                }
            });

            recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            recyclerView.setPadding(DisplayUtils.dpToPx(this, 16.0F), 0, DisplayUtils.dpToPx(this, 16.0F), 0);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            int space = DisplayUtils.dpToPx(this, isCompactLayout ? 4.0F : 14.0F);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, space, false, false));
            recyclerView.setAdapter(adapter);

            // Highlighting slot 0 of the first page matches loadGifts, which selects gifts.get(0),
            // the cheapest gift after sorting.
            if (i == 0) {
                adapter.setSelectedPosition(0);
            }

            pageViews.add(recyclerView);
        }
        emojiAdapter.notifyDataSetChanged();
    }

    /**
     * Walks page keys 0..size-1 and resets every page except selectionIndex to no selection. A
     * missing adapter stops the whole walk.
     */
    private void updateSelection(int selectionIndex) {
        for (int index = 0; index < pageAdapters.size(); index++) {
            GiftPanelAdapter adapter = pageAdapters.get(index);
            if (adapter == null) {
                return;
            }

            if (index == selectionIndex) {
                continue;
            }

            adapter.setSelectedPosition(-1);
        }
    }

    /**
     * Posts a paid gift with the greeting as its comment, behind a blocking dialog that is
     * dismissed in onAfter unless the activity is finishing. The request is signed over the path
     * built from the sender and recipient ids.
     */
    private void sendGiftRequest(String note) {
        final Dialog dialog = DialogHelper.createCustomDialog(this);
        dialog.show();

        HashMap<String, Object> map = new HashMap<>();
        map.put("goodsNo", selectedGift.mGoodsId);
        map.put("orderId", ChatMessageSender.generateMessageId());
        map.put("comment", note);
        map.put("lang", Locale.getDefault().getLanguage());
        String sign = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/send/gift/%s",
                this.userInfo.uid, this.matchUser.uid));

        // The sender uid is passed both as the path user and as a separate argument, next to the
        // signature computed for that same path.
        ApiFactory.createApiService().sendGift(this.userInfo.uid, this.matchUser.uid, map, this.userInfo.uid, sign)
                .enqueue(new ApiCallback<BaseResponseModel<SendGift>>() {
                    @Override
                    protected void onAfter() {
                        super.onAfter();
                        if (!isFinishing()) {
                            DialogHelper.dismissDialog(dialog);
                        }
                    }

                    @Override
                    protected void onFail(int errorCode, String errorMessage) {
                        showLongToastMessage(errorMessage + ":" + errorCode);
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<SendGift> result) {
                        if (result != null) {

                            if (isServerException(result.code)) {

                            } else if (isServerException(result.code)) {

                            } else {
                                showLongToastMessage(result.message + ":" + result.code);
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResponseModel<SendGift> result) {
                        // On success the send is recorded as a local user event before any
                        // navigation or finish.
                        UserEventTable.saveEvent(UserManager.getInstance().getCurrentUser().uid,
                                "send_gift");

                        // A match reported by the server opens the chat, except for source 4.
                        if (result.data.mMatched && source != 4) {
                            openChat();
                        }

                        // update local users coin
                        UserManager.getInstance().pollTime -= (long) selectedGift.mPrice;
                        // For example, a balance of 300 minus a price of 99 leaves 201; listeners
                        // are then told that the coin count changed.
                        GoldManager.notifyListeners(true);

                        GiftZipHelper.showGift(GiftSelectorActivity.this, selectedGift);

                        // The caller receives the gift price under "receiveRewards", and finish()
                        // then runs the exit animation.
                        Intent intent = new Intent();
                        intent.putExtra("receiveRewards", selectedGift.mPrice);
                        setResult(RESULT_OK, intent);
                        finish();
                     }
                });
    }

    /**
     * The "chat_gift" label is passed to the not-enough-coins dialog from both the balance check
     * and error 8005.
     */
    private void openRecharge() {
        DialogHelper.showNotEnoughCoinsDialog(GiftSelectorActivity.this, "chat_gift");
    }

    /**
     * Builds an outgoing chat message that carries the gift body, sends it for the recipient's
     * friend state, and on success plays the gift and returns the message to the caller.
     */
    private void sendChatGift(GiftBean gift) {
        chatMessage = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
        chatMessage.msgType = source == 2 ? 905 : 906;
        chatMessage.fromUid = getUserInfo().uid;
        chatMessage.toUid = matchUser.uid;
        // sendTime starts as now() divided by 1000; a successful response replaces it with the
        // server's "time" value.
        chatMessage.sendTime = NetworkTime.now() / 1000L;
        chatMessage.imageUrl = getUserInfo().headImg;
        chatMessage.msgId = ChatMessageSender.generateMessageId();
        chatMessage.body = gift.getBody(chatMessage.msgId);

        // The loading dialog stays up until the send callback; it is skipped if the activity is
        // already finishing.
        loadingDialog.show();
        ChatMessageSender.sendMessageWithCallback(chatMessage, matchUser.friendState, new ChatMessageApi.SendCallback() {
            @Override
            public void onResult(boolean success, String response, int errorCode) {
                if (isFinishing()) {
                    return;
                }

                dismissLoading();
                if (success) {
                    GiftZipHelper.showGift(GiftSelectorActivity.this, gift);
                    try {
                        // Server time and id overwrite the local values. A missing "time" gives 0
                        // and a missing "msgId" gives "". A parse error is logged and leaves
                        // whatever was already assigned.
                        if (!StringUtils.isEmpty(response)) {
                            String messageTime = JsonUtils.getStringOrDefault(new JSONObject(response), "time", "0");
                            String messageId = JsonUtils.getStringOrDefault(new JSONObject(response), "msgId", "");
                            chatMessage.sendTime = Long.parseLong(messageTime);
                            chatMessage.msgId = messageId;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Type 2 is set on success before the message is returned; the 401 and 403
                    // failures set type 3 instead.
                    chatMessage.type = 2;
                    finishWithGift(gift);
                } else {
                    // Error 8005 opens the recharge dialog, 8006 and 8007 show a retry toast, and
                    // 401 or 403 pass a copy of the failed message to push listeners when any are
                    // registered. Other codes do nothing visible.
                    if (errorCode == 8005) {
                        openRecharge();
                    } else if (errorCode == 8006 || errorCode == 8007) {
                        showLongToast(R.string.toast_network_error_and_retry);
                    } else if (errorCode == 401 || errorCode == 403) {
                        chatMessage.type = 3;
                        if (PushMessageHandler.hasListeners()) {
                            PushMessageHandler.notifyListenersError(errorCode, chatMessage.copy());
                        }
                    }
                    // Cleared on every failure, so no stale message can be attached to a later
                    // result.
                    chatMessage = null;
                }
            }
        });
    }

    /**
     * Returns RESULT_OK, and when a chat message exists its body is replaced by the gift
     * serialized to JSON before it is attached as "chat_model".
     */
    private void finishWithGift(GiftBean gift) {
        Intent intent = new Intent();
        if (chatMessage != null) {
            chatMessage.body = JsonUtils.toJson(gift);
            intent.putExtra("chat_model", chatMessage);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Without a current uid it returns and leaves the spinner showing. Offline, it shows the retry
     * layout; online, it loads the list.
     */
    public void refreshGifts() {
        if (StringUtils.isEmpty(getUserInfo().uid)) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected(this)) {
            itemContainer.setVisibility(View.INVISIBLE);
            placeholderView.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        } else {
            loadGifts();
        }
    }

    /**
     * Reads the current user once and caches it, so later reads in this screen see the same
     * object.
     */
    private UserBaseInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = UserManager.getInstance().getCurrentUser();
        }
        return userInfo;
    }

    /**
     * The list request's page type is 2 for the chat source and 1 for every other source.
     */
    private int getSendPageType() {
        if (source == 2) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Requests the user's gift list, signed over the giftlist path, and on success swaps the
     * placeholders for the sorted result. A failure or an unexpected code shows the retry layout.
     */
    private void loadGifts() {
        String sign = UserManager.signUrl(String.format(Locale.US, "/user/%s/giftlist", getUserInfo().uid));
        ChallengeApi api = ApiFactory.createApiService();
        api.getUserGiftList(getUserInfo().uid, 4, Locale.getDefault().getLanguage(),
                getSendPageType(), getUserInfo().uid, sign)
                .enqueue(new ApiCallback<BaseResponseModel<List<GiftBean>>>() {
                    @Override
                    protected void onFail(int errorCode, String errorMessage) {
                        itemContainer.setVisibility(View.INVISIBLE);
                        placeholderView.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<List<GiftBean>> result) {
                        itemContainer.setVisibility(View.INVISIBLE);
                        placeholderView.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onSuccess(BaseResponseModel<List<GiftBean>> result) {
                        // An empty result returns early: the placeholders stay and the spinner
                        // keeps showing, because no visibility is changed.
                        if (CollectionUtils.isEmpty(result.data)) {
                         return;
                        }
                        // Sorts by ascending price. For example, 99, 10, 50 becomes 10, 50, 99,
                        // and gifts of equal price keep their server order because the sort is
                        // stable.
                        Collections.sort(result.data, new Comparator<GiftBean>() {
                            @Override
                            public int compare(GiftBean o1, GiftBean o2) {
                                if (o1.mPrice > o2.mPrice) {
                                    return 1;
                                }
                                if (o1.mPrice < o2.mPrice) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                        gifts.clear();
                        gifts.addAll(result.data);
                        // Preselects the cheapest gift to match the slot highlighted on the first
                        // page that setupPages builds.
                        selectedGift = gifts.get(0);
                        setupPages();

                        // The guidance overlay is offered only once real gifts are shown.
                        showGuideTips();

                        itemContainer.setVisibility(View.VISIBLE);
                        placeholderView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds a MatchUser with only the uid, name and avatar, and opens the selector for a result
     * under requestCode.
     */
    public static void startFromActivity(Activity context, String uid, String name, String avatar, int source,
                                         int requestCode) {
        MatchUser user = new MatchUser();
        user.uid = uid;
        user.userName = name;
        user.headImg = avatar;

        Intent intent = new Intent(context, GiftSelectorActivity.class);
        intent.putExtra("friend", user);
        intent.putExtra("source", source);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startFromFragment(Fragment fragment, String uid, String name, String avatar, int source,
                                         int requestCode) {
        MatchUser user = new MatchUser();
        user.uid = uid;
        user.userName = name;
        user.headImg = avatar;

        Intent intent = new Intent(fragment.getActivity(), GiftSelectorActivity.class);
        intent.putExtra("friend", user);
        intent.putExtra("source", source);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the caller's full MatchUser object instead of building one from separate fields.
     */
    public static void startWithMatchUser(Activity context, MatchUser matchUser, int source, int requestCode) {
        Intent intent = new Intent(context, GiftSelectorActivity.class);
        intent.putExtra("friend", matchUser);
        intent.putExtra("source", source);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * A null or empty text clears the field. The default greeting shows in gray like a hint, and
     * any other text in the darker gray.
     */
    private void setGreetingText(String text) {
        if (!TextUtils.isEmpty(text)) {
            greetingInput.setText(text);

            if (defaultGreeting.equals(text)) {
                greetingInput.setTextColor(ContextCompat.getColor(this, R.color.text_color_gray));
            } else {
                greetingInput.setTextColor(ContextCompat.getColor(this, R.color.background_deep_gray));
            }

        } else {
            greetingInput.setText("");
        }
    }

    /**
     * Opens the chat with the recipient's uid, name and avatar; the selector itself keeps going
     * and finishes after.
     */
    private void openChat() {
        ChatActivity.ActivityBundleInfo bundleInfo = new ChatActivity.ActivityBundleInfo();
        bundleInfo.uid = matchUser.uid;
        bundleInfo.userName = matchUser.userName;
        bundleInfo.headImage = matchUser.headImg;
        ActivityNavigator.startActivity(GiftSelectorActivity.this, ChatActivity.class, bundleInfo);
    }

    /**
     * The first back press only hides a visible guide overlay; the next one closes the panel
     * through the animated finish.
     */
    @Override
    public void onBackPressed() {
        if (guideView != null && guideView.isShown()) {
            guideView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
