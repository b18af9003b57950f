/*
 * Sends one media file to a chosen share target and records analytics for it. The caller builds it
 * with the activity, the file's path, a shareable uri and a mime type, then calls share with a
 * message code. share checks the file, the network and the uri, bumps the launch count, dispatches
 * to one private per-target method, and then logs events. Most targets get an ACTION_SEND intent
 * pinned to one package, with the uri as EXTRA_STREAM. The WeChat paths either open a WeChat
 * activity directly or hand a decoded bitmap to the SDK client, which is built lazily and reused.
 */
package com.cydelor.share.targets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.cydelor.analytics.Analytics;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.resource.SettingsHelper;
import com.cydelor.share.R;

import java.io.File;
import java.util.HashMap;

public class ShareHelper {

    /**
     * Serves as the context for package checks, toasts and strings, and starts every outgoing
     * intent.
     */
    private Activity activity;
    /**
     * Checked for existence in share, decoded for WeChat image sends, and its ending decides
     * whether WeChat gets a gif-style intent.
     */
    private String filePath;
    private String mimeType;
    /**
     * Null until the first getWxApi call, then reused for every later WeChat request.
     */
    private IWXAPI wxApi;
    /**
     * Carried as EXTRA_STREAM by every intent; share stops before dispatch when it is null.
     */
    private Uri uri;

    public ShareHelper(Activity activity, String filePath, Uri uri, String mimeType) {
        this.activity = activity;
        this.filePath = filePath;
        this.uri = uri;
        this.mimeType = mimeType;
    }

    /**
     * There are two gates, an installed-package check and then an activity-resolve check, and
     * either failure shows the same not-installed toast. The text extra is the empty prefix plus
     * the hashtag.
     */
    private void shareFacebook() {
        boolean isInstallFacebook = PackageUtils.isPackageInstalled(activity, "com.facebook.katana");
        if (!isInstallFacebook) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.facebook_notinstall_alert));
            return;
        }
        String text = "";
        String hashtag = "#Sweet Snap";
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, text + hashtag);
        // share always to facebook
        share.setPackage("com.facebook.katana");
        if (share.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(share);
        } else {
            ToastUtils.showShortToast(activity, activity.getString(R.string.facebook_notinstall_alert));
        }
    }

    /**
     * When no activity resolves, this returns without any toast, unlike the Facebook and Twitter
     * paths.
     */
    private void shareMessenger() {
        boolean isInstallFaceBookMessenger = PackageUtils.isPackageInstalled(activity, "com.facebook.orca");
        if (!isInstallFaceBookMessenger) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.messenger_notinstall_alert));
            return;
        }
        Intent mShareIntent = new Intent();
        mShareIntent.setPackage("com.facebook.orca");
        mShareIntent.setAction(Intent.ACTION_SEND);
        mShareIntent.setType(mimeType);
        mShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (mShareIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(mShareIntent);
        }
    }

    private void shareInstagram() {
        boolean isInstallInstagram = PackageUtils.isPackageInstalled(activity, "com.instagram.android");
        if (!isInstallInstagram) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.instagram_notinstall_alert));
            return;
        }
        final String hashtag = "#Sweet Snap";
        String text = "";
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, text + hashtag);
        share.setPackage("com.instagram.android");
        if (share.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(share);
        } else {
            ToastUtils.showShortToast(activity, activity.getString(R.string.instagram_notinstall_alert));
        }
    }

    private void shareLine() {
        boolean isInstallLine = PackageUtils.isPackageInstalled(activity, "jp.naver.line.android");
        if (!isInstallLine) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.line_notinstall_alert));
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage("jp.naver.line.android");
        activity.startActivity(shareIntent);
    }

    /**
     * This is the only target with no package check. It wraps the intent in a system chooser
     * titled share_send_to, so the user picks any app that accepts mimeType.
     */
    private void shareMore() {
        Intent mShareIntent = new Intent();
        mShareIntent.setAction(Intent.ACTION_SEND);
        mShareIntent.setType(mimeType);
        mShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(
                Intent.createChooser(mShareIntent,
                        activity.getResources().getText(R.string.share_send_to)));
    }

    private void sharePinterest() {
        boolean isInstallPinterest = PackageUtils.isPackageInstalled(activity, "com.pinterest");
        if (!isInstallPinterest) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.pinterest_notinstall_alert));
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage("com.pinterest");
        activity.startActivity(shareIntent);
    }

    private void shareSnapchat() {
        boolean isInstallSnapchat = PackageUtils.isPackageInstalled(activity, "com.snapchat.android");
        if (!isInstallSnapchat) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.snapchat_notinstall_alert));
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage("com.snapchat.android");
        activity.startActivity(shareIntent);
    }

    private void shareTwitter() {
        boolean isInstallTwitter = PackageUtils.isPackageInstalled(activity, "com.twitter.android");
        if (!isInstallTwitter) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.twitter_notinstall_alert));
            return;
        }
        final String hashtag = "#Sweet Snap";
        String text = "";
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, text + hashtag);
        // share always to twitter
        share.setPackage("com.twitter.android");
        if (share.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(share);
        } else {
            ToastUtils.showShortToast(activity, activity.getString(R.string.twitter_notinstall_alert));
        }
    }

    private void shareWeChat() {
        if (!isWeChatReady()) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.wechat_notinstall_alert));
        } else {
            if ("video/*".equals(mimeType)){
                shareToWeChatUi(false, "video/*");
            } else {
                if (filePath != null && filePath.endsWith("gif")) {
                    shareToWeChatUi(false, "image/*");
                } else {
                    sendImageToWeChat(false);
                }
            }
        }
    }

    /**
     * This is the only target whose start is wrapped in a try. A missing activity is printed and
     * swallowed, so the user sees nothing.
     */
    private void shareWhatsApp() {
        boolean isInstallWhatsApp = PackageUtils.isPackageInstalled(activity, "com.whatsapp");
        if (!isInstallWhatsApp) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.whatsapp_notinstall_alert));
            return;
        }
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#Sweet Snap");
            shareIntent.setPackage("com.whatsapp");
            activity.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per share call that passes the checks, before dispatch, so the count grows even
     * when the chosen target later declines.
     */
    private void prepareShare() {
        SettingsHelper.incrementLaunchCount();
    }

    /**
     * Returns true only when both SDK checks pass; the first call here creates the client through
     * getWxApi.
     */
    private boolean isWeChatReady() {
        if (getWxApi().isWXAppInstalled() == false) {
            return false;
        }
        if (getWxApi().isWXAppSupportAPI() == false) {
            return false;
        }
        return true;
    }

    /**
     * Shares the file to the channel given by its message code and logs the share events.
     *
     * @param type share message code of the target channel
     */
    public void share(int type) {
        // check path
        if (filePath == null) {
            ToastUtils.showShortToastResource(activity, R.string.edt_tst_load_failed);
            return;
        }

        // check image
        File file = new File(filePath);
        // A zero-length file is rejected the same way as a missing one.
        if (!file.exists() || file.length() <= 0) {
            ToastUtils.showShortToastResource(activity, R.string.edt_tst_load_failed);
            return;
        }

        // check network
        if (!NetworkUtils.isNetworkAvailable(activity) || uri == null) {
            // A null uri lands here too, so it shows the network error toast rather than a load
            // failure.
            ToastUtils.showShortToastResource(activity.getApplicationContext(), R.string.common_network_error);
            return;
        }

        prepareShare();

        // Stays "" for an unknown code; the events below are still logged, with an empty
        // share_name and an empty tag.
        String channel = "";
        // Codes must match exactly; each one sets the channel name and calls its target method.
        switch (type) {
            case 65538:
                channel = "WECHAT";
                shareWeChat();
                break;
            case 65539:
                channel = "WECHATGP";
                shareWeChatTimeline();
                break;
            case 65552:
                channel = "MORE";
                shareMore();
                break;
            case 65544:
                channel = "FACEBOOK";
                shareFacebook();
                break;
            case 65554:
                channel = "INSTAGRAM";
                shareInstagram();
                break;
            case 65555:
                channel = "PINTEREST";
                sharePinterest();
                break;
            case 65545:
                channel = "TWITTER";
                shareTwitter();
                break;
            case 65559:
                channel = "LINE";
                shareLine();
                break;
            case 65557:
                channel = "WHATSAPP";
                shareWhatsApp();
                break;
            case 65556:
                channel = "FBMESSENGER";
                shareMessenger();
                break;
            case 65558:
                channel = "SNAPCHAT";
                shareSnapchat();
                break;
            default:
                break;
        }

        // Logged whether the target method started an activity or returned early after a toast.
        HashMap<String, String> map = new HashMap<>();
        map.put("share_name", channel);
        Analytics.onEvent(activity.getApplicationContext(), "share_share_detail_click", map);

        Analytics.onEvent(activity.getApplicationContext(), "camera_share_success");
        // Carries the short tag instead of the channel name, e.g. "FACEBOOK" becomes "fb".
        Analytics.onEvent(activity.getApplicationContext(), "camera_share_success", "share_name", toChannelTag(channel));
    }

    /**
     * Creates the client and registers the app id once; later calls return the same instance.
     */
    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER");
            wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        }
        return wxApi;
    }

    /**
     * Builds a per-millisecond tag: with the current millis at 12345, "img" gives "img12345" and
     * null gives "12345".
     */
    public static String appendTimestamp(String src) {
        if (null == src) {
            src = String.valueOf(System.currentTimeMillis());
        } else {
            src += System.currentTimeMillis();
        }
        return src;
    }

    private void shareToWeChatUi(boolean isTimeline, String type) {
        ComponentName com = new ComponentName(
                "com.tencent.mm",
                isTimeline ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI");

        Intent intent = new Intent();
        intent.setComponent(com);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        activity.startActivity(intent);
    }

    private void sendImageToWeChat(boolean isTimeline) {
        // Loads the whole file into memory. The thumbnail is forced to 150x150, so a non-square
        // image is stretched.
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        Bitmap thumb = Bitmap.createScaledBitmap(bm, 150, 150, true);

        WXImageObject imgObj = new WXImageObject(bm);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each request gets a distinct transaction string, "img" followed by the current millis.
        req.transaction = ShareHelper.appendTimestamp("img");
        req.message = msg;
        // 1 = timeline, 0 = chat session
        req.scene = isTimeline ? 1 : 0;
        getWxApi().sendReq(req);
    }

    /**
     * Public counterpart of shareWeChat with isTimeline true, using the same route order and the
     * same readiness toast.
     */
    public void shareWeChatTimeline() {
        if (!isWeChatReady()) {
            ToastUtils.showShortToast(activity, activity.getString(R.string.wechat_notinstall_alert));
        } else {
            if ("video/*".equals(mimeType)){
                shareToWeChatUi(true, "video/*");
            }else {
                if (filePath != null && filePath.endsWith("gif")){
                    shareToWeChatUi(true, "image/*");
                } else {
                    sendImageToWeChat(true);
                }
            }
        }
    }

    /**
     * Maps channel names to analytics tags. PINTEREST, SNAPCHAT and LINE are returned unchanged in
     * upper case, and any other value, including "", gives "". A null argument would throw in the
     * switch, but share always passes a non-null channel.
     */
    public String toChannelTag(String shareChannel) {
        String result;
        switch (shareChannel) {
            case "WECHAT":
            case "WECHATGP":
                result = "wechat";
                break;

            case "FACEBOOK":
                result = "fb";
                break;

            case "INSTAGRAM":
                result = "ins";
                break;

            case "TWITTER":
                result = "twitter";
                break;

            case "PINTEREST":
                result = shareChannel;
                break;

            case "MORE":
                result = "more";
                break;

            case "WHATSAPP":
                result = "whatsapp";
                break;

            case "FBMESSENGER":
                result = "messenger";
                break;

            case "SNAPCHAT":
                result = shareChannel;
                break;

            case "LINE":
                result = shareChannel;
                break;
            default:
                result = "";
                break;
        }

        return result;
    }
}
