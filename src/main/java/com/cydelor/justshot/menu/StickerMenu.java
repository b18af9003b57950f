package com.cydelor.justshot.menu;

import java.util.Set;

/** The camera's sticker menu; it holds the ids of the built-in and the downloaded sticker bundles. */
public class StickerMenu {
    /** Ids of the stickers that ship with the app; null until the menu has loaded them. */
    public static Set<Integer> localStickerIds;
    /** Ids of the sticker bundles on the device; null until the menu has loaded them. */
    public static Set<Integer> stickerBundleIds;

    /** Told by a sticker page when one of its stickers is picked. */
    public interface StickerListener {
    }
}
