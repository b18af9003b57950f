/*
 * Builds share intents whose text is made of a string resource, a fixed share link and a
 * language/target suffix. shareToApp takes its target package, result tag and missing-app hint
 * from the chosen share item. It checks that the app is installed and can take the intent, and
 * shows the hint as a toast when either check fails. shareMore and shareText open the system
 * chooser instead.
 */
package com.cydelor.util;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.common.utils.AppInfoUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.justshot.share.ShareItemAdapter;

import java.util.Locale;

import sweetsnap.lite.snapchat.R;

public class ShareUtils {

    /**
     * A null target lets the chooser list every app that accepts plain text; otherwise only the
     * given package is offered. The chooser is started with request code 100.
     */
    public static void shareText(Activity activity, String desc, String to) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
        if (to != null) {
            sendIntent.setPackage(to);
        }
        activity.startActivityForResult(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.share_send_to)), 100);
    }

    public static boolean shareToApp(Activity activity, ShareItemAdapter.ShareItem item) {
        String desc = activity.getString(R.string.setting_share_app_text) + "\n";
        desc += "http://share.example/sns/act/share/";
        // These are the values used when the item matches no case: the tag MORE, the network error
        // hint and an empty package name.
        String result = "MORE";
        int hint = R.string.network_error;
        String pkg = "";
        switch (item) {
            case WHATSAPP:
                result = "WHATSAPP";
                hint = R.string.whatsapp_notinstall_alert;
                pkg = "com.whatsapp";
                break;
            case INSTAGRAM:
                result = "INSTAGRAM";
                hint = R.string.instagram_notinstall_alert;
                pkg = "com.instagram.android";
                break;
            case FACEBOOK:
                result = "FACEBOOK";
                hint = R.string.facebook_notinstall_alert;
                pkg = "com.facebook.katana";
                break;
            case MESSENGER:
                result = "FBMESSENGER";
                hint = R.string.messenger_notinstall_alert;
                pkg = "com.facebook.orca";
                break;
            case TWITTER:
                result = "TWITTER";
                hint = R.string.twitter_notinstall_alert;
                pkg = "com.twitter.android";
                break;
        }
        // The suffix is language/tag, for example en/MORE for an unmatched item on an English
        // device.
        desc += Locale.getDefault().getLanguage() + "/" + result;

        if (!AppInfoUtils.isAppInstalled(activity, pkg)) {
            ToastUtils.show(activity, activity.getString(hint));
            return false;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
        sendIntent.setPackage(pkg);
        // Even when the app is installed, nothing in it may accept the send intent; that case
        // shows the same hint and returns false.
        if (sendIntent.resolveActivity(activity.getPackageManager()) == null) {
            ToastUtils.show(activity, activity.getString(hint));
            return false;
        }
        activity.startActivity(sendIntent);
        return true;
    }

    /**
     * The packageName is passed on to shareText, so null opens the full chooser.
     */
    public static void shareMore(Activity activity, String packageName) {
        String desc = activity.getString(R.string.setting_share_app_text) + "\n";
        desc += "http://share.example/sns/act/share/";
        String result = "MORE";
        desc += Locale.getDefault().getLanguage() + "/" + result;
        shareText(activity, desc, packageName);
    }

}
