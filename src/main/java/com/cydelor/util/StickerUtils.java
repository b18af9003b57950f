/*
 * Converts between stickers and the path strings used to load them. getStickerPath chooses a
 * built-in bundle path, a folder path or the sticker's local path, based on the form of the
 * thumbnail. getStickerByPath maps a path back to a sticker through StickerManager, and
 * isLocalSticker decides whether a sticker is built in by checking the id set in StickerMenu.
 */
package com.cydelor.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.analytics.Analytics;
import com.cydelor.justshot.AppConfig;
import com.cydelor.justshot.menu.StickerMenu;
import com.cydelor.justshot.menu.widget.StickerManager;
import com.cydelor.shop.server.response.Sticker;

import java.util.List;
import java.util.Set;

public class StickerUtils {

    public static final String[] videoExtensions = new String[] { "mp4"};

    public static String getStickerPath(Context context, Sticker sticker) {
        String path;
        // An http thumbnail leads to one of two paths: ids in the local set map to
        // sticker/<id>.bundle, and all others map to <stickerDir>/<id>, with AppConfig.init run
        // before stickerDir is read.
        if (sticker.getRes_thumb().startsWith("http")) {
            int res_id = sticker.getRes_id();
            if (isLocalSticker(res_id)) {
                path = "sticker/" + res_id + ".bundle";
            } else {
                AppConfig.init();
                path = AppConfig.stickerDir + "/" + sticker.getRes_id();
            }
        } else if (sticker.getRes_thumb().startsWith("sticker")) {
            path = sticker.getRes_local();
        } else {
            // Any other thumbnail form is logged as an analytics event and gives an empty path.
            Analytics.logEvent(context, "error_thumb_url", "error_path",
                    sticker.getRes_thumb());
            path = "";
        }

        return path;
    }

    public static Sticker getStickerByPath(String path) {
        Sticker sticker = null;

        // This one bundle path is treated like an empty path and returns null.
        if (TextUtils.isEmpty(path) || TextUtils.equals(path, "sticker/-1000.bundle")) {
            return null;
        }

        // An absolute path ends in the numeric id, for example /x/123 gives 123. A tail that is
        // not a number makes parseInt throw NumberFormatException.
        if (path.startsWith("/")) {
            String id = path.substring(path.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(id)) {
                int sticker_id = Integer.parseInt(id);
                sticker = StickerManager.getInstance().getStickerById(sticker_id);
            }
        } else {
            // An asset path looks like sticker/123.bundle and gives 123. The loop keeps scanning
            // after a match, so with duplicate ids the last match wins.
            String id = path.substring(path.lastIndexOf("/") + 1,path.lastIndexOf(".bundle"));
            
            List<Sticker> stickers = StickerManager.getInstance().getStickerList();
            if (!TextUtils.isEmpty(id) && stickers != null && !stickers.isEmpty()) {
                int sticker_id = Integer.parseInt(id);
                
                for (Sticker st : stickers) {
                    if (sticker_id == st.getRes_id()) {
                        sticker = st;
                    }
                }
            }
        }

        return sticker;
    }

    public static boolean isLocalSticker(int res_id) {
        Set<Integer> localIds = StickerMenu.localStickerIds;
        return localIds != null && localIds.contains(res_id);
    }
}
