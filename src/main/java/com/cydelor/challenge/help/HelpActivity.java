/*
 * Shows the help screen: the app name, version and icon at the top, then a list of help topics.
 * Each topic opens TextActivity with a question, an optional answer and an optional list of
 * InfoItem entries built from string resources. initViews chooses which topic rows show depending
 * on PackageInfo.isSnapLiteApp(), wires each row to its show method and adds a tap-counting
 * gesture on the app icon. initData then fills the header from the package manager. Two rows show
 * only when isSnapLiteApp() is true and eight only when it is false; four more are not toggled at
 * all.
 */
package com.cydelor.challenge.help;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;

import java.util.ArrayList;

/**
 * The type argument is the empty ActivityBundleInfo declared at the bottom, so this screen adds no
 * launch fields beyond BaseActivityInfo.
 */
public class HelpActivity extends BaseActivity<HelpActivity.ActivityBundleInfo> {
    /**
     * Header views are assigned in initViews and written in initData, so initData depends on
     * initViews having run first.
     */
    ImageView appIcon;
    TextView appNameText;
    TextView versionText;

    /**
     * Topic rows whose visibility initViews switches on isSnapLiteApp(). The notifications, edit
     * profile, report and unmatch rows are not held in fields; they are looked up by id only where
     * their listeners are set.
     */
    private TextView whatIsSweetSnapLiteText;
    private TextView friendsText;
    private TextView howToUseText;
    private TextView getMatchText;
    private TextView getMoreLikesText;
    private TextView superLikeText;
    private TextView undoSwipeText;
    private TextView sendMessageText;
    private TextView searchPreferenceText;
    private TextView whatIsWinkText;

    /**
     * State for the hidden icon gesture. lastClickTime is the previous tap in epoch milliseconds,
     * and clickCount counts the taps that came within 300 ms of the tap before them.
     */
    private long lastClickTime;
    private int clickCount;

    /**
     * Each show method fills a fresh TextActivity.ActivityBundleInfo from string resources and
     * hands it to ActivityNavigator. The help page opened depends only on the fields set: question
     * always, answer and infoList only where a method sets them.
     */
    private void showWhatIsHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.snap_chat_personal_center_help_what_is);
        info.answer = DisplayUtils.getString(this, R.string.snap_chat_personal_center_help_is_an_app);
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * Plain question and answer with no infoList, like showWhatIsHelp.
     */
    private void showFriendsHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.snap_chat_personal_center_help_how_get_friends);
        info.answer = DisplayUtils.getString(this, R.string.snap_chat_personal_center_help_playng_games);
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * No plain answer here. infoList keeps the order of insertion, swipe, match, then chat, with
     * each InfoItem pairing a heading string with its content string.
     */
    private void showHowToUseHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_how_to_use);
        info.infoList = new ArrayList<>();
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(DisplayUtils.getString(this, R.string.sc_text_help_how_to_use_swipe),
                DisplayUtils.getString(this, R.string.sc_text_help_how_to_use_swipe_content)));
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(
                DisplayUtils.getString(this, R.string.sc_text_help_how_to_use_match),
                DisplayUtils.getString(this, R.string.sc_text_help_how_to_use_match_content)));
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(DisplayUtils.getString(this, R.string.sc_text_help_how_to_use_chat),
                DisplayUtils.getString(this, R.string.sc_text_help_how_to_use_chat_content)));
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * Four titled sections and no answer, added in the order more likes, super likes, complete
     * profile, real photo.
     */
    private void showGetMatchHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_get_match);
        info.infoList = new ArrayList<>();
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(
                DisplayUtils.getString(this, R.string.sc_text_help_get_match_give_more_likes),
                DisplayUtils.getString(this, R.string.sc_text_help_get_match_give_more_likes_content)));
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(
                DisplayUtils.getString(this, R.string.sc_text_help_get_match_give_superlikes),
                DisplayUtils.getString(this, R.string.sc_text_help_get_match_give_superlikes_content)));
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(
                DisplayUtils.getString(this, R.string.sc_text_help_get_match_complete_your_profiles),
                DisplayUtils.getString(this, R.string.sc_text_help_get_match_complete_your_profiles_content)));
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(
                DisplayUtils.getString(this, R.string.sc_text_help_get_match_real_photo),
                DisplayUtils.getString(this, R.string.sc_text_help_get_match_real_photo_content)));
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * Two titled sections and no answer: complete profile first, then real photo.
     */
    private void showGetMoreLikesHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_get_more_likes);
        info.infoList = new ArrayList<>();
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(
                DisplayUtils.getString(this, R.string.sc_text_help_get_more_likes_complete),
                DisplayUtils.getString(this, R.string.sc_text_help_get_more_likes_complete_content)));
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(
                DisplayUtils.getString(this, R.string.sc_text_help_get_more_likes_real_photo),
                DisplayUtils.getString(this, R.string.sc_text_help_get_more_likes_real_photo_content)));
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * Combines an answer with one InfoItem whose heading is null, so that item carries content
     * only.
     */
    private void showSuperLikeHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_whats_super_like);
        info.answer = DisplayUtils.getString(this, R.string.sc_text_help_whats_super_like_more_matches);
        info.infoList = new ArrayList<>();
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(null,
                DisplayUtils.getString(this, R.string.sc_text_help_whats_super_like_only_1)));
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * Question and answer only; infoList stays unset.
     */
    private void showUndoSwipeHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_undo_swipe);
        info.answer = DisplayUtils.getString(this, R.string.sc_text_help_undo_swipe_yes);
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * Question and answer only, the same shape as showUndoSwipeHelp.
     */
    private void showSendMessageHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_send_message);
        info.answer = DisplayUtils.getString(this, R.string.sc_text_help_send_message_if_someone);
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * An answer plus two untitled InfoItems, in the order tap, then filters.
     */
    private void showSearchPreferenceHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_search_preference);
        info.answer = DisplayUtils.getString(this, R.string.sc_text_help_search_preference_to_adjust);
        info.infoList = new ArrayList<>();
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(null,
                DisplayUtils.getString(this, R.string.sc_text_help_search_preference_tap)));
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(null,
                DisplayUtils.getString(this, R.string.sc_text_help_search_preference_filters)));
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * The answer string depends on PackageInfo.isSnapLiteApp(), while the question is the same in
     * both cases.
     */
    private void showNotificationsHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_notifications);
        if (PackageInfo.isSnapLiteApp()) {
            info.answer = DisplayUtils.getString(this, R.string.snap_chat_personal_center_help_tap_the_profile);
        } else {
            info.answer = DisplayUtils.getString(this, R.string.sc_text_help_notifications_tap);
        }
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * As with notifications, isSnapLiteApp() picks the answer, and the single untitled completion
     * item is added in both cases.
     */
    private void showEditProfileHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_edit_profile);
        if (PackageInfo.isSnapLiteApp()) {
            info.answer = DisplayUtils.getString(this, R.string.snap_chat_personal_center_help_sign_in);
        } else {
            info.answer = DisplayUtils.getString(this, R.string.sc_text_help_edit_profile_tap);
        }
        info.infoList = new ArrayList<>();
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(null,
                DisplayUtils.getString(this, R.string.sc_text_help_edit_profile_complete)));
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * An answer followed by two untitled items: how to report, then user safety.
     */
    private void showReportHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_report);
        info.answer = DisplayUtils.getString(this, R.string.sc_text_help_report_you_can);
        info.infoList = new ArrayList<>();
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(null,
                DisplayUtils.getString(this, R.string.sc_text_help_report_to_report)));
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(null,
                DisplayUtils.getString(this, R.string.sc_text_help_report_safty_of_users)));
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * An answer with one untitled follow-up item.
     */
    private void showUnmatchHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_unmatch);
        info.answer = DisplayUtils.getString(this, R.string.sc_text_help_unmatch_to_unmatch);
        info.infoList = new ArrayList<>();
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(null,
                DisplayUtils.getString(this, R.string.sc_text_help_unmatch_when_you_unmatch)));
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * An answer with one untitled item about joining.
     */
    private void showWinkHelp() {
        TextActivity.ActivityBundleInfo info = new TextActivity.ActivityBundleInfo();
        info.question = DisplayUtils.getString(this, R.string.sc_text_help_what_is_wink);
        info.answer = DisplayUtils.getString(this, R.string.sc_text_help_what_is_wink_random_anonymous_chat);
        info.infoList = new ArrayList<>();
        info.infoList.add(new TextActivity.ActivityBundleInfo.InfoItem(null,
                DisplayUtils.getString(this, R.string.sc_text_help_what_is_wink_to_join)));
        ActivityNavigator.startActivity(HelpActivity.this, TextActivity.class, info);
    }

    /**
     * Only defers to the base class. The title-bar left icon calls this method, so any change here
     * also affects that icon.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setLayout() {
        // initViews looks up every view by id in this layout, so this layout must be set before it
        // runs.
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void initViews() {
        // Status bar padding is added to the title bar only when isMarshmallowOrLater() returns
        // true. Otherwise the title bar keeps its laid-out spacing.
        if (isMarshmallowOrLater()) {
            applyStatusBarPadding(findViewById(R.id.ll_title_bar));
        }
        ((TextView) findViewById(R.id.tv_title_bar_center)).setText(R.string.sc_text_personal_help);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The right title-bar icon is set to GONE, so it takes no space on this screen.
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);

        // Kept in fields because initData fills them after this method returns.
        appIcon = findViewById(R.id.iv_application_icon);
        appNameText = findViewById(R.id.tv_application_name);
        versionText = findViewById(R.id.tv_version_code);

        whatIsSweetSnapLiteText = findViewById(R.id.tv_what_is_sweet_snap_lite);
        friendsText = findViewById(R.id.tv_how_can_i_get_friends);
        howToUseText = findViewById(R.id.tv_how_to_use);
        getMatchText = findViewById(R.id.tv_how_get_match);
        superLikeText = findViewById(R.id.tv_whats_super_like);
        getMoreLikesText = findViewById(R.id.tv_get_more_likes);
        undoSwipeText = findViewById(R.id.tv_undo_swipe);
        sendMessageText = findViewById(R.id.tv_send_message);
        searchPreferenceText = findViewById(R.id.tv_search_preference);
        whatIsWinkText = findViewById(R.id.tv_what_is_wink);
        // Each topic text row is toggled together with its matching view_ view, so a hidden topic
        // leaves none of its views showing. The two branches set exactly opposite states for the
        // same ten pairs.
        if (PackageInfo.isSnapLiteApp()) {
            whatIsSweetSnapLiteText.setVisibility(View.VISIBLE);
            friendsText.setVisibility(View.VISIBLE);
            howToUseText.setVisibility(View.GONE);
            getMatchText.setVisibility(View.GONE);
            getMoreLikesText.setVisibility(View.GONE);
            superLikeText.setVisibility(View.GONE);
            undoSwipeText.setVisibility(View.GONE);
            sendMessageText.setVisibility(View.GONE);
            searchPreferenceText.setVisibility(View.GONE);
            whatIsWinkText.setVisibility(View.GONE);
            findViewById(R.id.view_what_is_sweet_snap_lite).setVisibility(View.VISIBLE);
            findViewById(R.id.view_how_can_i_get_friends).setVisibility(View.VISIBLE);
            findViewById(R.id.view_how_to_use).setVisibility(View.GONE);
            findViewById(R.id.view_how_get_match).setVisibility(View.GONE);
            findViewById(R.id.view_whats_super_like).setVisibility(View.GONE);
            findViewById(R.id.view_get_more_likes).setVisibility(View.GONE);
            findViewById(R.id.view_undo_swipe).setVisibility(View.GONE);
            findViewById(R.id.view_send_message).setVisibility(View.GONE);
            findViewById(R.id.view_search_preference).setVisibility(View.GONE);
            findViewById(R.id.view_what_is_wink).setVisibility(View.GONE);
        } else {
            whatIsSweetSnapLiteText.setVisibility(View.GONE);
            friendsText.setVisibility(View.GONE);
            howToUseText.setVisibility(View.VISIBLE);
            getMatchText.setVisibility(View.VISIBLE);
            getMoreLikesText.setVisibility(View.VISIBLE);
            superLikeText.setVisibility(View.VISIBLE);
            undoSwipeText.setVisibility(View.VISIBLE);
            sendMessageText.setVisibility(View.VISIBLE);
            searchPreferenceText.setVisibility(View.VISIBLE);
            whatIsWinkText.setVisibility(View.VISIBLE);
            findViewById(R.id.view_what_is_sweet_snap_lite).setVisibility(View.GONE);
            findViewById(R.id.view_how_can_i_get_friends).setVisibility(View.GONE);
            findViewById(R.id.view_how_to_use).setVisibility(View.VISIBLE);
            findViewById(R.id.view_how_get_match).setVisibility(View.VISIBLE);
            findViewById(R.id.view_whats_super_like).setVisibility(View.VISIBLE);
            findViewById(R.id.view_get_more_likes).setVisibility(View.VISIBLE);
            findViewById(R.id.view_undo_swipe).setVisibility(View.VISIBLE);
            findViewById(R.id.view_send_message).setVisibility(View.VISIBLE);
            findViewById(R.id.view_search_preference).setVisibility(View.VISIBLE);
            findViewById(R.id.view_what_is_wink).setVisibility(View.VISIBLE);
        }

        // Listeners are set on every topic row, even ones just set to GONE; a GONE row cannot be
        // tapped, so its listener never fires.
        whatIsSweetSnapLiteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWhatIsHelp();
            }
        });

        friendsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFriendsHelp();
            }
        });

        howToUseText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHowToUseHelp();
            }
        });

        getMatchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGetMatchHelp();
            }
        });

        getMoreLikesText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGetMoreLikesHelp();
            }
        });

        superLikeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuperLikeHelp();
            }
        });

        undoSwipeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUndoSwipeHelp();
            }
        });

        sendMessageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendMessageHelp();
            }
        });

        searchPreferenceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchPreferenceHelp();
            }
        });

        // These four rows are outside the visibility switch above, so they show whichever way
        // isSnapLiteApp() returns, unless the layout itself hides them.
        findViewById(R.id.tv_notifications).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotificationsHelp();
            }
        });

        findViewById(R.id.tv_edit_profile).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditProfileHelp();
            }
        });

        findViewById(R.id.tv_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportHelp();
            }
        });

        findViewById(R.id.tv_unmatch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnmatchHelp();
            }
        });

        // Looks up the same view held in whatIsWinkText again by id and gives it the wink help
        // listener.
        findViewById(R.id.tv_what_is_wink).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWinkHelp();
            }
        });

        // 隐藏模式，连续点击，可以显示用户ID和topic
        appIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace from an idle start: the first tap sees a large gap and resets clickCount
                // to 0. Taps 2 to 5, each within 300 ms of the one before, raise it to 4, and the
                // fifth tap fires the action. A sixth quick tap makes it 5, so the action runs
                // once per burst until a gap of 300 ms or more resets the count.
                long curr = System.currentTimeMillis();
                if (curr - lastClickTime < 300) {
                    clickCount++;
                    // Requires UserManager to return a current user; without one the count still
                    // advances but nothing happens. The uid is always logged, and the toast with
                    // the uid and push topic appears only if copying the uid to the clipboard
                    // reports success.
                    if (clickCount == 4 && UserManager.getInstance().getCurrentUser() != null) {
                        LogUtils.logDebug("Help", "userId = " + UserManager.getInstance().getCurrentUser().uid);
                        if (ActivityUtils.copyToClipboard(HelpActivity.this,
                                UserManager.getInstance().getCurrentUser().uid)) {
                            showToastMessage("userId: " + UserManager.getInstance().getCurrentUser().uid
                                    + "\ntopic : " + ChallengeConfig.getPushTopic(HelpActivity.this));
                        }
                    }
                } else {
                    clickCount = 0;
                }
                // Updated on every tap, counted or not, so the 300 ms window is always measured
                // from the tap just before.
                lastClickTime = curr;
            }
        });
    }

    @Override
    protected void initData() {
        // Reads the header from this app's own package entry. On NameNotFoundException the stack
        // trace is printed, and whichever of name, version and icon was not yet set keeps its
        // layout value; they are set in that order.
        try {
            appNameText.setText(
                    this.getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo
                            .loadLabel(getPackageManager()));
            versionText.setText("Version " + PackageUtils.getVersionName(this));
            appIcon.setImageDrawable(
                    this.getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo
                            .loadIcon(getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty bundle type used as this activity's type argument; it adds nothing to
     * BaseActivityInfo.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        /**
         * Fixed serialization version id for this class.
         */
        private static final long serialVersionUID = 1L;
    }
}
