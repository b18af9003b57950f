/*
 * Shows the ring-mode start panel. The user picks a gender, sees how many rings are left with a
 * live countdown to their expiry, and taps start to send a join request. On show, the dialog asks
 * ActivityRepository once for the ring status and passes the result to updateRingTimes. That
 * method stores the count and expiry, registers the expiry with the shared MultiCountdown
 * singleton, and refreshes the text and the start button. Ticks are received only while the dialog
 * is attached to a window. Join results, close taps and gender taps go back to the caller through
 * the waiting, retry and selection listeners it sets.
 */
package com.cydelor.challenge.playland;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.database.UserEventTable;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.MultiCountdown;
import com.cydelor.challenge.vote.DatingStatusResponse;
import com.cydelor.challenge.widget.GenderSelector;
import com.cydelor.challenge.widget.dialog.ActivityDialog;
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description 铃铛玩法启动弹窗 1、可设置剩余次数与过期时间 2、可设置选择性别的回调
 */
public class RingStartDialog extends ActivityDialog implements MultiCountdown.CounterListener {
    /**
     * Counter key shared with MultiCountdown; onCounterTick ignores ticks with any other tag, so
     * other counters on the singleton never touch this view.
     */
    private static final String TAG = RingStartDialog.class.getSimpleName();
    private ImageView closeView;
    private TextView joinView;
    private GenderSelector genderSelector;
    private DialogHelper.ConfirmCancelListener waitingCallback;
    private SelectionListener selectListener;
    private Dialog loadingDialog;
    private Refreshable retryListener;
    /**
     * Set only after a successful status response, so later show() calls skip the query; a failed
     * query leaves it false and the next show tries again.
     */
    private boolean mIsDatingStatusLoaded;

    /**
     * Gender stored before the views exist so initViews can apply it; the selector only ever
     * receives 0, 1 or 2 through clampGender.
     */
    private int gender = 0; // 性别
    private TextView countdownView; // 倒计时
    /**
     * Remaining rings; 3 until a status response or updateRingTimes replaces it, and zero or less
     * disables the start button.
     */
    private int ringTimes = 3; // 铃铛数量
    /**
     * Expiry from the status response; it starts the MultiCountdown counter and is the duration
     * shown until the first tick replaces it with remainMillis.
     */
    private long expireTime; // 铃铛过期时间
    private ActivityRepository statusRequester = new ActivityRepository();


    public RingStartDialog(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the removeListener call in onDetachedFromWindow, so countdown ticks only
        // reach the dialog while its window is attached.
        MultiCountdown.getInstance().addListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(activity, R.layout.sc_layout_ring_start_dialog, null);
        setContentView(view);
        // initViews must run first, because applyImmersiveMode attaches click listeners to the
        // views it looks up and they would be null otherwise.
        initViews();
        applyImmersiveMode();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MultiCountdown.getInstance().removeListener(this);
    }

    @Override
    public void show() {
        super.show();
        ChallengeLauncher.trackEventName("voice_match_preview_show");
        // Runs after super.show(), which builds the dialog on its first show, so loadingDialog
        // already exists when fetchStatus shows it.
        fetchStatus();
    }

    private void initViews() {
        closeView = findViewById(R.id.sc_iv_dating_dialog_close);
        joinView = findViewById(R.id.sc_iv_dating_dialog_join);
        genderSelector = findViewById(R.id.view_gender_selector);
        countdownView = findViewById(R.id.tv_dating_guidance_countdown);
        // Applies any gender set before onCreate, since setGender only updates the selector once
        // it has been found.
        genderSelector.setSelected(clampGender(gender));
        // Draws the stored values; before any update this is 3 rings with an expiry of 0.
        countdownView.setText(formatCountdown(ringTimes, expireTime));
        loadingDialog = DialogHelper.createCustomDialog(activity);
        updateStartButton();
    }

    private void fetchStatus() {
        // 接口已经成功请求一次后不再刷新状态
        if (mIsDatingStatusLoaded) {
            return;
        }
        loadingDialog.show();
        statusRequester.queryActivityStatus(new ActivityRepository.DatingStatusCallback() {
            @Override
            public void onDatingStatus(DatingStatusResponse status) {
                // A callback can arrive after the activity is destroyed; this check skips all view
                // work then, and the loaded flag stays false.
                if (!ActivityUtils.isActivityDestroyed(activity)) {
                    mIsDatingStatusLoaded = true;
                    loadingDialog.dismiss();
                    // surplus is the remaining count; together with expireTime it refreshes the
                    // counter, the text and the button.
                    updateRingTimes(status.surplus, status.expireTime);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!ActivityUtils.isActivityDestroyed(activity)) {
                    // Only the loading dialog is closed; mIsDatingStatusLoaded stays false, so the
                    // next show() queries again.
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void startGame() {
        // Drops taps that ClickUtils.isFastClick reports as too quick, so a double tap does not
        // send two join requests.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // When checkNetworkAndToast returns true, the start is abandoned before tracking, the
        // loading dialog or the request.
        if (ChatUtils.checkNetworkAndToast(activity)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("option", "play_land_ring_start_click_start");
        ChallengeLauncher.trackEventWithMap("play_land_ring_start_click", map);
        // Dismissed in every joinRing callback branch, as long as the activity is still alive.
        loadingDialog.show();
        joinRing();
    }

    // 根据是否有有效铃铛刷新开始button状态
    private void updateStartButton() {
        // Any count of zero or below, for example a surplus of 0, greys out and disables the
        // button; a positive count restores the white selector background.
        if (ringTimes <= 0) {
            joinView.setEnabled(false);
            joinView.setBackgroundResource(R.drawable.background_gray_round_corner_24);
        } else {
            joinView.setEnabled(true);
            joinView.setBackgroundResource(R.drawable.sc_selector_solid_btn_white_corner_24);
        }
    }

    private void joinRing() {
        // Join Ring 时需要保存本地事件
        UserEventTable.saveEvent(UserManager.getInstance().getCurrentUser().uid, "join_ring");
        // Success and error code 8003 both call waitingCallback.onConfirm, error 1004 asks
        // retryListener to refresh, and any other error shows the generic network error.
        statusRequester.joinActivityMode(activity, new ActivityRepository.ActivityCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!ActivityUtils.isActivityDestroyed(activity)) {
                    loadingDialog.dismiss();
                    if (errorCode == 8003) {
                        if (waitingCallback != null) {
                            waitingCallback.onConfirm();
                        }
                    } else if (errorCode == 1004) {
                        if (retryListener != null) {
                            retryListener.refresh();
                        }
                    } else {
                        ChatUtils.showNetworkError(activity);
                    }
                }
            }

            @Override
            public void onSuccess(String response) {
                if (!ActivityUtils.isActivityDestroyed(activity)) {
                    loadingDialog.dismiss();
                    if (waitingCallback != null) {
                        waitingCallback.onConfirm();
                    }
                }
            }
        });
    }

    private void applyImmersiveMode() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close does not dismiss the dialog here; it only reports through
                // waitingCallback.onCancel and leaves the rest to the caller.
                ChallengeLauncher.trackEventWithParams("voice_match_preview_click", "click", "close");
                if (waitingCallback != null) {
                    waitingCallback.onCancel();
                }
            }
        });
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChallengeLauncher.trackEventWithParams("voice_match_preview_click", "click", "start");
                startGame();
            }
        });
        genderSelector.setOnItemSelectedListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (selectListener != null) {
                    // The selector position goes through trackGenderChoice, which also logs the
                    // choice, so the listener receives 1, 2 or 0.
                    selectListener.select(trackGenderChoice(position));
                }
            }
        });
    }

    public void setWaitingCallback(DialogHelper.ConfirmCancelListener ringWaitingCallback) {
        waitingCallback = ringWaitingCallback;
    }

    public void setSelectListener(SelectionListener genderSelectListener) {
        this.selectListener = genderSelectListener;
    }

    /**
     * Logs two analytics events for the tapped position and returns its gender value: positions 1
     * and 2 map to themselves, and any other position, such as 0 or 5, is logged as both and
     * returns 0.
     */
    private int trackGenderChoice(int position) {
        if (position == 1) {
            ChallengeLauncher.trackEventWithParams("voice_match_preview_click", "click", "male");
            Map<String, String> map = new HashMap<>();
            map.put("option", "play_land_ring_start_click_male");
            ChallengeLauncher.trackEventWithMap("play_land_ring_start_click", map);
            return 1;
        }

        if (position == 2) {
            ChallengeLauncher.trackEventWithParams("voice_match_preview_click", "click", "female");
            Map<String, String> map2 = new HashMap<>();
            map2.put("option", "play_land_ring_start_click_famale");
            ChallengeLauncher.trackEventWithMap("play_land_ring_start_click", map2);
            return 2;
        }

        ChallengeLauncher.trackEventWithParams("voice_match_preview_click", "click", "both");
        Map<String, String> map3 = new HashMap<>();
        map3.put("option", "play_land_ring_start_click_both");
        ChallengeLauncher.trackEventWithMap("play_land_ring_start_click", map3);
        return 0;
    }

    public void setRetryListener(Refreshable refreshable) {
        retryListener = refreshable;
    }

    /**
     * 更新进入面板相关数据
     *
     * @param times      剩余铃铛数
     * @param expireTime 过期时间
     */
    public void updateRingTimes(int times, long expireTime) {
        // Can be called before onCreate; the null checks below let it store the values and start
        // the counter, and initViews draws them later.
        ringTimes = times;
        this.expireTime = expireTime;
        // Restarts the shared counter under TAG with the new expiry; its ticks then drive
        // onCounterTick.
        MultiCountdown.getInstance().setCounter(TAG, this.expireTime);
        if (countdownView != null) {
            countdownView.setText(formatCountdown(ringTimes, expireTime));
        }
        if (joinView != null) {
            updateStartButton();
        }
    }

    public void setGender(int gender) {
        this.gender = gender;
        if (genderSelector != null) {
            genderSelector.setSelected(clampGender(gender));
        }
    }

    /**
     * Fills the localized format string with the ring count first and the ChatUtils.formatDuration
     * text second, so the resource's placeholders must accept them in that order.
     */
    private String formatCountdown(int times, long expire) {
        return String.format(DisplayUtils.getString(activity, R.string.sc_text_ring_entrance_ring_times_left), times, ChatUtils.formatDuration(expire));
    }

    @Override
    public void onCounterTick(String counterTag, long remainMillis) {
        if (TAG.equals(counterTag) && countdownView != null) {
            // Uses the tick's remainMillis rather than expireTime, so the duration counts down
            // while the ring count stays as last set.
            countdownView.setText(formatCountdown(ringTimes, remainMillis));
        }
    }

    /**
     * Keeps the selector within its three values: 1 and 2 stay as they are, and anything else, for
     * example -1 or 3, becomes 0.
     */
    private int clampGender(int gender) {
        switch (gender) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 0:
            default:
                return 0;
        }
    }
}
