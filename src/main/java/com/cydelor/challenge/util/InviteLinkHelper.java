/*
 * Builds invite links with Firebase Dynamic Links. Parameters, usually from buildInviteParams, are
 * appended as query parameters to a fixed store URL. That URL is wrapped in a dynamic link with a
 * fixed domain prefix, Android package and minimum version. The link reaches the caller through
 * InviteLinkListener: type 0 arrives later as a short link from the service, and type 1 arrives at
 * once as a long link.
 */
package com.cydelor.challenge.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InviteLinkHelper {

    private final static String TAG = "l";
    private final static String DEEPLINK_URL = "https://play.google.com/store/apps/details?id=com.example.app";

    public interface InviteLinkListener {
        void onLinkReady(Uri uri);
    }

    /**
     * For type 0 the listener fires from the task's completion callback, after this method
     * returns. For type 1 it fires before return. Any other type only logs an error, and the
     * listener is never called.
     */
    public static void createInviteLink(int type, HashMap<String, String> params, InviteLinkListener listener) {
        if (type == 0) {
            createShortDynamicLink(params, listener);
        } else if (type == 1) {
            DynamicLink dynamicLink = createDynamicLink(params);
            if (listener != null) listener.onLinkReady(dynamicLink.getUri());
        } else {
            LogUtils.logError(TAG, "invalid type");
        }
    }


    /**
     * Shared setup for both link kinds, so short and long links carry the same domain prefix and
     * Android package requirements.
     */
    private static DynamicLink.Builder createDynamicLinkBuilder(Uri linkUri){
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(linkUri)
                .setDomainUriPrefix("https://invite.link.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.example.app")
                        .setMinimumVersion(137)
                        .build());
    }



    private static DynamicLink createDynamicLink(HashMap<String, String> params) {
        final Uri link = buildLinkUri(DEEPLINK_URL, params);
        final DynamicLink.Builder dynamicLinkBuilder = createDynamicLinkBuilder(link);
        return dynamicLinkBuilder.buildDynamicLink();
    }


    /**
     * Shortening is asynchronous. The listener receives null when the task fails or yields no
     * result, so callers must handle a null Uri.
     */
    private static void createShortDynamicLink(HashMap<String, String> params, InviteLinkListener listener) {
        final Uri link = buildLinkUri(DEEPLINK_URL, params);
        final DynamicLink.Builder dynamicLinkBuilder =createDynamicLinkBuilder(link);

        dynamicLinkBuilder.buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = null;
                            if (task.getResult() != null) {
                                shortLink = task.getResult().getShortLink();
                            }
                            if (listener != null) listener.onLinkReady(shortLink);
                        } else {
                            // Error
                            if (listener != null) listener.onLinkReady(null);
                        }
                    }
                });
    }

    /**
     * Each map entry is appended as an encoded query parameter after the base URL's existing
     * query. HashMap iteration order is not defined, so the order of the parameters may vary.
     * Example: {type=invite} adds "&type=invite".
     */
    private static Uri buildLinkUri(String linkUri, HashMap<String, String> params) {
        Uri.Builder builder = Uri.parse(linkUri).buildUpon();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    /**
     * Always sets type=invite. invitedby is added only when there is a current user, and
     * inviteUUID only when third-party user info exists.
     */
    public static HashMap<String, String> buildInviteParams(Context context) {
        UserInfoFromThirdPart userInfo = UserManager.getInstance().getThirdPartyInfo(context);

        HashMap<String, String> linkParams = new HashMap<>();

        linkParams.clear();
        linkParams.put("type", "invite");

        if (UserManager.getInstance().getCurrentUser() != null) {
            linkParams.put("invitedby", UserManager.getInstance().getCurrentUser().uid);
        }
        if (userInfo != null) {
            linkParams.put("inviteUUID", userInfo.userId);
        }

        return linkParams;
    }


}
