/*
 * Prepares the sticker work directories under the app's files directory, deletes two older folders
 * on a background thread, and, while the stored version code is negative, overwrites the Config
 * files of downloaded packages with copies bundled in assets under configs. initWorkDirs sets
 * AppPreferences.languageTag before calling replaceOutdatedConfigs, which reads it as the package
 * root. The copy runs on its own thread, where a four-grid id JSON loaded through StickerUtil
 * decides whether a package gets one Config or one per sub-package.
 */
package com.cydelor.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lanrovo.render.engine.util.StickerUtil;
import com.cydelor.app.AppContext;
import com.cydelor.common.utils.FileUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.justshot.AppPreferences;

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

/**
 * 创建贴纸资源包的工作目录和文件夹
 */
public class WorkDirInitializer {

    /**
     * 删除旧版本的贴纸素材
     */
    private static void deleteOldResources(final String basePath) {
        // Deletion runs on its own thread, so initWorkDirs returns before the old folders are
        // gone. Both folders sit directly under basePath, which already ends with a separator.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File oldStickerFile = new File(basePath + "Sticker");
                if (oldStickerFile.exists()) {
                    FileUtil.deleteFile(oldStickerFile.getAbsolutePath());
                }
                File justShotFile = new File(basePath + "justshot");
                if (justShotFile.exists()) {
                    FileUtil.deleteFile(justShotFile.getAbsolutePath());
                }
            }
        }, "DeletedOldResThread").start();

    }

    /**
     * 初始化本地贴纸资源的目录
     */
    public static void initWorkDirs(Context context) {
        // A null context returns before any path is set, so AppPreferences.languageTag keeps its
        // previous value and no config replacement is attempted.
        if (context == null) {
            return;
        }
        // The path ends with File.separator so folder names can be appended directly, e.g. the
        // files directory followed by "StickerNew".
        String path = context.getFilesDir().getAbsolutePath() + File.separator;
        // languageTag is reassigned on every call, unlike countryTag and cacheKey below, which are
        // filled only when empty. replaceOutdatedConfigs later lists this directory as the set of
        // downloaded packages.
        AppPreferences.languageTag = path + "StickerNew";
        File stickerPath = new File(AppPreferences.languageTag);
        // mkdirs also creates missing parents. Its boolean result is ignored, so a failed create
        // shows up only when the directory is later found missing.
        if (!stickerPath.exists()) {
            //noinspection ResultOfMethodCallIgnored
            stickerPath.mkdirs();
        }

        AppPreferences.getInstance();
        // The particle directory is set only when countryTag is empty; an existing value is kept
        // and no directory is created for it here.
        if (TextUtils.isEmpty(AppPreferences.countryTag)) {
            AppPreferences.countryTag = path + "particle";
            File particlePath = new File(AppPreferences.countryTag);
            if (!particlePath.exists()) {
                //noinspection ResultOfMethodCallIgnored
                particlePath.mkdirs();
            }
        }

        /*initialize the recommend directory*/
        AppPreferences.getInstance();
        // Same rule as for countryTag: a non-empty cacheKey is left untouched.
        if (TextUtils.isEmpty(AppPreferences.cacheKey)) {
            AppPreferences.cacheKey = path + "recommend";
            File jsonFile = new File(AppPreferences.cacheKey);
            if (!jsonFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                jsonFile.mkdirs();
            }
        }

        // Old-folder deletion is started before the config check, and the two proceed
        // independently since any copying runs on a separate thread.
        deleteOldResources(path);
        replaceOutdatedConfigs(context);
    }

    /**
     * 对比最新版本内置的资源包的config,是否有替换需求,替换过后就无需再次操作,
     * 需要对比用户目前使用的版本信息
     */
    private static void replaceOutdatedConfigs(Context context) {

        if (context == null) {
            context = AppContext.getContext();
        }

        float versionCode = SettingsHelper.getVersionCode(context);
        String versionName = com.cydelor.util.AppVersionUtils.getVersionName(context);
        LogUtils.logDebug("JsWorkDir", "versionName = " + versionName);
        String lastVersionName = SettingsHelper.getVersionCodeName(context);
        // The stored version name is refreshed whenever the current one is non-empty and differs;
        // this happens regardless of the replacement gate below.
        if (!TextUtils.isEmpty(versionName) && !versionName.equals(lastVersionName)) {
            SettingsHelper.setVersionCodeName(context, versionName);
        }
        //如果已经做过配置替换,直接返回
        LogUtils.logDebug("JsWorkDir", "getLastConfigUpdateFlag = " + versionCode);
        // Only a negative stored version code lets replacement proceed. setVersionCode at the end
        // of the dotted-name branch records the run, so later calls return here.
        if (versionCode >= 0) {
            LogUtils.logDebug("JsWorkDir", "已经做过覆盖操作,无需替换");

            return;
        }

        // Drops the last dotted part before parsing, e.g. "2.3.1" becomes "2.3" and parses to
        // 2.3f. A remainder that is not a plain float is logged as text instead.
        if (!TextUtils.isEmpty(versionName) && versionName.contains(".")) {
            versionName = versionName.substring(0, versionName.lastIndexOf("."));
            try {
                float versionNumber = Float.parseFloat(versionName);
                LogUtils.logDebug("JsWorkDir", "versionCode= " + versionNumber);
            } catch (NumberFormatException e) {
                LogUtils.logDebug("JsWorkDir", "versionName part = " + versionName);
            }
            // Each entry listed in the StickerNew directory is treated as a package name. A
            // missing or empty directory skips copying, but the version code is still saved below.
            File filePath = new File(AppPreferences.languageTag);
            if (filePath.exists()) {
                final String[] fileNames = filePath.list();
                // fileNames is final so the thread can capture it; list returns null when the path
                // cannot be listed as a directory.
                if (fileNames != null && fileNames.length > 0) {
                    //开始替换内置的资源包
                    final Context appContext = context;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AssetManager asset = appContext.getAssets();
                            //统计耗时
                            LogUtils.startTimer("JsWorkDir_FourGridJson");

                            // Maps each package name to the set of entry strings in its JSON
                            // array. A parse error is logged and keeps only the keys added before
                            // it, so the remaining packages fall to the single-Config branch.
                            String fourGrid_ids = StickerUtil.loadStringFromFile(appContext, "fourgrid_ids/fourgrids_ids.json");
                            Map<String, Set<String>> maps = new HashMap<>();
                            if (!TextUtils.isEmpty(fourGrid_ids)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(fourGrid_ids);
                                    for (Iterator it = jsonObject.keys(); it.hasNext(); ) {
                                        // keys comes back as a raw Iterator, so each key is turned
                                        // into a String by concatenation.
                                        String key = "" + it.next();
                                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                                        Set<String> set = new HashSet<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String path = jsonArray.getString(i);
                                            set.add(path);
                                        }
                                        maps.put(key, set);
                                    }
                                } catch (JSONException e) {
                                    LogUtils.logError("JsWorkDir", "四格素材json解析失败!!!");
                                    e.printStackTrace();
                                }
                            }
                            LogUtils.endTimer("JsWorkDir_FourGridJson");
                            LogUtils.startTimer("JsWorkDir_doReplaceNewConfig");
                            //用本地已存在的进行替换，不处理没有的
                            int count = fileNames.length;
                            LogUtils.logDebug("JsWorkDir", "****************************************************************");
                            LogUtils.logDebug("JsWorkDir", "本地素材 count = " + count);
                            InputStream is = null;
                            FileOutputStream fos = null;
                            List<String> assets = null;
                            try {
                                // The bundled config names come from the configs asset folder. An
                                // empty or failed listing ends the thread without copying
                                // anything.
                                String[] array = asset.list("configs");

                                if (array != null && array.length > 0) {
                                    assets = Arrays.asList(array);
                                    LogUtils.logDebug("JsWorkDir", "assets size = " + assets.size());
                                } else {
                                    LogUtils.logDebug("JsWorkDir", "asset no config to replace");
                                    return;
                                }
                            } catch (IOException e) {
                                LogUtils.logError("JsWorkDir", "assetManager.list(\"configs\") Error !!");
                                e.printStackTrace();
                                return;
                            }
                            // For each local package, names not in the four-grid map get one
                            // Config from configs/<name>_Config, and four-grid names get one
                            // Config per sub-package from configs/<name>_<sub>_Config.
                            for (int i = 0; i < count; i++) {
                                try {

                                    if (!maps.containsKey(fileNames[i])) {
                                        // Only an existing destination is overwritten. A package
                                        // without a bundled config, or without a Scene/Config
                                        // file, is left as it is. For example, package "p" with
                                        // asset "p_Config" and an existing
                                        // StickerNew/p/Scene/Config gets the copy.
                                        if (assets != null && assets.contains(fileNames[i] + "_Config")) {
                                            String outConfigPath = AppPreferences.languageTag + "/" + fileNames[i] + "/Scene/Config";
                                            String inConfigPath = "configs/" + fileNames[i] + "_Config";
                                            File out = new File(outConfigPath);

                                            if (out.exists()) {
                                                is = asset.open(inConfigPath);
                                                fos = new FileOutputStream(outConfigPath);
                                                SettingsHelper.copyStream(is, fos);
                                            } else {
                                                LogUtils.logError("JsWorkDir", outConfigPath + "  不存在　");
                                            }
                                            continue;
                                        }
                                    } else {
                                        LogUtils.logDebug("JsWorkDir", fileNames[i] + " 四格素材");
                                        Set<String> fourList = maps.get(fileNames[i]);
                                        for (Iterator it = fourList.iterator(); it.hasNext(); ) {
                                            //获取具体的子素材包的包名
                                            String fourPath = (String) it.next();
                                            // The sub-package name is the text between the first
                                            // and last underscore, e.g. "a_b_c" yields "b". An
                                            // entry with fewer than two underscores throws here,
                                            // and the catch below ends that package's loop.
                                            String zipdirName = fourPath.substring(fourPath.indexOf("_") + 1, fourPath.lastIndexOf("_"));
                                            LogUtils.logDebug("JsWorkDir", "四格素材的目录　：" + zipdirName);

                                            String fourBaseConfigPath = AppPreferences.languageTag + "/" + fileNames[i] + "/Scene/" + zipdirName + "/Config";
                                            String fourConfigPath = "configs/" + fileNames[i] + "_" + zipdirName + "_Config";
                                            File out = new File(fourBaseConfigPath);
                                            // Both the destination Config and the matching bundled
                                            // asset must exist; otherwise the entry is logged and
                                            // skipped.
                                            if (!out.exists() || !assets.contains(fileNames[i] + "_" + zipdirName + "_Config")) {
                                                LogUtils.logError("JsWorkDir", fourBaseConfigPath + "  不存在　");
                                                continue;
                                            }
                                            is = asset.open(fourConfigPath);
                                            fos = new FileOutputStream(out);
                                            SettingsHelper.copyStream(is, fos);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Catching Exception per package keeps one package's failure
                                    // from stopping the loop over the rest.
                                    LogUtils.logError("JsWorkDir", "替换过程异常!!!");
                                    e.printStackTrace();
                                } finally {

                                    // Closes whatever streams the two variables currently refer
                                    // to; errors on close are only printed.
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                            LogUtils.logDebug("JsWorkDir", "替换完成");
                            LogUtils.logDebug("JsWorkDir", "*********************************************************");
                            LogUtils.endTimer("JsWorkDir_doReplaceNewConfig");
                        }
                    }, "ReplaceConfigThread").start();
                } else {
                    LogUtils.logDebug("JsWorkDir", "本地下载文件数量为 0");
                }
            } else {
                LogUtils.logDebug("JsWorkDir", "本地下载文件夹不存在");
            }
            // Recorded right after the copy thread is started, not when it finishes, and only when
            // the version name contains a dot. A name without a dot leaves the code negative, so
            // the check runs again on the next call.
            SettingsHelper.setVersionCode(context);
        }
    }



}
