/*
 * Resolves where a sticker's assets live from the form of its thumbnail URL and the set of
 * downloaded bundle ids in StickerMenu.
 */
package com.cydelor.resource;

import android.content.Context;

import com.cydelor.analytics.Analytics;
import com.cydelor.justshot.AppPreferences;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.shop.server.response.Sticker;

public class StickerPathUtils {

    /**
     * A remote thumb with the http prefix maps to sticker/<id>.bundle when downloaded (for example
     * sticker/42.bundle) and to languageTag/<id> otherwise. A thumb starting with sticker uses
     * res_local. Anything else logs an analytics event and returns an empty string.
     */
    public static String getStickerPath(Context context, Sticker sticker) {
        String path;
        if (sticker.getRes_thumb().startsWith("http")) {
            int resId = sticker.getRes_id();
            if (isDownloaded(resId)) {
                path = "sticker/" + resId + ".bundle";
            } else {
                path = AppPreferences.getInstance().languageTag + "/" + sticker.getRes_id();
            }
        } else if (sticker.getRes_thumb().startsWith("sticker")) {
            path = sticker.getRes_local();
        } else {
            Analytics.onEvent(context, "error_thumb_url", "error_path", sticker.getRes_thumb());
            path = "";
        }
        return path;
    }

    public static boolean isDownloaded(int res_id) {
        // A null id set counts as nothing downloaded.
        return StickerMenu.stickerBundleIds != null && StickerMenu.stickerBundleIds.contains(res_id);
    }
}
