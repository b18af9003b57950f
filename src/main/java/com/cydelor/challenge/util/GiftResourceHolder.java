package com.cydelor.challenge.util;

import android.content.Context;

/** Where gift animations are kept: the downloaded zips and their unpacked resources. */
public final class GiftResourceHolder {
    private GiftResourceHolder() {
    }

    public static class GiftPaths {
        public static String zipDir;
        public static String resourceDir;

        /** The same folders as SubscriptionBanners.GiftPaths, under the app's files folder. */
        public static void initPaths(Context context) {
            SubscriptionBanners.GiftPaths.initPaths(context);
            zipDir = SubscriptionBanners.GiftPaths.zipPath;
            resourceDir = SubscriptionBanners.GiftPaths.resourcePath;
        }
    }
}
