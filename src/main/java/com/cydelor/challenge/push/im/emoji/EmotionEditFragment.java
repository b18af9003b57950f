/*
 * Builds a chat input bar fragment that lets the user type text with an emoji grid, record
 * hold-to-talk voice clips, pick GIFs from Giphy's trending feed, open a slide-up menu for photos,
 * camera and voice calls, and browse a game card carousel. initViews wires the widgets once per
 * view creation. User actions go out through a single EmotionActionListener rather than being
 * handled here, and while interactive is false many handlers only call onGifPanelHide. Panel
 * visibility is shared state: showing one panel or the soft keyboard hides the GIF strip, the game
 * list or the menu, and most changes ask the host ChatActivity to scroll to its end. Voice capture
 * uses a fresh AudioRecorder for each press, polled by a self-reposting timer until release,
 * failure or a length limit.
 */
package com.cydelor.challenge.push.im.emoji;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BannerClickListener;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.playland.GameModel;
import com.cydelor.challenge.push.callback.ChatEventListener;
import com.cydelor.challenge.push.im.audio.AudioRecorder;
import com.cydelor.challenge.push.im.server.EmotionImageInfo;
import com.cydelor.challenge.push.chat.EmojiTable;
import com.cydelor.challenge.server.model.GameInviteInfo;
import com.cydelor.challenge.util.AppVariant;
import com.cydelor.challenge.util.Dialogs;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.util.ShareHelper;
import com.cydelor.challenge.widget.BannerLayoutManager;
import com.cydelor.challenge.widget.BannerSnapHelper;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.AppUtils;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带表情的输入框
 */

public class EmotionEditFragment extends Fragment {

    /**
     * Callbacks the host implements. The fragment raises every outward action through the one
     * instance held in actionListener. While interactive is false, many handlers call
     * onGifPanelHide instead of the callback they would normally raise.
     */
    public interface EmotionActionListener {
        // 录音进度
        void onVoiceProgress(int time, boolean withCancelIcon);

        // 发送文字
        void onTextSend(String content);

        // 发送语音
        void onEmojiSelected(int timeLength, String path);

        // 开始录音
        void onVoiceRecordReady();

        /**
         * Raised on ACTION_DOWN of the hold-to-talk button. This comes before the timer restarts
         * the recorder and raises onVoiceRecordReady.
         */
        void onVoiceRecordStart();

        /**
         * Raised when a press ends with the finger swiped up past the cancel threshold, or when
         * the system cancels the touch.
         */
        void onVoiceRecordCancel();

        /**
         * Receives the tapped entry from gifList. It is raised only while interactive is true.
         */
        void onGifSelected(EmotionImageInfo gif);

        /**
         * Raised when the emoji tab, index 0 of the group bar, is tapped.
         */
        void onKeyboardOpen();

        //显示开启语音通话dialog
        void onVoiceCallConfirm();

        /**
         * Raised with the recorder's error code when a recording ends without a usable clip. That
         * happens when the recorder is invalid or failed, is in state 3, or has a length of zero
         * or less.
         */
        void onVoiceFinished(int errorCode);

        /**
         * Raised in place of the requested action by many handlers whenever interactive is false.
         * It is also raised by the non-interactive branches of the game invite wrapper.
         */
        void onGifPanelHide();

        /**
         * Raised after the gift animation has been stopped and rewound to progress 0, and only
         * while interactive.
         */
        void onGiftClick();

        /**
         * Raised from the camera entry, which initCameraAndVoice shows only when
         * AppVariant.isSnapLiteApp(context) is true.
         */
        void onCameraClick();

        /**
         * Raised from the photo row while interactive, unless the current recorder is in state 2.
         */
        void onPhotoPick();

        /**
         * Raised by toggleVoiceMode when it switches from the hold-to-talk button back to the text
         * input, and only while interactive.
         */
        void onVoiceCallStart();
    }

    /**
     * A soft limit on input length. Typing past it only shows a toast, while emoji insertion stops
     * once the caret reaches MAX_INPUT_LENGTH - 2, which is 498.
     */
    private static final int MAX_INPUT_LENGTH = 500;

    private static final String GIPHY_API_KEY = "YOUR_GIPHY_API_KEY";

    protected Bundle arguments;

    /**
     * The inflated layout. Every lookup in initViews, initCameraAndVoice and updateGiftVisibility
     * goes through this field, so setVoiceCallEnabled and setGiftEnabled must not run before
     * onCreateView.
     */
    private View rootView;

    /**
     * 键盘控制
     */
    KPSwitchPanelLinearLayout keyboardPanel;

    // 语音-输入布局控制
    private LinearLayout bottomMenuInChat;
    private RelativeLayout sendOrImageContainer;
    private RelativeLayout cameraRow;
    private RelativeLayout voiceCallRow;
    /**
     * Holds the photo, camera and voice call rows. Its height is animated between 0 and 118 dp,
     * and it is reset to 118 dp once it is hidden.
     */
    private LinearLayout bottomMoreMenu;

    // GIF
    private View gifPanelContainer;
    private RecyclerView gifRecyclerView;
    /**
     * Backing list shared with gifAdapter. It is filled from the cached JSON or appended to by
     * each successful Giphy fetch, and the click handler indexes it directly by adapter position.
     */
    private List<EmotionImageInfo> gifList;
    private EmotionGifAdapter gifAdapter;

    // 输入框布局
    private View keyboardInputContainer;
    private LinearLayout emotionGroupContainer;
    private TextView emotionTipsNew;
    private ClipboardEditText inputEditText;
    private ImageView recordButton;//语音-键盘切换
    private TextView voiceHoldButton;
    private ImageView emojiToggleButton;
    private ImageView sendOrImageButton;
    private ImageView moreButton;
    private ImageView voiceCallButton;//语音通话按钮
    /**
     * Set by the TextWatcher on every edit. It decides whether the more button sends the text or
     * toggles the menu.
     */
    private boolean hasText;//输入框是否有可发送的文字

    private GPHApi giphyClient;
    // 表情控制
    ViewPager emotionPager;
    IndicatorView indicatorView;
    /**
     * Holds the ExpressionInfo for the emoji pages. Each loop pass appends under key 0, so the
     * value read back under key 0 is the one from the last pass; it is used only to size the
     * indicator.
     */
    private SparseArray<ExpressionInfo> pageTags;
    ViewListPagerAdapter emotionPagerAdapter;
    /**
     * True while the text input layout is showing. toggleVoiceMode switches to the hold-to-talk
     * button when this is true, and back to the text input when it is false.
     */
    private boolean isVoiceMode = true;
    // 语音
    private boolean isPressing = false;//是否触摸录音
    float touchStartY = 0;//点击时y坐标
    /**
     * The timer restarts the recorder only after 500 ms have passed since this time. It is reset
     * to 0 on release or cancel.
     */
    long touchStartTime = 0;//点击时间戳
    /**
     * Replaced by a new AudioRecorder on every ACTION_DOWN and null until the first press. That is
     * why the click guards check for null before reading its state.
     */
    AudioRecorder voiceRecorder;

    // 动作监听器
    public EmotionActionListener actionListener;
    /**
     * The wrapper built by setGameInviteListener. It is handed to gameCardAdapter only while game
     * cards are enabled.
     */
    private ChatEventListener gameInviteListener;
    /**
     * Read by initCameraAndVoice to show or hide the voice call entry.
     */
    boolean voiceCallEnabled = false;
    //礼物栏
    public LottieAnimationView giftAnimation;
    boolean giftEnabled = false;
    com.cydelor.challenge.widget.BannerLayoutManager bannerLayoutManager;

    private FrameLayout cameraContainer;
    private FrameLayout photosContainer;
    private FrameLayout voiceCallContainer;

    /**
     * Passed to each new AudioRecorder. It stays empty until setConversationId is called.
     */
    private String conversationId = "";
    /**
     * Recomputed on each ACTION_MOVE. It is true while the finger is more than the threshold above
     * its start point, and is passed to onVoiceProgress as withCancelIcon.
     */
    private boolean cancelVoice = false;
    private boolean gameCardsEnabled = false;
    /**
     * Stays false until the banner reports its first scroll. Until then, onPageSelected callbacks
     * from the banner do not change the adapter's selection.
     */
    private boolean bannerScrolled = false;
    /**
     * Read on every event rather than at wiring time, so a change takes effect on the next tap or
     * callback.
     */
    public boolean interactive = true;
    /**
     * A value set by the host that is reported as the state key of chat_chat_user_click events.
     */
    private int inputState;
    private RecyclerView gameCardList;
    private LinearLayout gameCardSmallContainer;
    private RecyclerView gameCardListSmall;
    private ImageView gameOpenButton;
    private GameListAdapter gameCardAdapter;
    private GameCardAdapter gameCardAdapterSmall;
    /**
     * Reflects the outcome of the last Giphy callback. When it is true, opening the GIF panel
     * retries the fetch.
     */
    private boolean gifLoadFailed;
    /**
     * The voice polling task. It reposts itself through this field, so each new press replaces the
     * task that later ticks refer to.
     */
    private Runnable timerRunnable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Giphy client and the empty collections are created here, before onCreateView,
        // because initViews reads gifList and pageTags straight away.
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        giphyClient = new GPHApiClient(GIPHY_API_KEY);
        pageTags = new SparseArray<>();
        gifList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attach is false: the container supplies only layout parameters, and the fragment
        // framework adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_edit_with_emoji, container, false);
        initViews();
        return rootView;
    }

    public void setInputState(int state) {
        this.inputState = state;
    }


    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Looks up the views and attaches their handlers. It ends with hideKeyboard and
     * initCameraAndVoice, so the panel starts closed and the optional entries match the current
     * flags.
     */
    protected void initViews() {
        bottomMenuInChat = rootView.findViewById(R.id.ll_bottom_menu_in_chat);
        sendOrImageContainer = rootView.findViewById(R.id.rl_send_or_image);
        cameraRow = rootView.findViewById(R.id.rl_camera);
        voiceCallRow = rootView.findViewById(R.id.rl_voice_call);
        bottomMoreMenu = rootView.findViewById(R.id.rl_bottom_more_menu);

        // GIF
        gifPanelContainer = rootView.findViewById(R.id.ll_emotion_gif_panel_container);
        gifRecyclerView = rootView.findViewById(R.id.rv_emotion_gif_panel);

        keyboardInputContainer = rootView.findViewById(R.id.rl_emotion_keyboard_input_container);
        // 输入框
        inputEditText = rootView.findViewById(R.id.et_input_text);
        recordButton = rootView.findViewById(R.id.iv_record_and_keyboard);
        voiceHoldButton = rootView.findViewById(R.id.tv_input_voice);
        sendOrImageButton = rootView.findViewById(R.id.iv_send_or_image);
        voiceCallButton = rootView.findViewById(R.id.iv_voice_call);
        moreButton = rootView.findViewById(R.id.iv_more);
        // 礼物
        giftAnimation = rootView.findViewById(R.id.iv_input_gift);
        //游戏列表
        gameCardList = rootView.findViewById(R.id.banner_layout_game_card_list);
        gameCardSmallContainer = rootView.findViewById(R.id.banner_layout_game_card_list_small);
        gameOpenButton = rootView.findViewById(R.id.iv_game_open);
        gameCardListSmall = rootView.findViewById(R.id.rcv_game_list_small);

        keyboardPanel = rootView.findViewById(R.id.rl_expression_view);
        emojiToggleButton = rootView.findViewById(R.id.iv_expression);
        // 表情
        emotionPager = rootView.findViewById(R.id.vp_expression);
        indicatorView = rootView.findViewById(R.id.idv_index);

        // The adapter and the click handler below share gifList, so an index the adapter reports
        // is also a valid index into gifList.
        gifAdapter = new EmotionGifAdapter(getActivity(), gifList);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gifRecyclerView.setLayoutManager(manager);
        gifRecyclerView.setHasFixedSize(true);
        gifRecyclerView.setAdapter(gifAdapter);
        gifRecyclerView.addItemDecoration(new ItemSpacingDecoration(ResourceUtils.dpToPx(getActivity(), 16), 0, 0, 0));

        gifAdapter.setOnEmotionClickListener(new EmotionGifAdapter.OnEmotionClickListener() {
            @Override
            public void onEmotionClick(View view, int position) {
                EmotionImageInfo gif = gifList.get(position);
                // Without a listener the tap is only logged. Without interactive, only the blocked
                // notice is raised.
                if (actionListener != null) {
                    if (!interactive) {
                        actionListener.onGifPanelHide();
                        return;
                    } else {
                        actionListener.onGifSelected(gif);
                    }
                }
                LogUtils.d("giphy onItemClick", "url = " + gif.originUrl);
            }
        });
        gameOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the carousel with the game id "00". scrollToGame looks this id up through
                // gameCardAdapter.getGameIndex.
                playGameCardAnimation("00");
            }
        });

        emotionGroupContainer = rootView.findViewById(R.id.ll_emotion_group_container);
        emotionTipsNew = rootView.findViewById(R.id.tv_emotion_tips_new);
        // The tips flag at index 0 controls the New badge on the GIF tab. The first tap on a GIF
        // tab clears the flag, so the badge does not come back.
        if (ChallengeConfig.shouldShowGifTips(getActivity(), 0)) {
            emotionTipsNew.setVisibility(View.VISIBLE);
        } else {
            emotionTipsNew.setVisibility(View.GONE);
        }
        // Each child's tag is its index, which the click handler reads back. Child 0 is the emoji
        // tab, any other index opens the GIF panel, and child 0 starts selected.
        for (int i = 0; i < emotionGroupContainer.getChildCount(); i++) {
            View child = emotionGroupContainer.getChildAt(i);
            child.setTag(i);
            child.setSelected(i == 0);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (int) view.getTag();
                    // 表情
                    if (index == 0) {
                        // The emoji panel is opened through a synthetic click on
                        // emojiToggleButton, so the KPSwitchConflictUtil switch callback runs its
                        // usual steps. The click is skipped when keyboardPanel is already shown.
                        if (!isKeyboardShown()) {
                            emojiToggleButton.performClick();
                        }
                        hideGifPanel();
                        refreshChatHeight();
                        if (actionListener != null) {
                            actionListener.onKeyboardOpen();
                        }
                    }
                    // GIF
                    else {
                        if (ChallengeConfig.shouldShowGifTips(getActivity(), 0)) {
                            ChallengeConfig.hideGifTips(getActivity(), 0);
                            emotionTipsNew.setVisibility(View.GONE);
                        }
                        // The GIF panel toggles before the keyboard panel closes. The group bar is
                        // then forced visible and the toggle icon is reset to the emoji drawable.
                        toggleGifPanel();
                        KPSwitchConflictUtil.hidePanelAndKeyboard(keyboardPanel);
                        emotionGroupContainer.setVisibility(View.VISIBLE);
                        emojiToggleButton.setImageResource(R.drawable.selector_emoji);
                    }
                    updateEmotionGroupSelection(index);
                }
            });
        }
        emotionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page carries its ExpressionInfo as its view tag, set in the loop below. The
                // indicator is refreshed from the fields of the page just selected.
                View view = emotionPagerAdapter.getView(position);
                ExpressionInfo pageInfo = (ExpressionInfo) view.getTag();
                indicatorView.setSize(pageInfo.offset);
                indicatorView.setIndex(pageInfo.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 初始化表情
        List<View> emotionPages = new ArrayList<>();
        // Builds four grid pages of seven columns each, and gives each ExpressionAdapter its page
        // number i.
        for (int i = 0; i < 4; i++) {
            GridView gridView = new GridView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridView.setLayoutParams(params);
            gridView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            gridView.setNumColumns(7);
            ExpressionAdapter adapter = new ExpressionAdapter(getActivity(), i);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Reads the adapter attached to the clicked grid, so each page resolves the
                    // emoji from its own adapter; a different adapter type is ignored.
                    Adapter adapter = adapterView.getAdapter();
                    if (adapter instanceof ExpressionAdapter) {
                        sendEmojiAt(i, (ExpressionAdapter) adapter);
                    }
                }
            });
            gridView.setAdapter(adapter);
            ExpressionInfo pageInfo = new ExpressionInfo("emoji", 0, 95, 4, i);
            pageTags.append(0, pageInfo);
            gridView.setTag(pageInfo);
            emotionPages.add(gridView);
        }
        // Without an activity, results is null and resultTime is 0. The empty check then starts a
        // fetch rather than parsing anything.
        String results = (getActivity() == null) ? null : ChallengeConfig.getGiphyFetchResult(getActivity());
        long resultTime = getActivity() == null ? 0L : ChallengeConfig.getGiphyFetchTime(getActivity());
        // Cached results are reused unless FormatUtils.isPastDay reports the saved fetch time or
        // the cache is empty. Otherwise 40 trending GIFs are fetched.
        if (FormatUtils.isPastDay(resultTime) || TextUtils.isEmpty(results)) {
            loadGiphyGifs();
        } else {
            Type listType = new TypeToken<ArrayList<EmotionImageInfo>>() {
            }.getType();
            // Deserializes the JSON that convertGifs saved, back into the same EmotionImageInfo
            // shape.
            List<EmotionImageInfo> newGifList = new Gson().fromJson(results, listType);
            gifList.addAll(newGifList);
            gifAdapter.notifyDataSetChanged();
            gifRecyclerView.scheduleLayoutAnimation();
        }
        // Sets the indicator size from pageTags before the pager adapter exists. Page changes
        // later update it in onPageSelected.
        indicatorView.setSize(pageTags.get(0).offset);
        emotionPagerAdapter = new ViewListPagerAdapter(emotionPages);
        emotionPager.setAdapter(emotionPagerAdapter);

        inputEditText.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);

        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text counts as empty when only spaces and newlines remain. For example, two
                // spaces and a newline restore the more icon and clear hasText, while " a "
                // switches to the send icon.
                if (s.length() == 0 || StringUtils.isBlank(s.toString().replace(" ", "").replace("\n", ""))) {
                    moreButton.setImageResource(R.drawable.selector_more);
                    hasText = false;
                } else {
                    hasText = true;
                    moreButton.setImageResource(R.drawable.selector_send_message);
                    // Only shows a toast, once for each edit that leaves 500 or more characters;
                    // the text itself is left as typed.
                    if (s.length() >= MAX_INPUT_LENGTH) {
                        ToastUtil.show(
                                rootView.getContext(),
                                ResourceUtils.getString(rootView.getContext(), R.string.toast_message_too_long));
                    }
                }

            }
        });
        // 切换语音/键盘输入
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener present and interactive false, only the blocked notice goes out.
                // Toggling is also refused while a recorder is in state 2.
                if (actionListener != null && !interactive) {
                    actionListener.onGifPanelHide();
                } else {
                    if (voiceRecorder == null || voiceRecorder.getState() != 2) {
                        toggleVoiceMode();
                    }
                }
            }
        });
        // 语音输入
        voiceHoldButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideGifPanel();
                        hideGameCards();
                        // DOWN hides the GIF strip and the carousel, creates a new recorder and
                        // starts the polling timer straight away. The recorder is restarted later,
                        // from the timer.
                        touchStartTime = System.currentTimeMillis();
                        touchStartY = event.getY();
                        voiceRecorder = new AudioRecorder(conversationId);
                        isPressing = true;
                        if (actionListener != null) {
                            if (!interactive) {
                                actionListener.onGifPanelHide();
                            } else {
                                actionListener.onVoiceRecordStart();
                            }
                        }
                        startVoiceTimer();
                        voiceHoldButton.setText(R.string.text_release_to_send);
                        voiceHoldButton.setSelected(true);
                        // Cleared here so that a cancel state left from the previous press does
                        // not carry into the first progress report.
                        cancelVoice = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release clears the press flags first, so the next timer tick stops
                        // rescheduling.
                        touchStartTime = 0;
                        isPressing = false;
                        voiceHoldButton.setText(R.string.text_hold_to_talk);
                        voiceHoldButton.setSelected(false);
                        if (actionListener != null) {
                            if (!interactive) {
                                actionListener.onGifPanelHide();
                            } else {
                                // Release is decided in this order. First, a swipe up larger than
                                // ResourceUtils.dpToPx(20) cancels. Next, an invalid recorder,
                                // state 3 or a non-positive length ends with onVoiceFinished.
                                // Otherwise the clip is stopped and its length and file path go to
                                // onEmojiSelected. For example, if dpToPx returns 60, pressing at
                                // y=800 and releasing at y=720 gives 80 > 60, so the clip is
                                // cancelled.
                                if (touchStartY - event.getY() > ResourceUtils.dpToPx(getContext(), 20)) {
                                    voiceRecorder.cancelRecord();
                                    actionListener.onVoiceRecordCancel();
                                } else if (voiceRecorder.isInvalid()) {
                                    voiceRecorder.stopRecordingAsync();
                                    actionListener.onVoiceFinished(voiceRecorder.getErrorCode());
                                } else if (voiceRecorder.getState() == 3 || voiceRecorder.getRecordLength() <= 0) {
                                    voiceRecorder.stopRecordingAsync();
                                    actionListener.onVoiceFinished(voiceRecorder.getErrorCode());
                                } else {
                                    voiceRecorder.stopRecordingAsync();
                                    actionListener.onEmojiSelected(voiceRecorder.getRecordLength(), voiceRecorder.getRecordFilePath());
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Uses the same threshold as the release check, so what the drag shows
                        // matches what release will do. Crossing the threshold pauses a recorder
                        // in state 2, and moving back below it resumes one in state 6.
                        cancelVoice = (touchStartY - event.getY()) - ResourceUtils.dpToPx(getActivity(), 20) > 0;
                        if (cancelVoice && voiceRecorder.getState() == 2) {
                            voiceRecorder.pauseRecord();
                        }
                        if (!cancelVoice && voiceRecorder.getState() == 6) {
                            voiceRecorder.resumeRecord();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A system cancel always discards the recording, wherever the finger is.
                        touchStartTime = 0;
                        isPressing = false;
                        voiceRecorder.cancelRecord();
                        if (actionListener != null) {
                            if (!interactive) {
                                actionListener.onGifPanelHide();
                            } else {
                                actionListener.onVoiceRecordCancel();
                            }
                        }
                        voiceHoldButton.setText(R.string.text_hold_to_talk);
                        voiceHoldButton.setSelected(false);
                        break;
                }

                // Returning true for every event makes this view receive the MOVE and UP events
                // that follow DOWN.
                return true;
            }
        });
        //发送图片
        sendOrImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the recorder is in state 2. Otherwise the tap is tracked and the
                // GIF strip is hidden, even when interactive is false.
                if (voiceRecorder == null || voiceRecorder.getState() != 2) {
                    ShareHelper.trackEvent("social_chat_user_second_click", "from", "photo");
                    hideGifPanel();
                    if (actionListener != null) {
                        if (!interactive) {
                            actionListener.onGifPanelHide();
                        } else {
                            actionListener.onPhotoPick();
                        }
                    }
                }
            }
        });
        //更多按钮
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the interactive check is skipped and the menu logic below still
                // runs.
                if (actionListener != null) {
                    if (!interactive) {
                        actionListener.onGifPanelHide();
                        return;
                    }
                }
                // There are three outcomes: an open menu collapses, typed text is sent, or the
                // closed menu expands.
                if (bottomMoreMenu.getVisibility() == View.VISIBLE) {
                    //如果更多菜单是打开状态执行关闭动画
                    hideBottomMenu();
                } else if (hasText) {
                    if (actionListener != null) {
                        // The text goes through EmojiUtils.decodeEmoji before it is sent, and the
                        // field and hint are then cleared. Without a listener, nothing is sent or
                        // cleared.
                        actionListener.onTextSend(EmojiUtils.decodeEmoji(inputEditText.getText().toString()));
                        inputEditText.setText("");
                        clearInputHint();
                    }
                } else {
                    //获取更多菜单的高度
                    final int height = ResourceUtils.dpToPx(getContext(), 118);
                    LogUtils.i("height", height);
                    bottomMoreMenu.setVisibility(View.VISIBLE);
                    RotateAnimation rotateAnim = new RotateAnimation(0, 45, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setInterpolator(new LinearInterpolator());
                    rotateAnim.setDuration(300);
                    rotateAnim.setFillAfter(true);
                    moreButton.startAnimation(rotateAnim);
                    // Height grows linearly from 0 to 118 dp over 300 ms, and each frame scrolls
                    // the chat to its end. For example, if 118 dp converts to 354 px, the frame at
                    // 0.5 sets the height to (int)(354 * 0.5) = 177 px.
                    ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(300);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float value = (float) valueAnimator.getAnimatedValue();
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomMoreMenu.getLayoutParams();
                            params.height = (int) (height * value);
                            bottomMoreMenu.setLayoutParams(params);
                            refreshChatHeight();
                        }
                    });
                    anim.setInterpolator(new LinearInterpolator());
                    anim.start();
                    // One Animation instance is started on each row, so the rows slide in
                    // together. The camera row joins only in the SnapLite variant.
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_chat_bottom_voice_and_photos_in);
                    sendOrImageContainer.startAnimation(animation);
                    voiceCallRow.startAnimation(animation);
                    if (AppVariant.isSnapLiteApp()) {
                        cameraRow.startAnimation(animation);
                    }
                    bottomMoreMenu.setVisibility(View.VISIBLE);
                    hideGifPanel();
                    hideKeyboard();
                    refreshChatHeight();
                }
            }
        });
        // 礼物
        giftAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation is stopped and rewound before the callback, so the gift icon is at
                // its first frame whether or not the shake was looping.
                giftAnimation.cancelAnimation();
                giftAnimation.setProgress(0);
                if (actionListener != null) {
                    if (!interactive) {
                        actionListener.onGifPanelHide();
                    } else {
                        actionListener.onGiftClick();
                    }
                }
            }
        });
        //语音通话
        voiceCallRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtils.isFastClick drops repeated taps. Off Wi-Fi, the call is confirmed
                // through a dialog first; on Wi-Fi, onVoiceCallConfirm is raised directly.
                if (!ClickUtils.isFastClick()) {
                    ShareHelper.trackEvent("social_chat_user_second_click", "from", "voice_call");
                    if (!NetworkUtils.isWifiConnected(getContext())) {
                        Dialogs.createConformMsgDialog(getActivity(), "Currently not a wifi environment, whether to continue", ResourceUtils.getString(getContext(), R.string.sc_dialog_winking_button_yes), ResourceUtils.getString(getContext(), R.string.sc_dialog_winking_button_no), new Dialogs.GuidanceListener() {
                            @Override
                            public void onJoin() {
                                if (actionListener != null) {
                                    actionListener.onVoiceCallConfirm();
                                }
                            }

                            @Override
                            public void onRules() {

                            }
                        }).show();

                    } else {
                        if (actionListener != null) {
                            actionListener.onVoiceCallConfirm();
                        }
                    }
                }
            }
        });
        // 初始化游戏卡片
        initGameCards();
        //输入域状态改变监听器
        KeyboardUtil.attach(getActivity(), keyboardPanel, new KeyboardUtil.OnKeyboardShowingListener() {
            // 键盘弹出后隐藏其他消息面板
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                // When the soft keyboard appears, the GIF strip and the carousel close and the
                // chat scrolls to its end. The hidden branch does nothing.
                if (isShowing) {
                    hideGifPanel();
                    hideGameCards();
                    refreshChatHeight();
                } else if (isKeyboardShown()) {
                }
            }
        });
        // 输入框点击
        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the field collapses the more menu and resets the toggle to the emoji
                // icon. When not interactive, it also drops focus and closes the panel.
                hideBottomMenu();
                emojiToggleButton.setImageResource(R.drawable.selector_emoji);
                if (actionListener != null && !interactive) {
                    actionListener.onGifPanelHide();
                    inputEditText.clearFocus();
                    KPSwitchConflictUtil.hidePanelAndKeyboard(keyboardPanel);
                }
            }
        });
        // 表情面板切换回调
        KPSwitchConflictUtil.attach(keyboardPanel, emojiToggleButton, inputEditText, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean switchToPanel) {
                // While a recorder is in state 2, the switch is ignored and the icons are left
                // untouched.
                if (actionListener != null && !interactive) {
                    actionListener.onGifPanelHide();
                    KPSwitchConflictUtil.hidePanelAndKeyboard(keyboardPanel);
                } else if (voiceRecorder != null && voiceRecorder.getState() == 2) {

                } else {
                    // The GIF strip is hidden only if keyboardPanel is shown at this moment. The
                    // menu and the carousel are closed in every case.
                    if (isKeyboardShown()) {
                        hideGifPanel();
                    }
                    hideBottomMenu();
                    hideGameCards();
                    refreshChatHeight();
                    // The icon shows where the next tap leads: the keyboard drawable while the
                    // emoji panel is open, the emoji drawable otherwise. Opening the panel also
                    // selects tab 0.
                    if (switchToPanel) {
                        emojiToggleButton.setImageResource(R.drawable.selector_keyboard);
                        emotionGroupContainer.setVisibility(View.VISIBLE);
                        updateEmotionGroupSelection(0);
                    } else {
                        emojiToggleButton.setImageResource(R.drawable.selector_emoji);
                    }
                }
            }
        });

        // Starts with both the panel and the keyboard closed, whatever state the library attach
        // left.
        hideKeyboard();
        initCameraAndVoice();
    }

    /**
     * 更新礼物动画
     */
    public void updateGiftAnimation() {
        // Does nothing when detached. When shake is enabled, the animation loops and the flag is
        // cleared at once, so later calls only load the same asset without playing it.
        if (getContext() != null) {
            if (ChallengeConfig.isGiftShakeEnabled(getContext())) {
                giftAnimation.setAnimation("lottie/smallGiftShake/data.json");
                giftAnimation.setImageAssetsFolder("lottie/smallGiftShake/images");
                giftAnimation.setRepeatCount(ValueAnimator.INFINITE);
                giftAnimation.playAnimation();
                //设置不在炫耀
                ChallengeConfig.disableGiftShake(getContext());
            } else {
                giftAnimation.setAnimation("lottie/smallGiftShake/data.json");
                giftAnimation.setImageAssetsFolder("lottie/smallGiftShake/images");
            }
        }
    }

    //初始化拍照和语音
    private void initCameraAndVoice() {
        // Can run more than once: setVoiceCallEnabled calls it again to apply a new flag. Each
        // call also reloads the gift animation.
        voiceCallContainer = rootView.findViewById(R.id.ll_voice_call);
        photosContainer = rootView.findViewById(R.id.ll_photos);
        cameraContainer = rootView.findViewById(R.id.ll_camera);
        if (voiceCallEnabled) {
            voiceCallContainer.setVisibility(View.VISIBLE);
        } else {
            voiceCallContainer.setVisibility(View.GONE);
        }
        // The camera entry and its click handler exist only in the SnapLite variant. In other
        // variants the entry is hidden and has no listener.
        if (getContext() != null && AppVariant.isSnapLiteApp(getContext())) {
            cameraContainer.setVisibility(View.VISIBLE);
            cameraContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onCameraClick();
                    }
                }
            });
        } else {
            cameraContainer.setVisibility(View.GONE);
        }
        updateGiftAnimation();
    }

    /**
     * 选中表情组
     */
    private void updateEmotionGroupSelection(int index) {
        // Exactly one child ends up selected, matching index. An index outside the children clears
        // them all.
        for (int i = 0; i < emotionGroupContainer.getChildCount(); i++) {
            emotionGroupContainer.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * The adapters are built only once, guarded by gameCardAdapter being null. Later calls, from
     * hideGameCards, only reapply visibility from gameCardsEnabled.
     */
    private void initGameCards() {
        if (gameCardAdapter == null) {
            //添加游戏列表
            List<GameModel> images = new ArrayList<>(GameModel.getGameList());
            // The large carousel ends with a placeholder item whose game id is "". The small strip
            // below ends with one whose id is "-1".
            images.add(new GameModel("", R.drawable.sc_game_image_coming_soon));
            gameCardAdapter = new GameListAdapter(images);
            gameCardList.setAdapter(gameCardAdapter);

            bannerLayoutManager = new BannerLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL);
            bannerLayoutManager.setItemSpacing(80);
            bannerLayoutManager.setScaleFactor(1.3f);
            gameCardList.setLayoutManager(bannerLayoutManager);

            bannerLayoutManager.setOnBannerPageListener(new BannerLayoutManager.OnBannerPageListener() {
                @Override
                public void onPageSelected(int position) {
                    // Selection from banner paging takes effect only after the first scroll
                    // callback. Selection set by scrollToPosition goes through setSelectedPosition
                    // directly.
                    if (bannerScrolled) {
                        gameCardAdapter.setSelectedPosition(position);
                    }
                }

                @Override
                public void onPageScrolled(int position) {
                    if (!bannerScrolled) {
                        bannerScrolled = true;
                    }
                }
            });
            List<GameModel> riffImages = GameModel.getGameList();
            riffImages.add(new GameModel("-1", R.drawable.sc_image_game_comming_soon_small));
            gameCardAdapterSmall = new GameCardAdapter(riffImages);
            gameCardAdapterSmall.setItemClickListener(new BannerClickListener() {
                @Override
                public void onItemClick(int position, int resId) {
                    // The id of the tapped small card decides which game the carousel opens at
                    // after the expand animation.
                    String gameId = gameCardAdapterSmall.getGameId(position);
                    playGameCardAnimation(gameId);
                }
            });
            gameCardListSmall.setAdapter(gameCardAdapterSmall);
            LinearLayoutManager managerSmall = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            gameCardListSmall.setLayoutManager(managerSmall);

            // The fling listener is cleared first because a RecyclerView holds only one
            // OnFlingListener, and SnapHelper.attachToRecyclerView throws if one is already set.
            gameCardList.setOnFlingListener(null);
            new BannerSnapHelper().attachToRecyclerView(gameCardList);
        }
        // When cards are enabled, visibility goes through setGameCardsEnabled, which also attaches
        // the invite wrapper. Otherwise only the small strip is hidden.
        if (gameCardsEnabled) {
            setGameCardsEnabled(gameCardsEnabled);
        } else {
            gameCardSmallContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while game cards are disabled. A pending valid invite takes precedence over
     * gameId: the list jumps to the invite's index and scrolling is locked. Otherwise the
     * requested game is selected and scrolling is unlocked. In both cases the large list replaces
     * the small strip, and the chat scrolls.
     */
    public void scrollToGame(String gameId) {
        if (gameCardsEnabled) {
            int index = gameCardAdapter.getGameIndex(gameId);
            if (gameCardAdapter.hasValidInvite()) {
                index = gameCardAdapter.getInviteIndex();
                gameCardList.scrollToPosition(index);
                gameCardAdapter.setSelectedPosition(index);
                gameCardSmallContainer.setVisibility(View.GONE);
                gameCardList.setVisibility(View.VISIBLE);
                bannerLayoutManager.lockScroll();
            } else {
                gameCardList.scrollToPosition(index);
                gameCardAdapter.setSelectedPosition(index);
                gameCardSmallContainer.setVisibility(View.GONE);
                gameCardList.setVisibility(View.VISIBLE);
                bannerLayoutManager.unlockScroll();
            }
            refreshChatHeight();
        }
    }

    /**
     * Animates the small strip as if it were expanding out of the tapped card, then opens the
     * large carousel at gameId when the animation ends. It does nothing while cards are disabled.
     */
    private void playGameCardAnimation(final String gameId) {
        if (gameCardsEnabled) {
            if (actionListener != null && !interactive) {
                actionListener.onGifPanelHide();
                KPSwitchConflictUtil.hidePanelAndKeyboard(keyboardPanel);
            } else {
                hideKeyboard();
                hideBottomMenu();
                reportGameCardPv();
                refreshChatHeight();
                gameCardAdapterSmall.showAllButtons();
                // Scales by 2.6 horizontally and 3.0 vertically around the strip's bottom centre.
                // Meanwhile it moves by the tapped card's clickCenterOffset horizontally and by
                // dpToPx(35) downward.
                ScaleAnimation animationScale = new ScaleAnimation(1.0f, 2.6f,
                        1.0f, 3.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 1f);

                LogUtils.i("TranslateAnimation", "move x = " + gameCardAdapterSmall.clickCenterOffset
                        + " y = " + ResourceUtils.dpToPx(getContext(), 25));
                TranslateAnimation animationMove = new TranslateAnimation(
                        0,
                        gameCardAdapterSmall.clickCenterOffset,
                        0,
                        ResourceUtils.dpToPx(getContext(), 35));
                AlphaAnimation alphaAnimationGone = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimationGone.setStartTime(250);
                alphaAnimationGone.setDuration(50);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setStartTime(250);
                alphaAnimation.setDuration(50);
                gameCardList.setAnimation(alphaAnimation);
                alphaAnimation.start();
                // AnimationSet(true) makes the children share one interpolator. setDuration(300)
                // on the set pushes that duration down to all three of them.
                AnimationSet animationSet = new AnimationSet(true);

                animationSet.addAnimation(animationMove);
                animationSet.addAnimation(animationScale);
                animationSet.addAnimation(alphaAnimationGone);
                animationSet.setFillAfter(false);
                animationSet.setDuration(300);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The open button hides while the strip expands and returns in
                        // onAnimationEnd.
                        gameOpenButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The swap happens only at the end, so scrollToGame's selection and scroll
                        // lock are applied before the large list becomes visible.
                        scrollToGame(gameId);
                        gameCardSmallContainer.setVisibility(View.GONE);
                        gameOpenButton.setVisibility(View.VISIBLE);
                        gameCardList.setVisibility(View.VISIBLE);
                        gameCardAdapterSmall.hideAllButtons();
                        gameCardSmallContainer.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                gameCardSmallContainer.startAnimation(animationSet);
            }
        }
    }

    /**
     * 开启或者关闭GIF表情
     */
    private void toggleGifPanel() {
        // Each toggle is tracked together with the current inputState. A failed earlier fetch is
        // retried only when the panel opens, never when it closes.
        Map<String, String> mapWithStateAndValue = new HashMap<String, String>();
        mapWithStateAndValue.put("state", String.valueOf(inputState));
        mapWithStateAndValue.put("from", "gif");
        ShareHelper.trackEvent("chat_chat_user_click", mapWithStateAndValue);
        // isShown also requires every ancestor to be visible, so a panel hidden through a parent
        // counts as closed and gets opened.
        if (gifPanelContainer.isShown()) {
            hideGifPanel();
        } else {
            showGifPanel();
            if (gifLoadFailed) {
                loadGiphyGifs();
            }
        }
    }


    public void hideKeyboard() {
        KPSwitchConflictUtil.hidePanelAndKeyboard(keyboardPanel);
    }

    /**
     * Enabling shows the small strip only if the large carousel is not already open. In that case
     * the chat scroll runs 500 ms later, and the stored invite wrapper is attached to the adapter.
     */
    public void setGameCardsEnabled(boolean enabled) {
        gameCardsEnabled = enabled;
        if (gameCardsEnabled) {
            if (gameCardList.getVisibility() != View.VISIBLE) {
                gameCardSmallContainer.setVisibility(View.VISIBLE);
                gameOpenButton.setVisibility(View.VISIBLE);
                ResourceUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshChatHeight();
                    }
                }, 500);
                if (gameInviteListener != null) {
                    gameCardAdapter.setListener(gameInviteListener);
                }
            }
        } else {
            gameCardSmallContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the adapter's invite state to a page label: 0 and 1 report init, 3 reports receive, and
     * 2 reports wait. Any other state sends the event with an empty map.
     */
    private void reportGameCardPv() {
        Map<String, String> mapWithState = new HashMap<>();
        if (gameCardAdapter.getInviteState() == 0
                || gameCardAdapter.getInviteState() == 1) {
            mapWithState.put("page", "init");
        } else if (gameCardAdapter.getInviteState() == 3) {
            mapWithState.put("page", "receive");
        } else if (gameCardAdapter.getInviteState() == 2) {
            mapWithState.put("page", "wait");
        }
        ShareHelper.trackEvent("chat_chat_game_card_pv", mapWithState);
    }


    /**
     * 显示GIF面板
     */
    private void showGifPanel() {
        // Showing GIFs closes both game views, so only one of the two panels occupies the area at
        // a time.
        gifPanelContainer.setVisibility(View.VISIBLE);
        gifRecyclerView.scheduleLayoutAnimation();
        gameCardSmallContainer.setVisibility(View.GONE);
        gameCardList.setVisibility(View.GONE);
        refreshChatHeight();
    }

    /**
     * 隐藏GIF面板
     */
    private void hideGifPanel() {
        // With game cards on, hiding the GIF strip always returns to the small strip and closes
        // the carousel.
        gifPanelContainer.setVisibility(View.GONE);
        if (gameCardsEnabled) {
            gameCardSmallContainer.setVisibility(View.VISIBLE);
            gameCardList.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the carousel, then calls initGameCards, which builds the adapters on first use and
     * otherwise reapplies the small strip's visibility.
     */
    private void hideGameCards() {
        gameCardList.setVisibility(View.GONE);
        if (gameCardsEnabled) {
            gameCardSmallContainer.setVisibility(View.VISIBLE);
        }
        initGameCards();
    }

    /**
     * Collapsing mirrors the open path: the icon rotates from 45 back to 0, and the height shrinks
     * to 0 over 300 ms. The small strip is shown again afterwards whenever cards are enabled, even
     * if the menu was already closed.
     */
    public void hideBottomMenu() {
        if (bottomMoreMenu.getVisibility() == View.VISIBLE) {
            RotateAnimation rotateAnim = new RotateAnimation(45, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setDuration(300);
            rotateAnim.setFillAfter(true);
            moreButton.startAnimation(rotateAnim);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sc_anim_chat_bottom_voice_and_photos_out);
            sendOrImageContainer.startAnimation(animation);
            voiceCallRow.startAnimation(animation);
            if (AppVariant.isSnapLiteApp()) {
                cameraRow.startAnimation(animation);
            }
            // The measured height is captured, so a collapse that starts mid-expansion shrinks
            // from wherever the menu had got to.
            final int height = bottomMoreMenu.getHeight();
            ValueAnimator anim = ValueAnimator.ofFloat(1, 0).setDuration(300);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomMoreMenu.getLayoutParams();
                    params.height = (int) (height * value);
                    bottomMoreMenu.setLayoutParams(params);
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The view is hidden and its height restored to 118 dp only at the end, which
                    // leaves the layout ready for the next expansion.
                    bottomMoreMenu.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomMoreMenu.getLayoutParams();
                    params.height = ResourceUtils.dpToPx(getContext(), 118);
                    bottomMoreMenu.setLayoutParams(params);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.setInterpolator(new LinearInterpolator());
            anim.start();
            if (AppVariant.isSnapLiteApp()) {
                sendOrImageContainer.startAnimation(animation);
            }
        }
        if (gameCardsEnabled) {
            gameCardSmallContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the host to scroll to its end. The host must be a ChatActivity, because the cast throws
     * ClassCastException otherwise.
     */
    private void refreshChatHeight() {
        if (getActivity() != null) {
            ((ChatActivity) getActivity()).scrollToEnd();
        }
    }

    /***
     * 加载giphy返回的表情
     */
    private void loadGiphyGifs() {
        // Requests 40 trending GIFs starting at offset 0. The result arrives in the callback
        // below.
        giphyClient.trending(MediaType.gif, 40, 0, null, new CompletionHandler<ListMediaResponse>() {
            @Override
            public void onComplete(ListMediaResponse response, Throwable e) {
                // The callback can arrive after the fragment has detached, in which case it does
                // nothing.
                if (getActivity() == null) {
                    return;
                }
                // show error
                if (response == null) {
                    LogUtils.d("giphy error", "results null");
                    // A null response and a response without data are both handled as failures:
                    // the flag is set, the panel closes and a toast is shown.
                    gifLoadFailed = true;
                    hideGifPanel();
                    ToastUtil.show(getContext(), R.string.sc_dialog_subscription_error);
                } else if (response.getData() != null) { // success
                    gifLoadFailed = false;
                    List<? extends Media> results = response.getData();
                    LogUtils.d("giphy result", "results = " + new Gson().toJson(results));
                    // convertGifs also writes the converted list to the cache, and the fetch time
                    // is stored afterwards. New items are appended to whatever gifList already
                    // holds.
                    List<EmotionImageInfo> newGifs = convertGifs(results);
                    gifList.addAll(newGifs);
                    gifAdapter.notifyDataSetChanged();
                    gifRecyclerView.scheduleLayoutAnimation();
                    ChallengeConfig.setGiphyFetchTime(getActivity(), NetworkTime.getCurrentTime());
                } else { // no data
                    LogUtils.d("giphy error", "No results found");
                    gifLoadFailed = true;
                    hideGifPanel();
                    ToastUtil.show(getContext(), R.string.sc_dialog_subscription_error);
                }
            }
        });
    }

    /**
     * 转换giphy的回调
     */
    private List<EmotionImageInfo> convertGifs(List<? extends Media> medias) {
        // Maps each Media to an EmotionImageInfo, preferring the downsized rendition for display
        // and size.
        List<EmotionImageInfo> gifs = new ArrayList<>();
        for (Media media : medias) {
            Image image = media.getImages().getOriginal();
            Image downsizedImage = media.getImages().getDownsized();
            Image stillImage = media.getImages().getOriginalStill();
            EmotionImageInfo gif = new EmotionImageInfo();
            gif.mediaId = image.getMediaId();
            gif.originUrl = image.getGifUrl();
            gif.stillUrl = stillImage.getGifUrl();
            gif.url = gif.downsizedUrl = downsizedImage.getGifUrl();
            gif.width = downsizedImage.getWidth();
            gif.height = downsizedImage.getHeight();
            gif.size = downsizedImage.getGifSize();
            gif.type = "gif";
            // Falls back to the original rendition when the downsized one has no URL, or when its
            // width, height or size is 0. For example, a downsized entry of 0x0 takes the
            // original's URL, dimensions and size. originUrl, stillUrl and downsizedUrl keep their
            // own values either way.
            if (TextUtils.isEmpty(gif.url) || gif.width == 0 || gif.height == 0 || gif.size == 0) {
                gif.url = image.getGifUrl();
                gif.width = image.getWidth();
                gif.height = image.getHeight();
                gif.size = image.getGifSize();
            }
            gifs.add(gif);
        }
        // The whole converted batch, not the merged gifList, is what gets cached.
        String json = new Gson().toJson(gifs);
        if (getActivity() != null) {
            ChallengeConfig.setGiphyFetchResult(getActivity(), json);
        }
        return gifs;
    }

    /**
     * Closes every other panel first, then flips between the text input and the hold-to-talk
     * button according to isVoiceMode.
     */
    private void toggleVoiceMode() {
        hideGifPanel();
        hideGameCards();
        hideKeyboard();
        hideBottomMenu();
        if (isVoiceMode) {
            // Switching to hold-to-talk requires both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE,
            // each checked with request code 1. If either is missing, a toast is shown and the
            // mode stays as it was.
            if (AppUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO, 1)
                    && AppUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)) {
                // 此时按钮为键盘，点击切换
                voiceHoldButton.setVisibility(View.VISIBLE);
                sendOrImageButton.setVisibility(View.VISIBLE);
                // In hold-to-talk mode, the small game strip and the open button are shown only
                // while cards are enabled.
                if (gameCardsEnabled) {
                    gameCardSmallContainer.setVisibility(View.VISIBLE);
                    gameOpenButton.setVisibility(View.VISIBLE);
                } else {
                    gameCardSmallContainer.setVisibility(View.GONE);
                }
                keyboardInputContainer.setVisibility(View.GONE);
                recordButton.setImageResource(R.drawable.selector_keyboard);
                KPSwitchConflictUtil.hidePanelAndKeyboard(keyboardPanel);
                emojiToggleButton.setImageResource(R.drawable.selector_emoji);
                isVoiceMode = false;
                Map<String, String> mapWithStateAndValue = new HashMap<String, String>();
                mapWithStateAndValue.put("state", String.valueOf(inputState));
                mapWithStateAndValue.put("from", "voice_btn");
                ShareHelper.trackEvent("chat_chat_user_click", mapWithStateAndValue);
            } else {
                ToastUtil.show(getActivity(), R.string.toast_request_permission);
            }
        } else {
            // 此时按钮为语音，点击切换
            voiceHoldButton.setVisibility(View.GONE);
            keyboardInputContainer.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.selector_record);
            KPSwitchConflictUtil.showKeyboard(keyboardPanel, inputEditText);

            KPSwitchConflictUtil.hidePanelAndKeyboard(keyboardPanel);
            isVoiceMode = true;
            if (actionListener != null) {
                if (!interactive) {
                    actionListener.onGifPanelHide();
                } else {
                    actionListener.onVoiceCallStart();
                }
            }
        }
    }

    /**
     * Runs the first tick synchronously, then reposts every 200 ms, or 500 ms right after a
     * restart, while the button is held. A tick that finds a failed recorder, a released button or
     * a non-interactive state does not repost, which ends the loop.
     */
    private void startVoiceTimer() {
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                if (actionListener != null) {
                    if (!interactive) {
                        actionListener.onGifPanelHide();
                        return;
                    }
                    LogUtils.i("timer", voiceRecorder.isFailed() + "   " + isPressing + " " + voiceRecorder.getRecordLength());

                    // A failure ends polling even while the button is still held, and reports the
                    // recorder's error code before stopping.
                    if (voiceRecorder.isFailed()) {
                        actionListener.onVoiceFinished(voiceRecorder.getErrorCode());
                        voiceRecorder.stopRecordingAsync();
                    } else if (isPressing) {
                        // Once the length reaches 30 in getRecordLength's units, the clip is
                        // stopped and sent while the finger is still down. Polling then ends
                        // because this branch does not repost.
                        if (voiceRecorder.getRecordLength() >= 30) {
                            voiceRecorder.stopRecordingAsync();
                            actionListener.onEmojiSelected(voiceRecorder.getRecordLength(), voiceRecorder.getRecordFilePath());
                        } else {
                            // The recorder restarts only after a 500 ms hold. The ticks at 0, 200
                            // and 400 ms just repost. The tick at 600 ms, with 600 ms elapsed and
                            // state 0, calls restartRecording.
                            if (voiceRecorder.getState() == 0 && (System.currentTimeMillis() - touchStartTime >= 500)) {
                                voiceRecorder.restartRecording();
                                actionListener.onVoiceRecordReady();
                                ResourceUtils.postDelayed(timerRunnable, 500);
                            } else {
                                // Progress is reported only in states 2 and 6. During the wait
                                // before the restart, ticks repost silently.
                                if (voiceRecorder.getState() == 2 || voiceRecorder.getState() == 6) {
                                    actionListener.onVoiceProgress(voiceRecorder.getRecordLength(), cancelVoice);
                                }
                                LogUtils.i("timer", voiceRecorder.getRecordLength());
                                ResourceUtils.postDelayed(timerRunnable, 200);
                            }
                        }
                    }
                }
            }
        };
        timerRunnable.run();
    }

    /**
     * 点击删除按钮，或者点击表情
     */
    private void sendEmojiAt(int emojiId, ExpressionAdapter adapter) {
        // The adapter's last cell acts as delete and sends a KEYCODE_DEL down event to the input.
        // Positions that are not below EmojiTable.emojiCodePoints.length are ignored.
        if (emojiId == adapter.getCount() - 1) {
            inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else if (emojiId < EmojiTable.emojiCodePoints.length) {
            String emotion = adapter.getItem(emojiId);

            ShareHelper.trackEvent("social_chat_emoji_item_click", "value", emotion);
            if (!StringUtils.isBlank(emotion)) {
                // Inserts at the caret only when it sits before position 498. For example, with
                // the caret at 10 and a two-character emoji, the emoji is inserted and the caret
                // moves to 12.
                int position = inputEditText.getSelectionStart();
                if (position < MAX_INPUT_LENGTH - 2) {
                    StringBuilder builder = new StringBuilder(inputEditText.getText().toString());
                    builder.insert(position, emotion);
                    // The whole text is rebuilt and passed to EmojiUtils.addEmojiSpans, so spans
                    // are computed on the combined string rather than only on the new emoji.
                    inputEditText.setText(EmojiUtils.addEmojiSpans(rootView.getContext(), inputEditText, builder.toString()));
                    inputEditText.setSelection(position + emotion.length());
                }
            }
        }
    }

    /**
     * 触发物理返回键事件
     */
    public boolean onBackPressed() {
        emojiToggleButton.setImageResource(R.drawable.selector_emoji);
        if (keyboardPanel.getVisibility() == View.VISIBLE) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(keyboardPanel);
        } else if (gameCardList != null && gameCardList.getVisibility() == View.VISIBLE) {
            hideGameCards();
        } else if (gifPanelContainer != null && gifPanelContainer.isShown()) {
            hideGifPanel();
        } else if (bottomMoreMenu.getVisibility() == View.VISIBLE) {
            hideBottomMenu();
        } else {
            return false;
        }
        return true;
    }

    /**
     * 设置点击回调
     */
    public void setActionListener(EmotionActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Wraps the caller's listener so invite callbacks only report onGifPanelHide while not
     * interactive. onConnected always passes through and unlocks banner scrolling.
     */
    public void setGameInviteListener(final ChatEventListener listener) {
        // Every other callback is forwarded to the caller's listener or blocked depending on
        // interactive.
        gameInviteListener = new ChatEventListener() {
            @Override
            public void onMessageRead(String text) {
                if (!interactive) {
                    if (actionListener != null) {
                        actionListener.onGifPanelHide();
                    }
                } else {
                    listener.onMessageRead(text);
                }
            }

            @Override
            public void onMessageFailed(String text) {
                if (!interactive) {
                    if (actionListener != null) {
                        actionListener.onGifPanelHide();
                    }
                } else {
                    listener.onMessageFailed(text);
                }
            }

            @Override
            public void onMessageDeleted(String text) {
                if (!interactive) {
                    if (actionListener != null) {
                        actionListener.onGifPanelHide();
                    }
                } else {
                    listener.onMessageDeleted(text);
                }
            }

            @Override
            public void onMessageSent(String text) {
                if (!interactive) {
                    if (actionListener != null) {
                        actionListener.onGifPanelHide();
                    }
                } else {
                    listener.onMessageSent(text);
                }
            }

            @Override
            public void onConnected() {
                // bannerLayoutManager must exist by this point, so initGameCards must already have
                // run.
                bannerLayoutManager.unlockScroll();
                listener.onConnected();
            }
        };
        // The wrapper is attached now only if cards are enabled and the adapter is built.
        // Otherwise setGameCardsEnabled attaches the stored wrapper when it shows the strip.
        if (gameCardsEnabled && gameCardAdapter != null) {
            gameCardAdapter.setListener(gameInviteListener);
        }
    }

    public boolean hasGameCardsToShow() {
        // gameCardAdapter is read only when cards are enabled. In that case initGameCards must
        // already have built it.
        return gameCardsEnabled && gameCardAdapter.isInvitePending();
    }

    public void resetGameCards() {
        // Requires initGameCards to have run, because gameCardAdapter is dereferenced
        // unconditionally.
        gameCardAdapter.clearInviteInfo();
    }

    public boolean isGameListVisible() {
        return gameCardList.getVisibility() == View.VISIBLE;
    }

    /**
     * 更新游戏邀请状态
     */
    public void onGameInvite(GameInviteInfo inviteInfo) {
        // Statuses 2, 3 and 4 clear the invite and unlock the carousel. Any other status stores
        // the invite and locks scrolling on its game. A null invite clears the stored one but
        // leaves the lock as it was.
        if (gameCardsEnabled) {
            if (inviteInfo != null) {
                int index = gameCardAdapter.getGameIndex(inviteInfo.gameId);
                gameCardList.scrollToPosition(index);
                gameCardAdapter.setSelectedPosition(index);
                if (inviteInfo.status != 2 &&
                        inviteInfo.status != 4
                        && inviteInfo.status != 3) {
                    gameCardAdapter.setInviteInfo(inviteInfo);
                    bannerLayoutManager.lockScroll();
                } else {
                    gameCardAdapter.setInviteInfo((GameInviteInfo) null);
                    bannerLayoutManager.unlockScroll();
                }
            } else {
                gameCardAdapter.setInviteInfo((GameInviteInfo) null);
            }
            // The carousel opens only while interactive. The page view is reported in both cases.
            if (interactive) {
                gameCardSmallContainer.setVisibility(View.GONE);
                gameCardList.setVisibility(View.VISIBLE);
            }
            reportGameCardPv();
        }
    }

    public void setVoiceCallEnabled(boolean voiceCallEnabled) {
        // Must run after onCreateView, because initCameraAndVoice reads rootView.
        this.voiceCallEnabled = voiceCallEnabled;
        initCameraAndVoice();
    }

    public void setGiftEnabled(boolean giftEnabled) {
        // Must run after onCreateView, because updateGiftVisibility looks the view up through
        // rootView.
        this.giftEnabled = giftEnabled;
        updateGiftVisibility();
    }

    private void updateGiftVisibility() {
        // Re-reads the view from rootView before toggling it, so the field points at the current
        // layout's gift view.
        giftAnimation = rootView.findViewById(R.id.iv_input_gift);
        if (giftEnabled) {
            giftAnimation.setVisibility(View.VISIBLE);
        } else {
            giftAnimation.setVisibility(View.GONE);
        }
    }

    public void clearInputHint() {
        inputEditText.setHint("");
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public boolean isKeyboardShown() {
        // View.isShown returns false when keyboardPanel or any of its ancestors is hidden, not
        // only when the panel itself is.
        return keyboardPanel != null && keyboardPanel.isShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the recorder from the latest press is destroyed. It is null if the user never
        // pressed the voice button.
        if (voiceRecorder != null) {
            voiceRecorder.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the static AudioRecorder playback whenever the fragment pauses, whichever instance
        // started it.
        AudioRecorder.stopPlayback();
    }

    // 初始化Fragment
    public static <T extends Fragment> T newFragment(Class clazz, Bundle args) {
        // Instantiates clazz through reflection, so it needs an accessible no-argument
        // constructor. The cast to T is unchecked, so a class that is not a T fails only where the
        // result is used.
        T instance = null;
        try {
            instance = (T) clazz.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        instance.setArguments(args);
        return instance;
    }
}
