package com.cydelor.justshot.support;

import com.cydelor.justshot.manager.StickerManager;
import com.cydelor.shop.server.response.Sticker;

/** The sticker being downloaded or applied, as StickerManager keeps it. */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public Sticker getCurrentSticker() {
        return StickerManager.getInstance().getSticker();
    }
}
