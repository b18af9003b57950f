/*
 * Opens a link string in another component, choosing the kind of launch by its prefix. Web
 * addresses go to a browser, "market" links go to a store app, and text containing "activity:"
 * opens an activity of this app by class name. Anything else goes to a generic view intent. Every
 * launch adds FLAG_ACTIVITY_NEW_TASK, which lets a non-Activity context start it.
 */
package com.cydelor.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydelor.R;

public class UrlLauncher {

    public static void open(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The checks run in order, so a web link that also contains "activity:" still goes to the
        // browser.
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("www")) {
            openBrowser(context, url);
        } else if (url.startsWith("market")) {
            openMarket(context, url);
        } else if (url.contains("activity:")) {
            // replace removes every occurrence, so "activity:com.x.Main" becomes the class name
            // "com.x.Main".
            url = url.replace("activity:", "");
            openActivity(context, url);
        } else {
            openUri(context, url);
        }
    }

    private static void openActivity(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(context, url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("Activity Not Found Exception uri : %s", new Object[]{url});
            e.printStackTrace();
        }
    }

    public static void openMarket(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Here and in openBrowser a missing handler is reported to the user with a toast,
            // whereas openActivity and openUri only log it.
            Toast.makeText(context, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
        }
    }

    /* 直接浏览url */
    public static void openBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("www")) {
            url = "https://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.text_not_installed_browser_app, Toast.LENGTH_SHORT).show();
        }
    }

    private static void openUri(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("Activity Not Found Exception uri : %s", new Object[]{url});
            e.printStackTrace();
        }
    }

}
