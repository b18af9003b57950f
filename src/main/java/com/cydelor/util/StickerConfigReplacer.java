/*
 * Sets up the sticker, particle and recommend directories under the app's files directory. It also
 * overwrites the Config files of downloaded sticker folders with copies bundled in the "configs"
 * assets, but only while a stored update flag is negative. initDirs is the entry point: it creates
 * the directories, queues deletion of two legacy folders on the thread pool, and then runs the
 * version check. When that check qualifies, it queues replaceConfigs on the pool and marks the
 * flag straight away. replaceConfigs treats a folder either as four-grid, listed in a JSON asset,
 * with one Config per scene, or as a plain folder with a single scene Config.
 */
package com.cydelor.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.cydelor.AppConfig;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.core.AppContextProvider;
import com.cydelor.stickersdk.util.AssetReader;
import com.cydelor.thread.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerConfigReplacer {

    private static final String TAG = "JsWorkDir";

    /**
     * 删除不再使用的素材文件夹
     */
    private static void clearOldDirsAsync(String rootPath) {
        // Runs on the thread pool; initDirs does not wait for it.
        ThreadPool.getInstance().execute(() -> deleteOldDirs(rootPath));
    }

    /**
     * A null context falls back to the app-wide context. The version name is saved whenever it is
     * non-empty and differs from the stored one, before the flag check, so it is updated even when
     * no replacement runs.
     */
    private static void checkVersionAndUpdate(Context context) {
        if (context == null) {
            context = AppContextProvider.getContext();
        }
        float flag = ConfigStore.getLastConfigUpdateFlag();
        String versionName = AppVersionUtils.getVersionName(context);
        LogUtil.debug(TAG, "versionName = " + versionName);
        String memVersionName = ConfigStore.getLastVersionName();
        if (!TextUtils.isEmpty(versionName) && !versionName.equals(memVersionName)) {
            ConfigStore.setLastVersionName(versionName);
        }
        LogUtil.debug(TAG, "getLastConfigUpdateFlag = " + flag);
        // A flag of zero or above ends the check with no replacement.
        if (flag >= 0) {
            LogUtil.debug(TAG, "已经做过覆盖操作,无需替换");
            return;
        }
        float versionCode = -1;
        // A version name without a dot skips replacement and leaves the flag unmarked, so the
        // check runs again on the next call.
        if (!TextUtils.isEmpty(versionName) && versionName.contains(".")) {
            int dottIndex = versionName.lastIndexOf(".");
            try {
                // Drops the last dot segment, so "3.2.1" gives 3.2. A parse failure leaves -1. The
                // value is only logged.
                versionCode = Float.parseFloat(versionName.substring(0, dottIndex));
            } catch (NumberFormatException e) {
                LogUtil.error(TAG, "versionName parse error: " + versionName);
            }
            LogUtil.debug(TAG, "versionCode= " + versionCode);
            File configDir = new File(AppConfig.stickerDir);
            // A separate variable is needed because context may be reassigned above, and the
            // lambda can only capture an effectively final variable.
            Context curContext = context;
            if (configDir.exists()) {
                // list() returns null when the path cannot be listed. Both null and an empty array
                // skip replacement.
                String[] workDirs = configDir.list();
                if (workDirs != null && workDirs.length > 0) {
                    ThreadPool.getInstance().execute(() -> replaceConfigs(curContext, workDirs));
                } else {
                    LogUtil.debug(TAG, "本地下载文件数量为 0");
                }
            } else {
                LogUtil.debug(TAG, "本地下载文件夹不存在");
            }
            // Marked as soon as the work is queued or skipped, even when the folder is missing. A
            // failure inside replaceConfigs is therefore not retried.
            ConfigStore.markConfigUpdated();
        }
    }

    /**
     * 初始化素材的各种路径
     */
    public static void initDirs(Context context) {
        if (context != null) {
            // The root ends with a separator, so names append directly, e.g.
            // ".../files/StickerNew".
            String rootPath = context.getFilesDir().getAbsolutePath() + File.separator;
            AppConfig.stickerDir = rootPath + "StickerNew";
            File oldDir = new File(AppConfig.stickerDir);
            if (!oldDir.exists()) {
                oldDir.mkdirs();
            }

            // The sticker path is always reset. The particle and recommend paths are only filled
            // in when loadPaths leaves them empty, and loadPaths is called again before the
            // recommend check.
            AppConfig.loadPaths();
            if (TextUtils.isEmpty(AppConfig.particleDir)) {
                AppConfig.particleDir = rootPath + "particle";
                oldDir = new File(AppConfig.particleDir);
                if (!oldDir.exists()) {
                    oldDir.mkdirs();
                }
            }

            AppConfig.loadPaths();
            if (TextUtils.isEmpty(AppConfig.recommendDir)) {
                AppConfig.recommendDir = rootPath + "recommend";
                oldDir = new File(AppConfig.recommendDir);
                if (!oldDir.exists()) {
                    oldDir.mkdirs();
                }
            }

            // Cleanup is only queued, so the version check below runs without waiting for it.
            clearOldDirsAsync(rootPath);
            checkVersionAndUpdate(context);
        }
    }


    /**
     * 删除不再使用的的素材文件夹
     */
    private static void deleteOldDirs(String rootPath) {
        //删除老版本的素材文件夹
        File oldDir = new File(rootPath + "Sticker");
        // Removes the legacy "Sticker" and "justshot" folders under the root. Folders that are
        // missing are skipped.
        if (oldDir.exists()) {
            FileUtils.deleteFile(oldDir.getAbsolutePath());
        }
        oldDir = new File(rootPath + "justshot");
        if (oldDir.exists()) {
            FileUtils.deleteFile(oldDir.getAbsolutePath());
        }
    }

    private static void replaceConfigs(Context context, String[] workDirs) {
        AssetManager assetManager = context.getAssets();
        LogUtil.beginTimer("JsWorkDir_FourGridJson");
        // The JSON maps a folder name to an array of effect IDs. Empty text leaves the map empty,
        // so every folder takes the single-config path. A parse error keeps any entries already
        // added.
        String fourGridIds = AssetReader.readString(context, "fourgrid_ids/fourgrids_ids.json");
        Map<String, Set<String>> mEffectInfo = new HashMap<>();
        if (!TextUtils.isEmpty(fourGridIds)) {
            try {
                JSONObject object = new JSONObject(fourGridIds);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next() + "";
                    JSONArray jsonArray = object.getJSONArray(key);
                    int size = jsonArray.length();
                    Set<String> effectId = new HashSet<>();
                    for (int i = 0; i < size; i++) {
                        effectId.add(jsonArray.getString(i));
                    }
                    mEffectInfo.put(key, effectId);
                }
            } catch (JSONException e) {
                LogUtil.error(TAG, "四格素材json解析失败!!!");
                e.printStackTrace();
            }
        }
        LogUtil.endTimer("JsWorkDir_FourGridJson");
        LogUtil.beginTimer("JsWorkDir_doReplaceNewConfig");
        int length = workDirs.length;
        LogUtil.debug(TAG, "****************************************************************");
        LogUtil.debug(TAG, "本地素材 count = " + length);

        List<String> oldConfigItems;
        try {
            // Bundled config names are listed once so each candidate can be checked by name before
            // opening. An empty list or a listing error ends the method with nothing replaced.
            String[] assets = assetManager.list("configs");
            if (assets != null && assets.length > 0) {
                oldConfigItems = Arrays.asList(assets);
                LogUtil.debug(TAG, "assets size = " + oldConfigItems.size());
            } else {
                LogUtil.debug(TAG, "asset no config to replace");
                return;
            }
        } catch (IOException e) {
            LogUtil.error(TAG, "assetManager.list(\"configs\") Error !!");
            e.printStackTrace();
            return;
        }

        String directory, configPath;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        for (int i = 0; i < length; i++) {
            try {
                // Four-grid folders use the IDs from the JSON map and end with continue, so they
                // never reach the single-config check below.
                if (mEffectInfo.containsKey(workDirs[i])) {
                    LogUtil.debug(TAG, workDirs[i] + " 四格素材");
                    Set<String> effectIds = mEffectInfo.get(workDirs[i]);
                    for (String id : effectIds) {
                        // The scene folder is the text between the first and last underscore, so
                        // "fx_scene01_3" gives "scene01". An ID with fewer than two underscores
                        // throws here; the catch below logs it and the folder's remaining IDs are
                        // skipped.
                        directory = id.substring(id.indexOf("_") + 1, id.lastIndexOf("_"));
                        LogUtil.debug(TAG, "四格素材的目录\u3000\uff1a" + directory);
                        configPath = AppConfig.stickerDir + "/" + workDirs[i] + "/Scene/" + directory + "/Config";
                        String assetName = "configs/" + workDirs[i] + "_" + directory + "_Config";
                        File file = new File(configPath);
                        // A file is overwritten only when the downloaded Config exists and a
                        // bundled asset named "<folder>_<scene>_Config" is present. Opening the
                        // FileOutputStream truncates the file first.
                        if (file.exists() && oldConfigItems.contains(workDirs[i] + "_" + directory + "_Config")) {
                            inputStream = assetManager.open(assetName);
                            outputStream = new FileOutputStream(file);
                            ConfigStore.copyStream(inputStream, outputStream);
                        } else {
                            LogUtil.error(TAG, configPath + "  不存在\u3000");
                        }
                    }
                    continue;
                }
                // Other folders are refreshed from "<folder>_Config" into Scene/Config, and only
                // when that asset is bundled.
                if (oldConfigItems.contains((workDirs[i] + "_Config"))) {
                    directory = workDirs[i];
                    configPath = AppConfig.stickerDir + "/" + directory + "/Scene/Config";
                    String assetName = "configs/" + directory + "_Config";
                    File file = new File(configPath);
                    if (file.exists()) {
                        inputStream = assetManager.open(assetName);
                        outputStream = new FileOutputStream(file);
                        ConfigStore.copyStream(inputStream, outputStream);
                    } else {
                        LogUtil.error(TAG, configPath + "  不存在\u3000");
                    }
                }
            } catch (Exception e) {
                // The catch wraps a single folder, so one failure skips only that folder and the
                // loop goes on.
                LogUtil.error(TAG, "替换过程异常!!!");
                e.printStackTrace();
            } finally {
                // Closes whichever streams were opened last for this folder. A close error is
                // printed and does not stop the loop.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }

            }
        }
        LogUtil.debug(TAG, "替换完成");
        LogUtil.debug(TAG, "*********************************************************");
        LogUtil.endTimer("JsWorkDir_doReplaceNewConfig");
    }

}
