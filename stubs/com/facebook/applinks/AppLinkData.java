// Stand-in for the Facebook app-links library (facebook-applinks is not served).
package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    /** No deferred-link server here: the handler hears there is no link. */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }

    /** Reads the app-link bundle the launching intent carries, if any. */
    public static AppLinkData createFromActivity(Activity activity) {
        if (activity == null || activity.getIntent() == null) return null;
        Bundle applink = activity.getIntent().getBundleExtra("al_applink_data");
        if (applink == null) return null;
        String target = applink.getString("target_url");
        return new AppLinkData(target == null ? null : Uri.parse(target));
    }

    @Override
    public String toString() {
        return "AppLinkData(targetUri=" + targetUri + ")";
    }
}
