/*
 * Holds process-wide sticker state behind a lazily created singleton: lookups by id for names,
 * types and stickers, the user's added stickers, the shared selection, the lock, unlock and bmg id
 * sets, and keyed special stickers such as the recommended one. The user stickers and the three id
 * sets are persisted through CacheStore under fixed keys. Adding a user sticker first reads its
 * Scene/Config file, and a sticker whose config lists 3D elements is rejected; if it is in use, it
 * is replaced by the default id and a listener is notified. downloadSticker uses shouldDownload to
 * pick stickers unused long enough and deletes their files on a pool thread.
 */
package com.cydelor.justshot.menu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.cydelor.analytics.Analytics;
import com.cydelor.common.storage.CacheStore;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.justshot.AppPreferences;
import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.resource.SettingsHelper;
import com.cydelor.resource.AppHelper;
import com.cydelor.thread.ThreadPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>分类及贴纸的管理类
 */
public class StickerManager {

    private SparseArray<String> stickerNames = new SparseArray<>();

    private Map<String, Integer> stickerTypes = new HashMap<>();

    //映射关系为 stickerId --- Sticker 的映射
    private SparseArray<Sticker> stickerById = new SparseArray<>();

    private static StickerManager instance;

    /**
     * Membership and duplicate checks in this HashSet use Sticker's equals and hashCode.
     */
    public Set<Sticker> userStickers = new HashSet<>();
    /**
     * Edited by StickerAdapter on each click and on select-all, without taking a lock.
     */
    public List<Sticker> selectedStickers = new ArrayList<>();

    private List<Sticker> stickerList = new ArrayList<>();
    /**
     * The locked and unlocked sets are both guarded by the unlockedStickers monitor. unlockSticker
     * never adds an id that is in the locked set.
     */
    public Set<String> unlockedStickers = new HashSet<>();
    public Set<String> lockedStickers = new HashSet<>();
    public Set<String> bmgStickers = new HashSet<>();
    public boolean enabled = true;
    public int maxStickers = 150;
    public int defaultPosition = -2;
    //记录当前选用的贴纸id
    public int currentResId;


    /**
     * Key under which the recommended special sticker is stored and looked up. Changing it later
     * makes getRecommendSticker read a different entry and leaves the old entry in the map.
     */
    private String recommendKey = "recommend";
    private Map<SpecialSticker, Long> stickerTimes;

    public ArrayMap<String, SpecialSticker> specialStickers = new ArrayMap<>();

    public static StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    //记录贴纸id与名称的映射
    public void putStickerName(Integer resId, String name) {
        // Both put and get recreate this map if it is ever null.
        if (stickerNames == null) {
            stickerNames = new SparseArray<>();
        }
        synchronized (stickerNames) {
            stickerNames.put(resId, name);
        }
    }
    public String getStickerName(Integer resId) {
        if (stickerNames == null) {
            stickerNames = new SparseArray<>();
        }
        synchronized (stickerNames) {
            return stickerNames.get(resId);
        }
    }

    public SpecialSticker getSpecialSticker(String key) {
        synchronized (specialStickers) {
            return specialStickers.get(key);
        }
    }

    //清除贴纸的解锁及锁定状态
    public void clearStickerState(String key) {
        // Removing the id from both sets leaves it neither locked nor unlocked.
        synchronized (unlockedStickers) {
            unlockedStickers.remove(key);
            lockedStickers.remove(key);
        }
    }

    //将贴纸标记为锁定
    public void lockSticker(String key) {
        // Locking wins over unlocking: the id moves out of the unlocked set, and unlockSticker
        // then refuses it.
        synchronized (unlockedStickers) {
            unlockedStickers.remove(key);
            lockedStickers.add(key);
        }
    }

    public void setRecommendKey(String key) {
        recommendKey = key;
    }

    //保存用户添加的贴纸数据
    public void saveUserStickers() {
        // The set is copied into a list because CacheStore stores lists. Any failure is only
        // logged.
        try {
            List<Sticker> stickerList = new ArrayList<>();
            stickerList.addAll(userStickers);
            CacheStore.getInstance(AppPreferences.getInstance().appContext).putList("sticker", stickerList);
        } catch (Exception e) {
            LogUtils.logError("StickerBeanUtil", e.getMessage());
        }
    }

    //保存贴纸的锁定、解锁及bmg状态
    public void saveStickerState() {
        try {
            List<String> stateList = new ArrayList<>();
            stateList.addAll(lockedStickers);
            CacheStore.getInstance(AppPreferences.getInstance().appContext).putList("locked_sticker", stateList);
            List<String> unlockList = new ArrayList<>();
            unlockList.addAll(unlockedStickers);
            CacheStore.getInstance(AppPreferences.getInstance().appContext).putList("unlocked_sticker", unlockList);
            List<String> bmgList = new ArrayList<>();
            bmgList.addAll(bmgStickers);
            CacheStore.getInstance(AppPreferences.getInstance().appContext).putList("bmg_sticker", bmgList);
        } catch (Exception e) {
            LogUtils.logError("StickerBeanUtil", e.getMessage());
        }
    }

    /**
     * Adds the stored ids to the current sets rather than replacing them, so a second call or a
     * call after changes merges the two. A null list for a key leaves that set unchanged.
     */
    public void loadStickerState() {
        List<String> lock = CacheStore.getInstance(AppPreferences.getInstance().appContext).getList("locked_sticker", String.class);
        if (lock != null) {
            this.lockedStickers.addAll(lock);
        }
        List<String> unlock = CacheStore.getInstance(AppPreferences.getInstance().appContext).getList("unlocked_sticker", String.class);
        if (unlock != null) {
            unlockedStickers.addAll(unlock);
        }
        List<String> bmgs = CacheStore.getInstance(AppPreferences.getInstance().appContext).getList("bmg_sticker", String.class);
        if (bmgs != null) {
            bmgStickers.addAll(bmgs);
        }
    }

    public Map<SpecialSticker, Long> getStickerTimes() {
        if (stickerTimes == null) {
            // Created on first request as a synchronized wrapper, so single calls are locked, but
            // a caller iterating over it must still synchronize on the map.
            stickerTimes = Collections.synchronizedMap(new ArrayMap<>());
        }
        return stickerTimes;
    }

    /**
     * Returns true only when the text is a JSON object whose elements_3d array has a non-null
     * first entry. For example, {"elements_3d":[{}]} gives true, while [null], [], a missing key
     * or unparsable text gives false.
     */
    private boolean hasThreeDElements(String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(config);
            JSONArray jsonArray = jsonObject.optJSONArray("elements_3d");
            if (jsonArray != null && jsonArray.length() > 0 && !jsonArray.isNull(0)) {
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public SpecialSticker getRecommendSticker() {
        return getSpecialSticker(recommendKey);
    }

    public String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        // A new formatter is built on each call with the default locale and time zone. It gives
        // year-month-day followed by 24-hour hours:minutes:seconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    public void setStickerList(List<Sticker> stickerList) {
        this.stickerList = stickerList;
    }

    public List<Sticker> getStickerList() {
        return stickerList;
    }

    /**
     * 添加贴纸 id 与类型的映射关系
     *
     * @param id   贴纸Id
     * @param type 贴纸的类型
     */
    public void putStickerType(String id, Integer type) {
        synchronized (stickerTypes) {
            stickerTypes.put(id, type);
        }
    }

    public void unlockSticker(String stickerId) {
        synchronized (unlockedStickers) {
            if (!lockedStickers.contains(stickerId)) {
                unlockedStickers.add(stickerId);
            }
        }
    }

    /**
     * 获取贴纸的类型，未记录时上报错误事件并返回-1
     *
     * @param context   上下文
     * @param stickerId 贴纸的id
     * @param resolveId 上报错误事件时附带的类型值
     * @return 贴纸的类型
     */
    public Integer getStickerType(Context context, String stickerId, int resolveId) {
        // The lookup and the error report both run under the stickerTypes lock. The returned -1
        // marks an unknown id, and resolveId is used only in the report.
        synchronized (stickerTypes) {
            Integer result = stickerTypes.get(stickerId);
            if (result == null) {
                result = -1;
                HashMap<String, String> map = new HashMap<>();
                map.put("error_sticker_id", stickerId);
                map.put("error_sticker_type", resolveId + "");
                Analytics.onEvent(context, "error_sticker_download", map);
            }
            return result;
        }
    }

    /**
     * 读取贴纸的配置，判断是否为3D贴纸
     *
     * @param sticker         sticker信息
     * @param sceneIdListener 当前贴纸被恢复为默认贴纸时的回调
     */
    public boolean applyStickerConfig(Sticker sticker, StickerManager.OnSceneIdChangeListener sceneIdListener) {
        if (sticker == null) {
            return false;
        }

        String serverConfig = readSceneFile(sticker, "serverConfig");
        // Only the Scene/Config file decides whether a sticker is 3D. A missing or unreadable file
        // gives null and so counts as not 3D.
        boolean is3dSticker = hasThreeDElements(readSceneFile(sticker, "Config"));
        if (is3dSticker) {
            //如果该贴纸为当前选用的贴纸，则恢复为默认贴纸
            if (StickerManager.getInstance().currentResId == sticker.getRes_id()) {
                StickerManager.getInstance().currentResId = SettingsHelper.getDefaultStickerId();
                if (sceneIdListener != null) {
                    sceneIdListener.onSceneIdChanged(StickerManager.getInstance().currentResId);
                }
            }
        }
        return is3dSticker;
    }

    public void addBmgSticker(String key) {
        synchronized (bmgStickers) {
            if (!bmgStickers.contains(key)) {
                bmgStickers.add(key);
            }
        }
    }

    public void putStickerById(Integer resId, Sticker sticker) {
        synchronized (stickerById) {
            stickerById.put(resId, sticker);
        }
    }

    public Sticker getStickerById(Integer resId) {
        synchronized (stickerById) {
            return stickerById.get(resId);
        }
    }

    public void clearStickerNames() {
        // Reads the field once, so the null check and the lock use the same map object.
        SparseArray<String> names = stickerNames;
        if (names != null) {
            synchronized (names) {
                names.clear();
            }
        }
    }

    /**
     * Writers lock both this object and the map, while getSpecialSticker locks only the map. Reads
     * and writes still exclude each other through the map's lock.
     */
    public synchronized void putSpecialSticker(SpecialSticker sticker, String key) {
        synchronized (specialStickers) {
            specialStickers.put(key, sticker);
        }
    }

    public synchronized void putRecommendSticker(SpecialSticker sticker) {
        putSpecialSticker(sticker, recommendKey);
    }

    public synchronized void addUserSticker(Sticker sticker, StickerManager.OnSceneIdChangeListener sceneIdListener
    ) {
        // The time is overwritten on every call, even for a sticker already present. The
        // count-based fallback, for example "4" when three stickers are stored, applies only if
        // formatting gives null.
        sticker.time = getCurrentTime();
        if (sticker.time == null) {
            sticker.time = (userStickers.size() + 1) + "";
        }
        boolean isContains = false;
        // Presence depends on Sticker's equals and hashCode. A sticker already present is neither
        // checked again nor saved again.
        if (userStickers.size() > 0 && userStickers.contains(sticker)) {
            isContains = true;
        }
        if (!isContains) {
            // A 3D sticker is never stored or saved, and applyStickerConfig may reset the current
            // id and call the listener before this method returns.
            if (!applyStickerConfig(sticker, sceneIdListener)) {
                userStickers.add(sticker);
                saveUserStickers();
            }
        }
    }

    public void removeUserSticker(Sticker sticker) {
        // Only the in-memory set changes; saveUserStickers must be called to persist the removal.
        if (userStickers.size() > 0) {
            userStickers.remove(sticker);
        }
    }

    public boolean downloadSticker(final Context context, final Sticker sticker, final OnSceneIdChangeListener listener) {
        // shouldJudge is passed as true, so each call that passes the one-day check stamps the
        // last-judge time and blocks further checks of this sticker for a day.
        boolean bInit = shouldDownload(context, sticker, true);
        if (!bInit) {
            return false;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs later on a pool thread, so the list and currentResId are read when the task
                // runs, not when it is scheduled. A sticker missing from the list gets the name
                // "0" recorded.
                List<Sticker> stickerList = StickerManager.this.getStickerList();
                if (stickerList == null || !stickerList.contains(sticker)) {
                    StickerManager.this.putStickerName(sticker.getRes_id(), "0");
                }
                // Deletes the sticker's files under languageTag/resId. The listener below is
                // called from within the task run by ThreadPool, not from the caller.
                FileUtils.deleteFile(AppPreferences.languageTag + "/" + sticker.getRes_id());
                if (StickerManager.getInstance().currentResId == sticker.getRes_id()) {
                    StickerManager.getInstance().currentResId = SettingsHelper.getDefaultStickerId();
                    if (listener != null) {
                        listener.onSceneIdChanged(StickerManager.getInstance().currentResId);
                    }
                }
            }
        });
        return bInit;
    }

    public boolean shouldDownload(Context context, Sticker sticker, boolean shouldJudge) {
        if (context == null || sticker == null) {
            return false;
        }
        // While the unused-removal setting is off, nothing is judged and no last-judge time is
        // stamped.
        boolean isSoonRemoveEnable = SettingsHelper.isStickerUnusedRemoveEnabled(context);
        if (!isSoonRemoveEnable) {
            return false;
        }
        int resId = sticker.getRes_id();
        long time = System.currentTimeMillis();
        long lastJudgeTime = SettingsHelper.getLastJudgeTime(context, resId);
        // A zero stamp skips the wait. Otherwise each sticker is judged at most once per
        // 86,400,000 ms (one day).
        if (lastJudgeTime != 0) {
            if (time < lastJudgeTime + 1 * 24 * 3600 * 1000) {
                return false;
            }
        }
        long userTime = SettingsHelper.getStickerUseTime(context, resId);
        boolean bInit = false;
        // A zero use time gives false. Otherwise the result is true once 14 days have passed since
        // last use: with last use at time U, any current time at or after U + 1,209,600,000 ms
        // qualifies.
        if (userTime == 0) {
            bInit = false;
        } else if (time >= userTime + 14 * 24 * 3600 * 1000L) {
            bInit = true;
        }
        // The stamp is written only after the one-day check passes, so a blocked call does not
        // extend the wait.
        if (shouldJudge) {
            SettingsHelper.setLastJudgeTime(context, time, resId);
        }
        return bInit;
    }

    //读取贴纸 Scene 目录下指定文件的内容
    public String readSceneFile(Sticker sticker, String fileName) {

        if (sticker == null) {
            return null;
        }
        FileInputStream inputStream = null;
        String info = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        InputStreamReader inputStreamReader = null;

        String lang = AppPreferences.getInstance().languageTag;
        // The path is relative, built from the language tag, the sticker's res_id, Scene and the
        // file name, for example tag/1234/Scene/Config.
        String filePath = lang + "/" + sticker.getRes_id() + "/Scene/" + fileName;
        try {
            // A missing file or a read error is printed and leaves info null, which
            // hasThreeDElements treats as no config.
            inputStream = new FileInputStream(filePath);
            byteArrayOutputStream = new ByteArrayOutputStream();
            // The bytes are copied through before they are decoded as text with the
            // platform default charset.
            SettingsHelper.copyStream(inputStream, byteArrayOutputStream);
            byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            inputStreamReader = new InputStreamReader(byteArrayInputStream);
            StringBuilder result = new StringBuilder();
            char[] buffer = new char[512];
            int readLength = -1;
            // Reads in 512-char chunks until the reader reports the end of the stream.
            while ((readLength = inputStreamReader.read(buffer)) > 0) {
                result.append(buffer, 0, readLength);
            }
            info = result.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Streams close in reverse order of opening. When an earlier step failed, closeQuietly
            // receives null for streams that were never opened.
            AppHelper.closeQuietly(inputStreamReader);
            AppHelper.closeQuietly(byteArrayInputStream);
            AppHelper.closeQuietly(byteArrayOutputStream);
            AppHelper.closeQuietly(inputStream);
        }
        return info;
    }

    public interface OnSceneIdChangeListener {
        void onSceneIdChanged(int sceneId);
    }
}
