/*
 * Reports sticker analytics events for the sticker currently held by DownloadManager. Each report
 * method reads that sticker, logs and sends nothing when it is null, and otherwise sends a
 * sticker_event with its action name and a map of id, version and scene_id. The two challenge
 * methods update ChallengeConfig first and then send the matching save or share event.
 */
package com.cydelor.resource;

import android.content.Context;

import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.common.eventcollector.auto.report.EventReporter;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.justshot.support.DownloadManager;
import com.cydelor.shop.server.response.Sticker;

import java.util.HashMap;
import java.util.Map;

public class StickerEventTracker {

    public static void reportCapture() {
        Sticker sticker = DownloadManager.getInstance().getCurrentSticker();
        if (sticker == null) {
            LogUtils.logError("sticker_event", "sticker is null");
            return;
        }
        // Every value is a string: the int res id is joined to an empty string, and version is the
        // fixed string 11.
        Map<String, String> map = new HashMap<>();
        map.put("id", sticker.getRes_id() + "");
        map.put("version", "11");
        map.put("scene_id", sticker.scene_id);
        // The category stays sticker_event in all four reports; only the action name differs.
        EventReporter.reportCustom("sticker_event", "sticker_capture", map);
    }

    public static void reportClick() {
        Sticker sticker = DownloadManager.getInstance().getCurrentSticker();
        if (sticker == null) {
            LogUtils.logError("sticker_event", "sticker is null");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", sticker.getRes_id() + "");
        map.put("version", "11");
        map.put("scene_id", sticker.scene_id);
        EventReporter.reportCustom("sticker_event", "sticker_click", map);
    }

    public static void reportSave() {
        Sticker sticker = DownloadManager.getInstance().getCurrentSticker();
        if (sticker == null) {
            LogUtils.logError("sticker_event", "sticker is null");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", sticker.getRes_id() + "");
        map.put("version", "11");
        map.put("scene_id", sticker.scene_id);
        EventReporter.reportCustom("sticker_event", "sticker_save", map);
    }

    public static void reportShare() {
        Sticker sticker = DownloadManager.getInstance().getCurrentSticker();
        if (sticker == null) {
            LogUtils.logError("sticker_event", "sticker is null");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", sticker.getRes_id() + "");
        map.put("version", "11");
        map.put("scene_id", sticker.scene_id);
        EventReporter.reportCustom("sticker_event", "sticker_share", map);
    }

    /**
     * The save is recorded in ChallengeConfig even when there is no current sticker, because
     * reportSave skips only its own event.
     */
    public static void saveWithChallenge(Context context) {
        ChallengeConfig.recordSavePhoto(context);
        reportSave();
    }

    /**
     * The share count rises before reporting, so a null sticker skips the event but not the count.
     */
    public static void shareWithChallenge(Context context) {
        ChallengeConfig.incrementShareTimes(context);
        reportShare();
    }
}
