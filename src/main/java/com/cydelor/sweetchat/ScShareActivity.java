/*
 * Shows a share sheet that sends a title, and optionally an image file, to WhatsApp, Messenger,
 * the clipboard or the system chooser, and logs analytics events at each step. initViews fills
 * activityInfo from the intent when it is absent and picks the reward text from activityInfo.from.
 * When needed, it also starts building an invite short link through InviteLinkHelper. onClick
 * records which button was pressed, and if no link exists yet it requests one. onLinkReady then
 * appends the link to the title and replays that button through handleShareClick. finish is
 * overridden so the activity really closes only after the 500 ms exit fade ends.
 */
package com.cydelor.sweetchat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melnetor.selfie.route.Activity;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.DialogHelper;
import com.cydelor.challenge.util.InviteLinkHelper;
import com.cydelor.challenge.util.ToastUtils;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Activity(path = "web/share")
public class ScShareActivity extends BaseActivity<ScShareActivity.ActivityBundleInfo> implements View.OnClickListener {

    private View mShareRootView;
    private View shareElementContainer;
    private LinearLayout inviteGoldLayout;
    private ImageView inviteGoldIcon;
    private View mShareWhatsApp;
    private View mShareMessager;
    private View mShareByLinkCopy;
    private View mShareMore;

    /**
     * Stays empty until a share path sets it. onBackPressed uses the empty value to report
     * "user_cancel" only when nothing was chosen.
     */
    private String shareChannel = "";

    private Dialog loadingDialog;
    /**
     * Set while a link request is running, so that later calls to generateShareLink return early.
     * Only onLinkReady clears it.
     */
    private boolean linkBuilding;

    /**
     * Holds the id of the last pressed share button and starts at -1. onLinkReady passes it to
     * handleShareClick, where -1 matches no branch. So a link built silently from initViews shares
     * nothing unless a button was pressed in the meantime.
     */
    private int pendingLinkClickView = -1;

    /**
     * The root view's clicks route to onClick, which treats them as back. The reward layout and
     * icon get no listener but are made clickable, so taps on them stop there instead of reaching
     * the root.
     */
    private void setupWindow() {
        mShareRootView.setOnClickListener(this);
        inviteGoldLayout.setClickable(true);
        inviteGoldIcon.setClickable(true);
        mShareWhatsApp.setOnClickListener(this);
        mShareMessager.setOnClickListener(this);
        mShareByLinkCopy.setOnClickListener(this);
        mShareMore.setOnClickListener(this);
    }


    /**
     * Must run before anything reads activityInfo, which is why initViews calls it first. When no
     * bundle info was supplied, this builds one from the "web_share_title", "web_share_thumb" and
     * "from" extras. from stays null if its extra is absent.
     */
    private void resetScreenOrientation(){
        Intent intent = getIntent();
        if(activityInfo == null){
            activityInfo = new ActivityBundleInfo();
            activityInfo.title = intent.getStringExtra("web_share_title");
            activityInfo.imageUri = intent.getStringExtra("web_share_thumb");
            if(intent.getStringExtra("from") != null){
                activityInfo.from = intent.getStringExtra("from");
            }
        }
        ChallengeLauncher.trackEventWithParams("chat_share_social_show", "from", activityInfo.from);
        reportSharePageView();
    }

    private void isWindowTranslucent(){
        // Fades the root background in from 0 to 255 alpha over 500 ms. For example, an animated
        // value of 0.5 gives alpha 127. mutate() keeps this alpha change off any other user of the
        // same drawable.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mShareRootView.getBackground().mutate().setAlpha((int) (value*255));
            }
        });
        valueAnimator.start();

        // The container slides up over the same 500 ms, starting one full own height below its
        // final place.
        TranslateAnimation translateAnimation =
                new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF,0.0f);
        translateAnimation.setDuration(500);
        shareElementContainer.startAnimation(translateAnimation);
    }

    /**
     * Plays the entry animation in reverse. The listener is added after start() but still fires at
     * the end. It calls the real finish, then passes 0, 0 to suppress the system transition.
     */
    private void playExitAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mShareRootView.getBackground().mutate().setAlpha((int) (value * 255));
            }
        });
        valueAnimator.start();
        TranslateAnimation translateAnimation =
                new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,1.0f);
        translateAnimation.setDuration(500);
        shareElementContainer.startAnimation(translateAnimation);

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ScShareActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    private void shareByCopyLink(){
        // The title may already end with the appended invite link, so that is what gets copied.
        // The success event and toast depend on the copy, but the channel result is reported
        // either way.
        boolean copySuccess = ActivityUtils.copyToClipboard(this, activityInfo.title);
        if (copySuccess) {
            ChallengeLauncher.trackEventWithParams("chat_share_success", "type", "copy");
            showToast(R.string.toast_copy_success);
        }
        shareChannel = "copy_link";
        reportShareResult();
    }

    private void shareToMessenger(){
        // The result is reported before the share is attempted, so a later launch failure is still
        // counted under "facebook_messenger".
        if(!PackageUtils.isPackageInstalled(this, "com.facebook.orca")){
            showToastMessage("Please install the latest APP before post!");
            return;
        }
        shareChannel = "facebook_messenger";
        reportShareResult();
        // Without an image, a plain-text send is pinned to the Messenger package. With an image,
        // the file is sent through MessengerUtils as a JPEG content Uri built by toShareUri.
        if(StringUtils.isEmpty(activityInfo.imageUri)){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, activityInfo.title);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage("com.facebook.orca");
            try{
                startActivity(shareIntent);
                ChallengeLauncher.trackEventWithParams("chat_share_success", "type", "messenger");
            }catch (ActivityNotFoundException e){
                showToastMessage("Please install the latest APP before post!");
            }
        }else{
            MessengerUtils.shareToMessenger(
                    this,
                    1,
                    ShareToMessengerParams.newBuilder(toShareUri(activityInfo.imageUri), "image/jpeg")
                            .build());
        }
    }

    private void shareByOtherApps(){
        // The success event is logged as soon as the chooser opens, whatever the user then picks
        // or cancels.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if (StringUtils.isEmpty(activityInfo.imageUri)){
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, activityInfo.title);
        } else {
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, toShareUri(activityInfo.imageUri));
            shareIntent.putExtra(Intent.EXTRA_TEXT, activityInfo.title);
        }
        startActivity(Intent.createChooser(shareIntent, DisplayUtils.getString(this, R.string.text_send_for_share)));
        ChallengeLauncher.trackEventWithParams("chat_share_success", "type", "other");
        shareChannel = "more";
        reportShareResult();
    }

    private void shareToWhatsApp(){
        // Builds the same text or image intent as shareByOtherApps, pinned to WhatsApp. The result
        // is reported even if startActivity throws.
        if(PackageUtils.isPackageInstalled(this, "com.whatsapp")){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (StringUtils.isEmpty(activityInfo.imageUri)){
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, activityInfo.title);
            } else {
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, toShareUri(activityInfo.imageUri));
                shareIntent.putExtra(Intent.EXTRA_TEXT, activityInfo.title);
            }
            shareIntent.setPackage("com.whatsapp");
            try{
                startActivity(shareIntent);
                ChallengeLauncher.trackEventWithParams("chat_share_success", "type", "whatsapp");
            }catch (ActivityNotFoundException e){
                e.printStackTrace();
            }
            shareChannel = "whats_app";
            reportShareResult();
        }else {
            showToastMessage("Please install the latest APP before post!");
        }
    }

    private void reportShareResult(){
        // Sends the sheet's source ("from", which can be null) and the chosen channel as one
        // event.
        Map<String, String> map = new HashMap();
        map.put("from", activityInfo.from);
        map.put("to", shareChannel);
        ChallengeLauncher.trackEventWithMap("chat_share_pv", map);
    }

    private void reportSharePageView() {
        ChallengeLauncher.trackEventWithParams("chat_share_pv_pv", "from", activityInfo.from);
    }

    /**
     * Maps a share button id to its share method and logs a click event first. Any other id,
     * including -1, does nothing.
     */
    private void handleShareClick(int id) {
        if (id == R.id.iv_share_whats_app) {
            ChallengeLauncher.trackEventWithParams("chat_share_social_click", "type", "whatsapp");
            shareToWhatsApp();
        } else if (id == R.id.iv_share_facebook_message){
            ChallengeLauncher.trackEventWithParams("chat_share_social_click", "type", "messenger");
            shareToMessenger();
        } else if (id == R.id.iv_share_copy_lnk){
            ChallengeLauncher.trackEventWithParams("chat_share_social_click", "type", "copy");
            shareByCopyLink();
        } else if (id == R.id.iv_share_more){
            ChallengeLauncher.trackEventWithParams("chat_share_social_click", "type", "other");
            shareByOtherApps();
        }
    }

    @Override
    protected void initViews() {
        resetScreenOrientation();
        mShareRootView = findViewById(R.id.fl_share_root);
        shareElementContainer = findViewById(R.id.rl_share_element_container);
        mShareWhatsApp = findViewById(R.id.iv_share_whats_app);
        mShareMessager = findViewById(R.id.iv_share_facebook_message);
        mShareByLinkCopy = findViewById(R.id.iv_share_copy_lnk);
        mShareMore = findViewById(R.id.iv_share_more);
        inviteGoldLayout = findViewById(R.id.ll_share_gold_invite);
        TextView shareGoldTitle = findViewById(R.id.tv_share_gold_title);
        TextView shareGoldDesc = findViewById(R.id.iv_share_gold_description);
        inviteGoldIcon = findViewById(R.id.iv_share_gold_invite_icon);
        loadingDialog = DialogHelper.createCustomDialog(this);
        inviteGoldLayout.setVisibility(View.VISIBLE);
        inviteGoldIcon.setVisibility(View.VISIBLE);
        // Picks the reward text by source. Each variant formats likeNum, dislikeNum and matchedNum
        // from UserManager into its string. Any other source keeps the layout's text.
        if (("task".equals(activityInfo.from))||("center".equals(activityInfo.from))){
            shareGoldTitle.setText(R.string.sc_text_earn_coins_invite_friends);
            shareGoldDesc.setText(String.format(getString(R.string.sc_text_earn_coins_invite_friends_if_download),String.valueOf(UserManager.getInstance().likeNum),String.valueOf(UserManager.getInstance().dislikeNum),String.valueOf(UserManager.getInstance().matchedNum)));
        }else if("bySelf".equals(activityInfo.from)){
            shareGoldTitle.setText(R.string.sc_text_personal_profile_share_invite_friends);
            shareGoldDesc.setText(String.format(getString(R.string.sc_text_personal_profile_share_if_your_friends),String.valueOf(UserManager.getInstance().likeNum),String.valueOf(UserManager.getInstance().dislikeNum),String.valueOf(UserManager.getInstance().matchedNum)));
        }else if("others".equals(activityInfo.from)){
            shareGoldTitle.setText(R.string.sc_text_other_profiles_invite_friends);
            shareGoldDesc.setText(String.format(getString(R.string.sc_text_other_profiles_invite_friends_if_download),String.valueOf(UserManager.getInstance().likeNum),String.valueOf(UserManager.getInstance().dislikeNum),String.valueOf(UserManager.getInstance().matchedNum)));
        }
        // When showGetCoins is set or no link was given, a link is built silently with no dialog.
        // Otherwise the given link is appended once: for example, title "Join me" with appLink
        // "abc" becomes "Join me abc".
        if (activityInfo.showGetCoins || TextUtils.isEmpty(activityInfo.appLink)) {
            generateShareLink(false);
        } else {
            activityInfo.title += " " + activityInfo.appLink;
        }

        // Show animation
        isWindowTranslucent();
        setupWindow();
    }

    @Override
    public void finish() {
        playExitAnimation();
    }

    /**
     * Returns null for an empty path. From Android N on, it builds a content Uri through the
     * FileProvider with authority package name + ".provider"; a NullPointerException there is
     * logged and also yields null. Older versions get a file Uri.
     */
    public Uri toShareUri(String path){
        if (TextUtils.isEmpty(path)){
            return null;
        }
        File file = new File(path);
        Uri shareUri = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try {
                shareUri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".provider", file);
            } catch (NullPointerException e) {
                LogUtils.logError("provider", "cannot found provider");
            }
        }else{
            shareUri = Uri.fromFile(file);
        }
        return shareUri;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed ends up in the overridden finish, so the exit animation plays before
        // the cancel report is sent.
        super.onBackPressed();
        if(TextUtils.isEmpty(shareChannel)) {
            shareChannel = "user_cancel";
            reportShareResult();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.fl_share_root){
            onBackPressed();
        }else{
            // The id is stored before the fast-click check, so even a rejected repeat press
            // changes which button a pending link build will replay.
            pendingLinkClickView = id;

            if (ClickUtils.isFastClick()) return;
            // Without a link, this shows the loading dialog and builds one. onLinkReady then
            // replays the stored button.
            if (TextUtils.isEmpty(activityInfo.appLink)) {
                generateShareLink(true);
            } else {
                handleShareClick(id);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disabling the system transition lets isWindowTranslucent provide the entry effect.
        overridePendingTransition(0,0);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.sc_activity_share);
    }

    @Override
    protected void initData() {
        if(activityInfo.showGetCoins){
            inviteGoldLayout.setVisibility(View.VISIBLE);
            inviteGoldIcon.setVisibility(View.VISIBLE);
        }else{
            inviteGoldLayout.setVisibility(View.GONE);
            inviteGoldIcon.setVisibility(View.GONE);
        }
    }

    private void generateShareLink(final boolean isShowLoadin) {
        // The dialog is shown before the linkBuilding check. A press during a silent build
        // therefore shows it, and the running request's callback dismisses it.
        if (isShowLoadin)
            loadingDialog.show();

        if (linkBuilding) {
            return;
        }

        linkBuilding = true;
        InviteLinkHelper.createInviteLink(
                0,
                InviteLinkHelper.buildInviteParams(this),
                new InviteLinkHelper.InviteLinkListener() {
                    @Override
                    public void onLinkReady(Uri shortLink) {
                        linkBuilding = false;

                        // When the activity is finishing, the result is dropped after the flag is
                        // cleared, before the dialog is dismissed.
                        if (isFinishing())
                            return;

                        DialogHelper.dismissDialog(loadingDialog);

                        LogUtils.logDebug("DynamicLinkModule", "onBuildFinish: uri = " + shortLink);
                        if (shortLink != null) {
                            activityInfo.appLink = shortLink.toString();
                            activityInfo.title += " " + activityInfo.appLink;
                            handleShareClick(pendingLinkClickView);
                        } else if (isShowLoadin) {
                            ToastUtils.showShortToast(ScShareActivity.this,R.string.toast_network_error_and_retry);
                        }
                    }
                });
    }


    /**
     * Carries the share inputs. title grows each time a link is appended, an empty appLink means a
     * link must still be built, and showGetCoins defaults to true.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo{
        private static final long serialVersionUID = 1L;
        public String title;
        public String imageUri;
        public String from;
        public String appLink;
        public boolean showGetCoins = true;
    }
}
