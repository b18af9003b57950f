/*
 * Shares one local media file, given both as a path and as a content Uri, to a chosen social app
 * or to the system chooser, and logs which channel was picked. shareTo is the single entry point:
 * it checks the file, network and Uri, refreshes config, then switches on an integer code to one
 * channel method, and finally sends an analytics event. Most channels build an ACTION_SEND intent
 * with the Uri as EXTRA_STREAM, aimed at one app package. The two WeChat channels can instead send
 * a bitmap through the WeChat SDK, using a client that is created lazily and then reused.
 */
package com.cydelor.share.helper;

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
import com.cydelor.analytics.EventTracker;
import com.cydelor.app.ConfigStore;
import com.cydelor.common.push.pushCore.PushManager;
import com.cydelor.common.utils.AppUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.share.R;

import java.io.File;
import java.util.HashMap;

public class SocialShareHelper {


    /**
     * Starts every share intent and serves as the context for toasts and app-installed checks.
     */
    private Activity activity;
    /**
     * shareTo checks that this file exists and is non-empty; the WeChat paths also decode it as a
     * bitmap and look at its suffix.
     */
    private String filePath;

    /**
     * Every intent attaches this as EXTRA_STREAM; shareTo stops with the network-error toast when
     * it is null.
     */
    private Uri fileUri;

    private String mimeType;

    private IWXAPI wxApi;



    /**
     * Only stores the arguments; all checks wait until shareTo.
     */
    public SocialShareHelper(Activity act, String fileData, Uri fileuri, String mimeType) {
        activity = act;
        filePath = fileData;
        fileUri = fileuri;
        this.mimeType = mimeType;
    }


    /**
     * On the first call this creates the client from PushManager.mContext and registers the app
     * id; later calls return the same instance.
     */
    public IWXAPI getWxApi() {

        if (wxApi == null){
            wxApi = WXAPIFactory.createWXAPI(PushManager.mContext, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

    private boolean isWeChatAvailable(){

        return getWxApi().isWXAppInstalled() && getWxApi().isWXAppSupportAPI();

    }



    /**
     * Checks run in a fixed order: a null path or a missing or zero-length file shows the
     * load-failed toast, and no network or a null Uri shows the network-error toast. In each of
     * these cases the method returns before sharing or logging. Otherwise the event is logged
     * after dispatch, even when the channel only showed a not-installed toast.
     */
    public void shareTo(int shareType) {
        if (filePath != null) {
            File file = new File(filePath);
            if (!file.exists() || file.length() <= 0) {
                ToastUtils.show(activity, R.string.edt_tst_load_failed);
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(activity) || fileUri == null) {
                ToastUtils.show(activity.getApplicationContext(), R.string.common_network_error);
                return;
            }

            prepareShare();

            HashMap<String, String> eventMap = new HashMap<>();
            String shareChannel = "";

            // A code with no case starts nothing, but the event is still sent with share_name set
            // to "".
            switch (shareType) {
                case 65544:
                    shareChannel = "FACEBOOK";
                    shareToFacebook();
                    break;
                case 65554:
                    shareChannel = "INSTAGRAM";
                    shareToInstagram();
                    break;
                case 65545:
                    shareChannel = "TWITTER";
                    shareToTwitter();
                    break;
                case 65557:
                    shareChannel = "WHATSAPP";
                    shareToWhatsApp();
                    break;
                case 65559:
                    shareChannel = "LINE";
                    shareToLine();
                    break;
                case 65538:
                    shareChannel = "WECHAT";
                    shareToWeChat();
                    break;
                case 65539:
                    shareChannel = "WECHATGP";
                    shareToWeChatMoments();
                    break;
                case 65556:
                    shareChannel = "FBMESSENGER";
                    shareToMessenger();
                    break;
                case 65555:
                    shareChannel = "PINTEREST";
                    shareToPinterest();
                    break;
                case 65558:
                    shareChannel = "SNAPCHAT";
                    shareToSnapchat();
                    break;
                case 65552:
                    shareChannel = "MORE";
                    shareToMore();
                    break;
                default:
                    break;
            }
            eventMap.put("share_name", shareChannel);
            EventTracker.sendEventWithParams(activity.getApplicationContext(),
                    "share_share_detail_click", eventMap);
        } else {
            ToastUtils.show(activity, R.string.edt_tst_load_failed);
        }
    }


    /**
     * The current epoch milliseconds are appended to the prefix, so "img" becomes "img" followed
     * by those digits. A null prefix returns just the digits.
     */
    public static String appendTimestamp(String prefix) {
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
    }

    /**
     * Runs before any channel method, because shareTo calls it ahead of the switch.
     */
    private void prepareShare() {
        ConfigStore.refresh();
    }

    /**
     * There are two gates, the package-installed check and then resolveActivity, and failing
     * either one shows the same not-installed toast.
     */
    private void shareToFacebook(){
        if (AppUtils.isAppInstalled(activity, "com.facebook.katana"))
        {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Starts empty, so the appended result equals mSetHashtag, which goes out as
            // EXTRA_TEXT.
            String  mShareHashtag =  "";
            String mSetHashtag =  "#Sweet Snap";
            mShareHashtag = mShareHashtag + mSetHashtag;
            intent.putExtra(Intent.EXTRA_TEXT, mShareHashtag);
            intent.setPackage("com.facebook.katana");

            if(intent.resolveActivity(activity.getPackageManager())!= null){
                activity.startActivity(intent);
            }else {
                ToastUtils.show(activity, activity.getString(R.string.facebook_notinstall_alert));
            }

        } else {
            ToastUtils.show(activity, activity.getString(R.string.facebook_notinstall_alert));

        }
    }

    /**
     * Follows the same steps as shareToFacebook: installed check, hashtag text, explicit package,
     * then resolveActivity before starting.
     */
    private void shareToInstagram(){

        if (AppUtils.isAppInstalled(activity, "com.instagram.android")) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            String  mShareHashtag =  "";
            String mSetHashtag =  "#Sweet Snap";
            mShareHashtag = mShareHashtag + mSetHashtag;
            intent.putExtra(Intent.EXTRA_TEXT, mShareHashtag);
            intent.setPackage("com.instagram.android");
            if(intent.resolveActivity(activity.getPackageManager())!= null){
                activity.startActivity(intent);
            }else {
                ToastUtils.show(activity, activity.getString(R.string.instagram_notinstall_alert));
            }
            
        } else {

            ToastUtils.show(activity, activity.getString(R.string.instagram_notinstall_alert));
        }
    }


    /**
     * No package is set and there is no install check; the system chooser lists every app that
     * accepts this type, titled with share_send_to.
     */
    private void shareToMore(){

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.share_send_to)));
    }


    private void shareToTwitter() {
        if (AppUtils.isAppInstalled(activity, "com.twitter.android")) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            String  mShareHashtag =  "";
            String mSetHashtag =  "#Sweet Snap";
            mShareHashtag = mShareHashtag + mSetHashtag;
            intent.putExtra(Intent.EXTRA_TEXT, mShareHashtag);
            intent.setPackage("com.twitter.android");
            if(intent.resolveActivity(activity.getPackageManager())!= null){

                activity.startActivity(intent);
            }else {
                ToastUtils.show(activity, activity.getString(R.string.twitter_notinstall_alert));
            }

        } else {
            ToastUtils.show(activity, activity.getString(R.string.twitter_notinstall_alert));

        }
    }

    private void shareToWeChat() {

        if (isWeChatAvailable()) {
        if ("video/*".equals(mimeType)) {
            sendWeChatIntent(false, "video/*");
        } else if (filePath != null && filePath.endsWith("gif")) {
            sendWeChatIntent(false, "image/*");
        } else {
            sendWeChatImage(false);
            }
        } else {
            ToastUtils.show(activity, activity.getString(R.string.wechat_notinstall_alert));
        }

    }

    /**
     * The component is chosen by the flag: the timeline UI when it is true, the image-share UI
     * otherwise. The Uri travels as EXTRA_STREAM, as in the other channels.
     */
    private void sendWeChatIntent(boolean isForTimeline, String mimetype) {
        Intent intent = new Intent();
        ComponentName comp;
        if (isForTimeline) {
            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        } else {
            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        }
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mimetype);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        activity.startActivity(intent);
    }

    private void sendWeChatImage(boolean isForTimeline) {
        // decodeFile returns null when the file cannot be decoded as an image, which leads to the
        // load-failed toast.
        Bitmap img = BitmapFactory.decodeFile(filePath);
        if (img == null) {
            ToastUtils.show(activity, R.string.edt_tst_load_failed);
            return;
        }
        // Scales to a fixed 150x150 with filtering and does not keep the aspect ratio, so a
        // 600x300 image becomes a square thumbnail.
        Bitmap thumBmp = Bitmap.createScaledBitmap(img, 150, 150, true);

        WXImageObject imageObj = new WXImageObject(img);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;
        msg.setThumbImage(thumBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Labels the request with "img" plus the current milliseconds.
        req.transaction = appendTimestamp("img");
        req.message = msg;
        // The flag picks the scene: timeline when true, chat session when false.
        req.scene = isForTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getWxApi().sendReq(req);
    }


    /**
     * Takes the same three routes as shareToWeChat, with the timeline flag set to true.
     */
    public void shareToWeChatMoments(){

        if (isWeChatAvailable()) {
            if ("video/*".equals(mimeType)) {
                sendWeChatIntent(true, "video/*");
            } else if (filePath != null && filePath.endsWith("gif")) {
                sendWeChatIntent(true, "image/*");
            } else {
                sendWeChatImage(true);
            }
        } else {
            ToastUtils.show(activity, activity.getString(R.string.wechat_notinstall_alert));
        }
    }

    /**
     * Installed check, then resolveActivity; no text extra is added for this channel.
     */
    private void shareToMessenger(){

        if (AppUtils.isAppInstalled(activity, "com.facebook.orca")) {
            Intent intent = new Intent();
            intent.setPackage("com.facebook.orca");
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM,fileUri);

            if(intent.resolveActivity(activity.getPackageManager())!= null){
                activity.startActivity(intent);


            }

        }else {
            ToastUtils.show(activity, activity.getString(R.string.messenger_notinstall_alert));
        }
    }

    /**
     * No resolveActivity check here; instead an ActivityNotFoundException from startActivity is
     * caught and only its stack trace is printed, with no toast.
     */
    private void shareToWhatsApp(){
        if(AppUtils.isAppInstalled(activity, "com.whatsapp")){

            try{
                String mSetHashtag =  "#Sweet Snap";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                intent.putExtra(Intent.EXTRA_TEXT,mSetHashtag);
                intent.setPackage("com.whatsapp");
                activity.startActivity(intent);
            }catch (ActivityNotFoundException e){
                e.printStackTrace();
            }
        }else {

            ToastUtils.show(activity, activity.getString(R.string.whatsapp_notinstall_alert));
        }
    }

    private void shareToPinterest(){
        if (AppUtils.isAppInstalled(activity, "com.pinterest")) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM,fileUri);
            intent.setPackage("com.pinterest");
            activity.startActivity(intent);


        }else {

            ToastUtils.show(activity, activity.getString(R.string.pinterest_notinstall_alert));
        }
    }

    private void shareToSnapchat(){
        if(AppUtils.isAppInstalled(activity,"com.snapchat.android")){

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM,fileUri);
            intent.setPackage("com.snapchat.android");
            activity.startActivity(intent);
        }else {
            ToastUtils.show(activity, activity.getString(R.string.snapchat_notinstall_alert));
        }
    }

    private void shareToLine(){

        if (AppUtils.isAppInstalled(activity, "jp.naver.line.android")) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setPackage("jp.naver.line.android");
            activity.startActivity(intent);
        }else {
            ToastUtils.show(activity, activity.getString(R.string.line_notinstall_alert));
        }
    }
}
