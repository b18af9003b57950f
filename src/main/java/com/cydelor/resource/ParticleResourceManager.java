/*
 * Builds the list of particle effects offered to the user from three sources: entries bundled in
 * assets, a server list cached on an earlier run, and a fresh server list. init resets the shared
 * lists and starts a background ParticleInitTask. That task loads assets plus cache, records their
 * names in knownNames, reports them through ResourcesLoadedListener and then requests the server
 * list. The Retrofit callback converts the new server entries with convertParticles and reports
 * the grown list again. Effects already unpacked under AppPreferences countryTag are filled from
 * disk by fillParticleInfo, while the others keep only their name and URLs.
 */
package com.cydelor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.ParticleAttribute;
import com.cydelor.bzmedia.bean.ParticleBean;
import com.cydelor.bzmedia.bean.VideoEditInfo;
import com.cydelor.bzmedia.utils.BZFileUtils;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.bzmedia.utils.TextResourceReader;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.justshot.AppPreferences;
import com.cydelor.justshot.bean.ParticleInfoWarp;
import com.cydelor.justshot.bean.PhotoParticleBean;
import com.cydelor.particlelib.bean.ImageParticleAttribute;
import com.cydelor.shop.api.ShopApi;
import com.cydelor.shop.cache.StickerCache;
import com.cydelor.shop.server.response.BaseResponse;
import com.cydelor.shop.server.response.Particle;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParticleResourceManager {
    static String TAG = "bz_ParticleResourceManage";
    /**
     * Entries in load order: assets first, then cached server entries, then new server entries.
     * The same list object is handed to the listener on every report.
     */
    List<ParticleInfoWarp> particleInfos = new ArrayList<>();
    /**
     * Names kept index-aligned with particleInfos. They are rebuilt from it before each listener
     * call.
     */
    List<String> displayNames = new ArrayList<>();
    /**
     * Names of entries loaded from assets and cache. convertParticles skips server entries whose
     * names are here. Both release and init clear it.
     */
    List<String> knownNames = new ArrayList<>();
    /**
     * Static, so it is shared by every manager instance. init sets it true before the worker
     * starts, and run sets it false at its end, which is before the server reply is handled.
     */
    static volatile boolean isInitializing = false;
    /**
     * Set by release and cleared by init. run checks it after queuing the server request and calls
     * release again if it was set during the load.
     */
    static volatile boolean isReleased = false;

    /**
     * Called once from the worker thread after the local load and again from the Retrofit callback
     * after new server entries arrive. Both calls pass the manager's own lists, which later loads
     * keep changing.
     */
    public interface ResourcesLoadedListener {
        void onResourcesLoaded(final List<ParticleInfoWarp> particleInfos, final List<String> displayNames);
    }

    /**
     * An effect counts as downloaded when something of nonzero length exists at countryTag/name,
     * the folder that fillParticleInfo reads from.
     */
    private boolean isParticleDownloaded(String name) {
        String particlePath = AppPreferences.getInstance().countryTag + File.separator + name;
        File file = new File(particlePath);
        if (file.exists() && file.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the manager, the same lock that ParticleInitTask.run holds while it fills
     * the lists. Because of this, clearing cannot interleave with that block.
     */
    public synchronized void release() {
        BZLogUtil.d(TAG, "releaseResource");
        isReleased = true;
        particleInfos.clear();
        displayNames.clear();
        knownNames.clear();
    }

    /**
     * Points particleInfo at the unpacked folder countryTag/name/Scene, clears its package URL,
     * and parses config.json twice, once as the editor bean and once as the photo bean. It returns
     * false only when config.json yields no ParticleBean. For example, with name "snow" the config
     * is countryTag/snow/Scene/config.json, and an attribute image "a.png" becomes
     * countryTag/snow/Scene/a.png.
     */
    public static boolean fillParticleInfo(Context context, ParticleInfoWarp particleInfo, String name) {
        particleInfo.setPackageUrl((String) null);
        particleInfo.setName(name);
        particleInfo.setThumbnailPath(AppPreferences.getInstance().countryTag + "/" + name + "/Scene/thumb/show.gif");
        particleInfo.setThumbnailLessNormalPath(
                AppPreferences.getInstance().countryTag + "/" + name + "/Scene/thumb/origin.png");
        particleInfo.setThumbnailLessSelectedPath(
                AppPreferences.getInstance().countryTag + "/" + name + "/Scene/thumb/shan.png");
        particleInfo.setParticleConfig(
                AppPreferences.getInstance().countryTag + "/" + name + "/Scene/config.json");
        ParticleBean particleBean = new Gson().fromJson(AppHelper.readFile(particleInfo.getParticleConfig()), ParticleBean.class);
        if (particleBean == null) {
            return false;
        }
        PhotoParticleBean photoParticleBean = new Gson().fromJson(AppHelper.readFile(particleInfo.getParticleConfig()), PhotoParticleBean.class);
        List<ParticleAttribute> particleAttributes = particleBean.getParticleAttribute();
        List<ImageParticleAttribute> imageParticleAttributeList = photoParticleBean.getParticleAttribute();
        // The two attribute lists are matched by index, so the photo attribute at position i gets
        // the same full image path as the editor attribute at i. Photo attributes beyond the
        // editor list's length keep their raw names.
        for (int index = 0; index < particleAttributes.size(); index++) {
            ParticleAttribute particleAttribute = particleAttributes.get(index);
            String imgName = particleAttribute.getImageName();
            particleAttribute.setImageName(
                    AppPreferences.getInstance().countryTag + "/" + name + "/Scene/" + imgName);
            //配置文件关联
            if (imageParticleAttributeList != null && imageParticleAttributeList.size() > index) {
                ImageParticleAttribute imageAttribute = imageParticleAttributeList.get(index);
                imageAttribute.setImageName(particleAttribute.getImageName());
            }
        }
        particleInfo.setPhotoParticleBean(photoParticleBean);
        particleInfo.setParticleBean(particleBean);
        // decodeFile returns null when a thumbnail file is absent, which leaves that bitmap unset.
        particleInfo.setThumbnailBitmapLessNormal(
                BitmapFactory.decodeFile(particleInfo.getThumbnailLessNormalPath()));
        particleInfo.setThumbnailBitmapLessSelected(
                BitmapFactory.decodeFile(particleInfo.getThumbnailLessSelectedPath()));
        // The GIF is copied to a temp file named with the current time in internal storage, and
        // that file is deleted as soon as parseVideo4Gif returns.
        String filePath = context.getFilesDir().getAbsolutePath()
                + "/temp_" + System.currentTimeMillis() + ".gif";
        BZFileUtils.fileCopy(particleInfo.getThumbnailPath(), filePath);
        BZMedia.parseVideo4Gif(filePath, -1, 1, new BZMedia.OnGifBitmapParseListener() {
            @Override
            public void onBitmapParseSuccess(Bitmap bitmap) {
                // Only the first bitmap delivered becomes the icon, and later callbacks leave it
                // as it is.
                if (particleInfo.getIconBitmap() == null) {
                    particleInfo.setIconBitmap(bitmap);
                }
            }
        });
        BZFileUtils.deleteFile(filePath);
        return true;
    }

    /**
     * 获取缓存效果素材列表，然后更新本地效果素材列表，并存入缓存文件
     */

    public void init(final Context context, final ResourcesLoadedListener listener) {
        BZLogUtil.d(TAG, "initResource");
        isInitializing = false;
        particleInfos.clear();
        displayNames.clear();
        knownNames.clear();
        if (TextUtils.isEmpty(AppPreferences.getInstance().countryTag)) {
            String path = context.getFilesDir().getAbsolutePath() + File.separator;
            // Example: with filesDir /data/x/files, countryTag becomes /data/x/files/particle, and
            // every unpacked effect lives in a subfolder named after it.
            AppPreferences.getInstance().countryTag = path + "particle";
        }
        if (isInitializing) {
            BZLogUtil.e(TAG, "initResourceIsRunning");
            return;
        }
        isInitializing = true;
        // Cleared before the thread starts, so a release that lands during the load can be
        // detected at the end of run.
        isReleased = false;
        new Thread(new ParticleInitTask(this, context, listener)).start();
    }

    /**
     * Runs on its own thread. It keeps the manager, context and listener so that the nested
     * callback can still reach them after run has returned.
     */
    class ParticleInitTask implements Runnable {
        final ParticleResourceManager manager;
        final Context context;
        final ResourcesLoadedListener listener;

        ParticleInitTask(ParticleResourceManager manager, Context context, ResourcesLoadedListener listener) {
            this.manager = manager;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void run() {
            long initStart = System.currentTimeMillis();
            manager.particleInfos.clear();
            manager.displayNames.clear();
            // 加载预置和缓存的效果素材
            List<ParticleInfoWarp> list = loadParticleList(context);
            // Held against release, which clears the lists from the UI thread.
            synchronized (manager) {
                // knownNames must be filled before the server reply is converted, because
                // convertParticles uses it to drop server entries that assets or cache already
                // supplied.
                if (list != null && manager.particleInfos != null) {
                    for (ParticleInfoWarp item : list) {
                        knownNames.add(item.getName());
                    }
                    manager.particleInfos.addAll(list);
                }
                //显示出UI
                if (listener != null && manager.particleInfos != null && manager.particleInfos.size() > 0) {
                    for (VideoEditInfo editInfo : manager.particleInfos) {
                        manager.displayNames.add(editInfo.getName());
                    }
                    listener.onResourcesLoaded(manager.particleInfos, manager.displayNames);
                }
            }

            // 获取服务器素材
            Callback<BaseResponse> callBack = new ParticleResponseCallback(this);
            // enqueue returns at once, and the reply is handled later in ParticleResponseCallback,
            // after isInitializing has already been reset below.
            ShopApi.getService(context).getParticleList().enqueue(callBack);

            // A release that ran before the synchronized block had its clearing undone by the
            // addAll, so it is repeated here.
            if (isReleased) {
                manager.release();
            }
            isInitializing = false;
            BZLogUtil.d(TAG, "initResource 耗时=" + (System.currentTimeMillis() - initStart));
        }

        class ParticleResponseCallback implements Callback<BaseResponse> {

            final ParticleInitTask initTask;

            ParticleResponseCallback(ParticleInitTask task) {
                initTask = task;
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A failed request changes nothing: the asset and cache entries already reported
                // stay as they are.
                LogUtils.logError(TAG, "getParticleList Failure");
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Both the HTTP status and the code inside the body are checked. A body code of
                // 304 means the list is unchanged, so nothing is cached, converted or reported.
                if (response.code() == HttpURLConnection.HTTP_OK &&
                        response.body() != null) {
                    if (response.body().getCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        LogUtils.logDebug(TAG, "获取粒子效果素材无更改,无需再次获取");
                        return;
                    }

                    String jsonData = response.body().getData();
                    LogUtils.logDebug(TAG, "getParticleList >>>> " + jsonData);

                    // Empty data returns before the cache is written, so the previously cached
                    // list is kept.
                    if (TextUtils.isEmpty(jsonData)) {
                        return;
                    }

                    //转立即Bean List
                    List<Particle> particleList;
                    try {
                        particleList = new Gson().fromJson(jsonData,
                                new ParticleListTypeToken(this).getType());
                    } catch (JsonSyntaxException e) {
                        LogUtils.logError(TAG, "getParticleList " + e);
                        return;
                    }
                    //记录当前请求时间
                    StickerCache.getInstance().saveRequestStickerNewTimeStamp(response.body().getTimestamp());
                    // The raw JSON is cached once it parses, before conversion, so the next init
                    // loads this list through loadParticleList even if nothing here is new.
                    StickerCache.getInstance().saveParticleJson(jsonData);
                    // An empty parsed list still replaces the cache above, so the next init loads
                    // no cached entries.
                    if (particleList == null || particleList.size() <= 0) {
                        return;
                    }
                    // Only names not already in knownNames come back, so these entries are
                    // appended after the ones already shown.
                    List<ParticleInfoWarp> list = initTask.manager.convertParticles(context, particleList);
                    if (list == null || list.size() <= 0) {
                        return;
                    }
                    if (initTask.manager.particleInfos != null) {
                        initTask.manager.particleInfos.addAll(list);
                        //显示出UI
                        if (initTask.listener != null && initTask.manager.particleInfos != null && initTask.manager.particleInfos.size() > 0) {
                            // displayNames is rebuilt from scratch so that it stays index-aligned
                            // with the grown particleInfos.
                            initTask.manager.displayNames.clear();
                            for (VideoEditInfo editInfo : initTask.manager.particleInfos) {
                                initTask.manager.displayNames.add(editInfo.getName());
                            }
                            initTask.listener.onResourcesLoaded(initTask.manager.particleInfos,
                                    initTask.manager.displayNames);
                        }
                    }
                }
            }

            /**
             * A named TypeToken subclass carries the List<Particle> element type to Gson through
             * getType.
             */
            class ParticleListTypeToken extends TypeToken<List<Particle>> {
                ParticleListTypeToken(ParticleResponseCallback callback) {
                }
            }
        }
    }

    /**
     * Turns server records into display entries and skips any name in knownNames. A record whose
     * folder exists and whose config parses is filled as a local effect, and any other record
     * keeps only its name, thumbnail URL and package URL. Names are not checked against each other
     * within particleList, so a name listed twice yields two entries.
     */
    private List<ParticleInfoWarp> convertParticles(Context context, List<Particle> particleList) {
        List<ParticleInfoWarp> list = new ArrayList<>();
        for (Particle particle : particleList) {
            String name = particle.getName();
            if (knownNames.contains(name)) {
                continue;
            }
            ParticleInfoWarp particleInfoWarp = new ParticleInfoWarp();
            if (isParticleDownloaded(name) && fillParticleInfo(context.getApplicationContext(), particleInfoWarp, name)) {
                list.add(particleInfoWarp);
            } else {
                particleInfoWarp.setName(particle.getName());
                particleInfoWarp.setThumbUrl(particle.getThumbUrl());
                particleInfoWarp.setPackageUrl(particle.getPackageUrl());
                list.add(particleInfoWarp);
            }
        }
        return list;
    }

    /**
     * Reads the bundled list from assets/particle/particleInfo.json and fills each entry's beans
     * and thumbnails from the asset paths that list names. It saves the first bundled name as the
     * default effect when none is stored, then appends entries built from the cached server JSON.
     * Any exception, such as a missing asset image, discards the whole list and returns null, the
     * same result as a missing list file.
     */
    private List<ParticleInfoWarp> loadParticleList(Context context) {
        try {
            String dataList = TextResourceReader.readStringFromAssets(context, "particle/particleInfo.json");
            if (dataList == null) {
                return null;
            }
            List<ParticleInfoWarp> list = new Gson().fromJson(dataList, new TypeToken<List<ParticleInfoWarp>>() {
            }.getType());
            for (ParticleInfoWarp particleInfo : list) {
                String configPath = particleInfo.getParticleConfig();
                String jsonResultAssets = TextResourceReader.readStringFromAssets(context, configPath);
                ParticleBean particleBean = new Gson().fromJson(jsonResultAssets, ParticleBean.class);
                particleInfo.setParticleBean(particleBean);
                PhotoParticleBean photoParticleBean = new Gson().fromJson(jsonResultAssets, PhotoParticleBean.class);
                particleInfo.setPhotoParticleBean(photoParticleBean);
                // These thumbnails are opened from assets, whereas fillParticleInfo decodes files
                // under countryTag.
                try (InputStream normalStream = context.getAssets().open(particleInfo.getThumbnailLessNormalPath())) {
                    Bitmap bitmap = BitmapFactory.decodeStream(normalStream);
                    particleInfo.setThumbnailBitmapLessNormal(bitmap);
                }
                try (InputStream selectedStream = context.getAssets().open(particleInfo.getThumbnailLessSelectedPath())) {
                    Bitmap bitmap2 = BitmapFactory.decodeStream(selectedStream);
                    particleInfo.setThumbnailBitmapLessSelected(bitmap2);
                }

                String filePath = context.getFilesDir().getAbsolutePath()
                        + "/temp_" + System.currentTimeMillis() + ".gif";
                // The asset GIF is streamed into a temp file because parseVideo4Gif takes a file
                // path. The temp file is deleted right after parsing.
                try (InputStream gifStream = context.getAssets().open(particleInfo.getThumbnailPath())) {
                    BZFileUtils.fileCopy(gifStream, filePath);
                }
                BZMedia.parseVideo4Gif(filePath, -1, 1, new BZMedia.OnGifBitmapParseListener() {
                    @Override
                    public void onBitmapParseSuccess(Bitmap bitmap) {
                        if (particleInfo.getIconBitmap() == null) {
                            particleInfo.setIconBitmap(bitmap);
                        }
                    }
                });
                BZFileUtils.deleteFile(filePath);
            }
            //保存预设的默认效果的名字
            if (TextUtils.isEmpty(SettingsHelper.getPreUseParticle(context))) {
                if (list != null && list.size() > 0) {
                    SettingsHelper.setPreUseParticle(context, list.get(0).getName());
                }
            }
            //加载缓存中效果素材
            String cacheStickerJson = StickerCache.getInstance().getParticleJson();
            if (!TextUtils.isEmpty(cacheStickerJson)) {
                List<Particle> cacheParticleList = new Gson().fromJson(cacheStickerJson,
                        new TypeToken<List<Particle>>() {
                        }.getType());
                if (cacheParticleList != null && cacheParticleList.size() > 0) {
                    // knownNames is still empty at this point, because init cleared it and run
                    // fills it only after this method returns. So cached entries are not filtered
                    // against bundled names here.
                    List<ParticleInfoWarp> particles = convertParticles(context, cacheParticleList);
                    if (particles != null) {
                        list.addAll(particles);
                    }
                }
            }
            return list;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
