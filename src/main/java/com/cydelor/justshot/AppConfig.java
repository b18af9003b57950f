package com.cydelor.justshot;

/**
 * The sticker folder of com.cydelor.AppConfig, for the sticker helpers of this package.
 */
public class AppConfig {

    public static String stickerDir;

    /** Reads the shared working folders and takes the sticker folder from them. */
    public static void init() {
        com.cydelor.AppConfig.loadPaths();
        stickerDir = com.cydelor.AppConfig.stickerDir;
    }
}
