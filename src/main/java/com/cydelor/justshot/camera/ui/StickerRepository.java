/*
 * Loads sticker scenes and per-scene sticker lists from the shop server's cache and network, and
 * prepares local sticker state. The constructor queues initStickerData on the thread pool. That
 * method rebuilds the sticker cache, builds the pinned list, marks sticker folders on disk,
 * notifies the listener on the UI thread, then sets ready and releases initLatch. Local scene
 * loads wait on that latch in a worker before reading cached scenes. Sticker loads for a scene go
 * cached-first, then chain into the server request. loadingScenes blocks duplicate in-flight
 * loads, and loadedServerScenes stops repeat server loads.
 */
package com.cydelor.justshot.camera.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.cydelor.AppConfig;
import com.cydelor.common.storage.CacheStore;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.NetworkUtil;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.justshot.menu.widget.StickerCache;
import com.cydelor.shop.server.ShopResourceServer;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.shop.server.service.ShopCallback;
import com.cydelor.thread.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import sweetsnap.lite.snapchat.R;

public class StickerRepository {

    private Context context;
    private StickerCache stickerManager;
    private ShopResourceServer serverApi;
    /**
     * Set true only at the end of initStickerData; once it is true, fetchScenesWhenReady skips the
     * latch wait.
     */
    private volatile AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Holds a count of one and is released after init, so waiting scene loads can proceed.
     */
    private CountDownLatch initLatch;
    /**
     * Becomes true once a server scene request returns cache data or a non-empty list. Until then,
     * server sticker loads fall back to loading scenes.
     */
    private boolean serverScenesLoaded;
    /**
     * Stops a second server scene request while one is in flight; it is cleared on both success
     * and failure.
     */
    private boolean serverSceneLoading;
    /**
     * 标记已加载完成的分类sceneId，避免重复加载
     */
    private volatile SparseBooleanArray loadedServerScenes;
    /**
     * Scene ids with a local or server sticker load in flight; each load path deletes its id on
     * success and on failure.
     */
    private volatile SparseBooleanArray loadingScenes;
    /**
     * When set, the HOT scene gets a cutout sticker at index 0, ahead of the pinned ones.
     */
    private boolean cutoutEnabled;

    /**
     * Built by readStickerOrder during init; it is null until init has run, and while it is null
     * no pinning happens.
     */
    private List<Sticker> pinnedStickers;

    public interface StickerListener {
        void init();

        void onStickersReady(List<Sticker> cachedStickers);
    }

    /**
     * In onStickersLoaded, isLocal separates cached results (true) from server results (false), so
     * one scene can be delivered twice.
     */
    public interface StickerLoadCallback {
        void onScenesLoaded(List<Scene> scene);

        void onStickersLoaded(List<Sticker> adapterItems, Scene scene, boolean isLocal);

        void onScenesFailed();

        void onStickersFailed(Scene scene);

        void onStickersAlreadyLoaded(Scene scene);

        void onScenesAlreadyLoaded();


        void onServerScenesLoaded(List<Scene> scenes);
    }

    /**
     * A no-op base, so callers override only the events they need.
     */
    public static abstract class StickerLoadAdapter implements StickerLoadCallback {


        @Override
        public void onServerScenesLoaded(List<Scene> scenes) {

        }

        @Override
        public void onScenesLoaded(List<Scene> scene) {

        }

        @Override
        public void onScenesAlreadyLoaded() {

        }

        @Override
        public void onScenesFailed() {

        }

        @Override
        public void onStickersFailed(Scene scene) {

        }

        @Override
        public void onStickersLoaded(List<Sticker> adapterItems, Scene scene, boolean isLocal) {

        }

        @Override
        public void onStickersAlreadyLoaded(Scene scene) {

        }
    }

    /**
     * Init starts at once on the thread pool, so the constructor returns before sticker data is
     * ready; callers learn of readiness through the listener callbacks.
     */
    public StickerRepository(Context context, StickerListener listener) {
        this.context = context;
        stickerManager = StickerCache.getInstance();
        serverApi = ShopResourceServer.getInstance(context);
        loadedServerScenes = new SparseBooleanArray();
        loadingScenes = new SparseBooleanArray();
        initLatch = new CountDownLatch(1);
        serverScenesLoaded = false;
        scheduleInit(listener);
    }

    /**
     * Acts only on the scene named HOT and moves the pinned stickers to the front in resource
     * order, changing the given list in place. Example: a list [A, P1, B] with pinned [P1, P2]
     * becomes [A, B] after removeAll, then [P1, P2, A, B]. With cutout enabled it becomes [cutout,
     * P1, P2, A, B]. Pinned stickers are inserted even if the list did not hold them.
     */
    private void applyPinnedStickers(List<Sticker> adapterItems, String sceneName) {
        if ("HOT".equals(sceneName) && pinnedStickers != null) {
            adapterItems.removeAll(pinnedStickers);
            for (int i = 0; i < pinnedStickers.size(); i++) {
                adapterItems.add(i, pinnedStickers.get(i));
            }

            if (cutoutEnabled) {
                adapterItems.add(0, Sticker.createCutout());
            }
        }
    }

    /**
     * Builds the pinned stickers from the sticker_order_us resource array, taking the text before
     * each entry's first dot as its numeric id. Example: entry "7.foo" gives id 7, thumbnail
     * "sticker/7.foo/7_thumb.png" and path "sticker/7.foo". An entry with no dot or a non-numeric
     * prefix throws, and negative ids are skipped.
     */
    private List<Sticker> readStickerOrder() {
        List<Sticker> stickers = new ArrayList<Sticker>();
        String sticker_order_us[] = context.getResources().getStringArray(R.array.sticker_order_us);
        for (int i = 0, length = sticker_order_us.length; i < length; i++) {
            int index = sticker_order_us[i].indexOf(".");
            String sIndex = sticker_order_us[i].substring(0, index).trim();
            int iIndex = Integer.parseInt(sIndex);
            if (iIndex >= 0) {
                String pngFullPath = "sticker/" + sticker_order_us[i] + "/" + sIndex + "_thumb.png";
                String enableFullPath = "sticker/" + sticker_order_us[i];
                Sticker model = new Sticker(iIndex, pngFullPath, enableFullPath, 0, enableFullPath);
                // Every pinned sticker gets scene id 150. Its id is also marked with state "2" in
                // the cache, the same state given to sticker folders found on disk.
                model.scene_id = String.valueOf(150);
                stickers.add(model);
                stickerManager.setStickerState(iIndex, "2");
            }
        }
        return stickers;
    }

    /**
     * Runs on a pool thread and blocks until initStickerData counts the latch down, so cached
     * scenes are read only after the sticker cache is rebuilt. If interrupted, it prints the trace
     * and loads anyway.
     */
    private void fetchScenesWhenReady(final StickerLoadCallback callback) {
        if (!ready.get()) {
            try {
                LogUtil.log("StickerRepository", "countdownLatch.await");
                if (initLatch != null) {
                    initLatch.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        serverApi.loadCachedScenes(new SceneLoadCallback(this, callback));
    }

    /**
     * Reads the cached stickers for the scene, then chains into the public server load on the UI
     * thread, even when the cached list is empty.
     */
    private void loadLocalStickers(final Scene scene, final int sceneId, final String sceneName, final StickerLoadCallback callback) {
        serverApi.loadCachedStickers(scene, new ShopCallback<List<Sticker>>() {
            @Override
            public void onSuccess(final List<Sticker> response, boolean cache) {
                // The in-flight mark must be cleared before the chained server load runs;
                // otherwise that load's loading check would see this scene as busy and return.
                loadingScenes.delete(sceneId);
                DensityUtil.runOnUiThread(() -> {
                    if (response != null && !response.isEmpty()) {
                        applyPinnedStickers(response, sceneName);
                        LogUtil.log("StickerRepository", "onLocalStickerLoaded,sceneId=" + sceneId);
                        if (callback != null) {
                            callback.onStickersLoaded(response, scene, true);
                        }
                    }
                    // 本地贴纸处理后再加载服务器贴纸
                    loadServerStickers(callback, scene);
                });
            }

            @Override
            public void onFail(String msg) {
                // On failure no server load is chained, and the callback runs directly on the
                // thread that delivers onFail.
                loadingScenes.delete(sceneId);
                if (callback != null) {
                    callback.onStickersFailed(scene);
                }
            }
        });

    }

    /**
     * Requests the scene's stickers from the server, passing "true" only when the app's package
     * name equals the literal checked here.
     */
    private void loadServerStickers(final Scene scene, final int sceneId, final String sceneName, final StickerLoadCallback callback) {
        LogUtil.log("StickerRepository", "startLoadServerSticker sceneId=" + sceneId);
        serverApi.requestStickerResources(context,
                context.getPackageName().equals("com.cydelor.justshot") ? "true" : "false",
                scene, new ShopCallback<List<Sticker>>() {

                    @Override
                    public void onSuccess(List<Sticker> response, boolean cache) {
                        // A success marks the scene as loaded even when the list is empty, so
                        // later calls get onStickersAlreadyLoaded instead of another request.
                        loadedServerScenes.put(sceneId, true);
                        loadingScenes.delete(sceneId);
                        LogUtil.log("StickerRepository", "onServerStickerLoaded,sceneId=" + sceneId);
                        if (response != null && !response.isEmpty()) {
                            applyPinnedStickers(response, sceneName);
                            if (callback != null) {
                                callback.onStickersLoaded(response, scene, false);
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // Failure clears only the in-flight mark, so the scene can be requested
                        // again.
                        loadingScenes.delete(sceneId);
                        if (callback != null) {
                            callback.onStickersFailed(scene);
                        }
                    }
                }, AppConfig.getInstance().serverConfig);
    }


    /**
     * Runs on a pool thread, started by the constructor. The cache is cleared and restored before
     * the pinned stickers are read, because readStickerOrder writes sticker states into it.
     */
    private void initStickerData(final StickerListener listener) {
        stickerManager.clearCache();
        stickerManager.restoreCache();
        pinnedStickers = readStickerOrder();
        stickerManager.setLocalStickers(pinnedStickers);
        // With no directory configured, stickers are kept under the app's files directory in
        // StickerNew.
        if (TextUtils.isEmpty(AppConfig.getInstance().stickerDir)) {
            String sdCardDir = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
            AppConfig.stickerDir = sdCardDir + "StickerNew";
        }
        File folder = new File(AppConfig.getInstance().stickerDir);

        // A directory named by an integer marks that sticker id with state "2". A directory with a
        // non-numeric name is kept and its parse error printed. Any entry that is not a directory,
        // or has an empty name, is deleted.
        if (folder.exists()) {
            File[] stickers = folder.listFiles();
            if (stickers != null && stickers.length > 0) {
                for (int i = 0; i < stickers.length; i++) {
                    if (!TextUtils.isEmpty(stickers[i].getName()) && stickers[i].isDirectory()) {
                        try {
                            Integer key = Integer.valueOf(stickers[i].getName().trim());
                            stickerManager.setStickerState(key, "2");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        FileUtils.deleteFile(stickers[i].getAbsolutePath());
                    }
                }
            }
        }
        // The cached sticker list is stored under the key "sticker"; it is read now and passed to
        // the listener after init() on the UI thread.
        List<Sticker> cached = CacheStore.getInstance(context).getList("sticker", Sticker.class);
        DensityUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.init();
                    listener.onStickersReady(cached);
                }
            }
        });

        // ready and the latch are released after the listener is posted, not after it runs, so a
        // waiting scene load may start before the listener's init() has executed.
        ready.set(true);
        if (initLatch != null) {
            initLatch.countDown();
        }
    }

    /**
     * Starts the cached-then-server sticker chain for a scene on the thread pool. If that scene
     * already has a load in flight, it returns without any callback.
     */
    public void requestLocalStickers(StickerLoadCallback callback, Scene scene) {
        int sceneId = scene.getScene_id();
        String sceneName = scene.getScene_name();
        if (loadingScenes != null && loadingScenes.get(sceneId)) {
            LogUtil.log("StickerRepository", "local sticker is loading sceneId=" + sceneId);
            return;
        }
        loadingScenes.put(sceneId, true);
        ThreadPool.getInstance().execute(() -> {
            loadLocalStickers(scene, sceneId, sceneName, callback);});
    }

    /**
     * 加载场景列表
     *
     * @param callback
     * @param local    是否加载本地场景列表，否则加载服务器场景列表
     */
    public void loadScenes(StickerLoadCallback callback, boolean local) {
        // Local scene loads go through the pool because they may block on the init latch; server
        // loads return at once and report through the callback.
        if (local) {
            scheduleSceneLoad(callback);
        } else {
            loadServerScenes(callback);
        }

    }

    /**
     * 加载服务器贴纸
     *
     * @param scene
     * @param callback
     */
    public void loadServerStickers(StickerLoadCallback callback, Scene scene) {
        // The checks run in order. If scenes were not yet loaded from the server, a scene load
        // starts instead and this sticker request is not retried. A scene already loaded reports
        // onStickersAlreadyLoaded, and a scene with a load in flight returns silently.
        int sceneId = scene.getScene_id();
        String sceneName = scene.getScene_name();
        /*服务器场景未加载过时，先加载场景*/
        if (!serverScenesLoaded) {
            LogUtil.log("StickerRepository", "server scene unloaded,sceneId=" + sceneId);
            loadServerScenes(callback);
            return;
        }

        /*已经加载过贴纸*/
        if (loadedServerScenes != null && loadedServerScenes.get(sceneId)) {
            if (callback != null) {
                callback.onStickersAlreadyLoaded(scene);
            }
            return;
        }

        if (loadingScenes != null && loadingScenes.get(sceneId)) {
            LogUtil.log("StickerRepository", "server sticker is loading sceneId=" + sceneId);
            return;
        }
        loadingScenes.put(sceneId, true);
        loadServerStickers(scene, sceneId, sceneName, callback);
    }

    /**
     * Only applyPinnedStickers reads this flag, so a change affects HOT lists delivered after it.
     */
    public void setCutoutEnabled(boolean enabled) {
        this.cutoutEnabled = enabled;
    }

    /**
     * The network check comes first, so when offline onScenesFailed is reported even if scenes
     * were already loaded. Otherwise an earlier load reports onScenesAlreadyLoaded, and a request
     * in flight returns without a callback.
     */
    private void loadServerScenes(final StickerLoadCallback callback) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onScenesFailed();
            }
            return;
        }
        if (serverScenesLoaded) {
            if (callback != null) {
                callback.onScenesAlreadyLoaded();
            }
            return;
        }
        if (serverSceneLoading) {
            LogUtil.log("StickerRepository", "server scene is loading");
            return;
        }
        serverSceneLoading = true;
        LogUtil.log("StickerRepository", "startLoadServerScene");
        serverApi.requestAllScenes(context, new ShopCallback<List<Scene>>() {
                    @Override
                    public void onSuccess(List<Scene> response, boolean cache) {
                        serverSceneLoading = false;
                        // A cached response marks the scenes loaded and first calls
                        // onServerScenesLoaded with null; if the list is also non-empty, the
                        // callback runs a second time with it. A non-cached empty list leaves
                        // serverScenesLoaded false, so the next call requests again.
                        if (cache) {
                            serverScenesLoaded = true;
                            if (callback != null) {
                                //不判断空，直接回调onServerScenesLoaded
                                callback.onServerScenesLoaded(null);
                            }
                        }
                        //有数据时回调场景列表
                        if (response != null && response.size() > 0) {
                            serverScenesLoaded = true;
                            LogUtil.log("StickerRepository", "onServerSceneLoaded,time=" + System.currentTimeMillis());
                            if (callback != null) {
                                callback.onServerScenesLoaded(response);
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // Clearing the flag lets a later call retry.
                        serverSceneLoading = false;
                        if (callback != null) {
                            callback.onScenesFailed();
                        }
                    }
                }
                , context.getPackageName().equals("com.cydelor.justshot") ? "true" : "false");
    }

    /**
     * Runs on the pool because fetchScenesWhenReady can block on the init latch.
     */
    private void scheduleSceneLoad(final StickerLoadCallback callback) {
        ThreadPool.getInstance().execute(() -> {
            fetchScenesWhenReady(callback);});
    }

    /**
     * Init does file and cache work, so it runs off the caller's thread.
     */
    private void scheduleInit(final StickerListener listener) {
        ThreadPool.getInstance().execute(() -> {
            initStickerData(listener);});
    }
}
