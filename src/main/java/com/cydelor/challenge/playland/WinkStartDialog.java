/*
 * Shows the wink-mode start panel. The user picks a gender and taps start, which sends a request
 * through ActivityRepository.quitActivityMode; the rule text is filled in when the dialog is
 * created. Results go back to the caller through the waiting callback, the retry listener and the
 * selection listener it sets, and the close button only calls the waiting callback's onCancel.
 * Unlike the ring panel, it fetches no status and shows no countdown, so the start button keeps
 * its layout state.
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
import com.cydelor.challenge.push.im.emoji.EmojiUtils;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.challenge.widget.GenderSelector;
import com.cydelor.challenge.widget.dialog.ActivityDialog;
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener;
import com.cydelor.common.utils.ClickUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description wink玩法启动弹框设置
 */
public class WinkStartDialog extends ActivityDialog {
    private DialogHelper.ConfirmCancelListener waitingCallback;
    private SelectionListener selectListener;
    private ImageView closeView;
    private TextView joinView;
    private GenderSelector genderSelector;
    private Dialog loadingDialog;
    private Refreshable retryListener;

    /**
     * Gender stored before the views exist; initViews applies it through setGender.
     */
    private int gender = 0;
    private ActivityRepository requester = new ActivityRepository();


    public WinkStartDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(activity, R.layout.sc_layout_wink_start_dialog, null);
        setContentView(view);
        initViews();
        // initViews must run first, because the click listeners attached here need the views it
        // looks up.
        applyImmersiveMode();
    }

    @Override
    public void show() {
        super.show();
        // Only tracks the event; no request is made on show.
        ChallengeLauncher.trackEventName("random_match_preview_show");
    }

    private void initViews() {
        closeView = findViewById(R.id.sc_iv_dating_dialog_close);
        TextView ruleMessageView = findViewById(R.id.tv_dialog_dating_guide_2);
        // Formats the rule string with a character built from a code point, then passes it through
        // EmojiUtils.addEmojiSpans for this TextView before setting it.
        ruleMessageView.setText(EmojiUtils.addEmojiSpans(activity, ruleMessageView,
                String.format(activity.getString(R.string.sc_dialog_wink_rule_content_exciting),
                                FormatUtils.codePointToString(0x1F61C))));
        joinView = findViewById(R.id.sc_iv_dating_dialog_join);
        genderSelector = findViewById(R.id.view_gender_selector);
        // genderSelector has just been found at this point, so a gender set before onCreate now
        // reaches the selector.
        setGender(gender);
        loadingDialog = DialogHelper.createCustomDialog(activity);
    }

    private void startWinkGame() {
        // Drops taps that ClickUtils.isFastClick reports as too quick, so one burst of taps sends
        // one request.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // When checkNetworkAndToast returns true, nothing is tracked or requested.
        if (ChatUtils.checkNetworkAndToast(activity)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("option", "play_land_wink_start_click_start");
        ChallengeLauncher.trackEventWithMap("play_land_wink_start_click", map);
        // Dismissed in every callback branch below, as long as the activity is still alive.
        loadingDialog.show();
        joinWink();
    }

    private void joinWink() {
        // Records the join locally under the current user's uid before the request;
        // getCurrentUser() must return a user here.
        UserEventTable.saveEvent(UserManager.getInstance().getCurrentUser().uid, "join_wink");
        // Success and error code 8003 both call waitingCallback.onConfirm, error 1004 asks
        // retryListener to refresh, and any other error shows the generic network error; a
        // destroyed activity skips all of it.
        requester.quitActivityMode(activity, new ActivityRepository.ActivityCallback() {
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
                // waitingCallback.onCancel.
                ChallengeLauncher.trackEventWithParams("random_match_preview_click", "click", "close");
                if (waitingCallback != null) {
                    waitingCallback.onCancel();
                }
            }
        });
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChallengeLauncher.trackEventWithParams("random_match_preview_click", "click", "start");
                startWinkGame();
            }
        });
        genderSelector.setOnItemSelectedListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (selectListener != null) {
                    // The selector position goes through trackGenderChoice, which logs the choice,
                    // so the listener receives 1, 2 or 0.
                    selectListener.select(trackGenderChoice(position));
                }
            }
        });
    }

    public void setWaitingCallback(DialogHelper.ConfirmCancelListener winkWaitingCallback) {
        this.waitingCallback = winkWaitingCallback;
    }

    public void setSelectListener(SelectionListener genderSelectListener) {
        this.selectListener = genderSelectListener;
    }

    /**
     * Logs two analytics events for the tapped position and returns its gender value: positions 1
     * and 2 map to themselves, and any other position, such as 0 or 4, is logged as both and
     * returns 0.
     */
    private int trackGenderChoice(int position) {
        if (position == 1) {
            ChallengeLauncher.trackEventWithParams("random_match_preview_click", "click", "male");
            Map<String, String> map = new HashMap<>();
            map.put("option", "play_land_wink_start_click_male");
            ChallengeLauncher.trackEventWithMap("play_land_wink_start_click", map);
            return 1;
        } else if (position == 2) {
            ChallengeLauncher.trackEventWithParams("random_match_preview_click", "click", "female");
            Map<String, String> map2 = new HashMap<>();
            map2.put("option", "play_land_wink_start_click_famale");
            ChallengeLauncher.trackEventWithMap("play_land_wink_start_click", map2);
            return 2;
        } else {
            ChallengeLauncher.trackEventWithParams("random_match_preview_click", "click", "both");
            Map<String, String> map3 = new HashMap<>();
            map3.put("option", "play_land_wink_start_click_both");
            ChallengeLauncher.trackEventWithMap("play_land_wink_start_click", map3);
            return 0;
        }
    }

    public void setRetryListener(Refreshable refreshable) {
        this.retryListener = refreshable;
    }

    /**
     * Stores the raw value even before the views exist; once the selector is found it shows the
     * clamped value, so 7 is stored but shown as 0.
     */
    public void setGender(int gender) {
        this.gender = gender;
        if (genderSelector != null) {
            genderSelector.setSelected(clampGender(gender));
        }
    }

    /**
     * Keeps the selector within its three values: 1 and 2 stay as they are, and anything else, for
     * example -1, becomes 0.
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
