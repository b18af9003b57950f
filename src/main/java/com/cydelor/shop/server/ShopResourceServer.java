/*
 * Sends sticker-shop requests through a Retrofit service and hands the parsed scenes, stickers and
 * recommendations to ShopCallback objects, with cached JSON readable without the network. One
 * shared instance is built lazily. Its constructor clears the cache in the background, creates the
 * service and reads the app version and country once. Each request sends a stamp kept in CacheUtil
 * as lastStamp. Successful scene and sticker replies write back a new stamp and the raw JSON,
 * which the loadCached methods later read. Replies marked unchanged (304, or 201/202 for
 * recommendations) reach the callback as onSuccess(null, true).
 */
package com.cydelor.shop.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.core.AppContextProvider;
import com.cydelor.network.UrlUtils;
import com.cydelor.provider.AppContext;
import com.cydelor.shop.cache.CacheUtil;
import com.cydelor.shop.server.response.BaseResponse;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;
import com.cydelor.shop.server.response.StickerMessage;
import com.cydelor.shop.server.service.ShopCallback;
import com.cydelor.shop.server.service.ShopService;
import com.cydelor.thread.ThreadPool;
import com.cydelor.util.AppPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopResourceServer {

    /**
     * Declared volatile so that, under the double-checked locking below, another thread cannot see
     * a reference to an instance whose constructor has not finished.
     */
    private static volatile ShopResourceServer instance;
    /**
     * These three fields are set once in the constructor and reused by every request for the life
     * of the singleton. An empty mCountry means the country parameter is left out.
     */
    private ShopService mShopService;
    private String mAppVersion;
    private String mCountry;

    /**
     * The context is only passed to AppContextProvider.init, and this happens on every call, even
     * when the instance already exists. The constructor reads AppContextProvider.get(), so a first
     * call with a null context works only if the provider was set up earlier.
     */
    public static ShopResourceServer getInstance(Context context) {
        if (context != null) {
            AppContextProvider.init(context);
        }
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from building two instances.
        if (instance == null) {
            synchronized (ShopResourceServer.class) {
                if (instance == null) {
                    instance = new ShopResourceServer();
                }
            }
        }
        return instance;
    }

    /**
     * baseUrl takes effect only if this call creates the instance. If any getInstance overload ran
     * first, the URL given here is ignored.
     */
    public static ShopResourceServer getInstance(Context context, String baseUrl) {
        if (context != null) {
            AppContextProvider.init(context);
        }
        if (instance == null) {
            synchronized (ShopResourceServer.class) {
                if (instance == null) {
                    instance = new ShopResourceServer(baseUrl);
                }
            }
        }
        return instance;
    }

    public ShopResourceServer() {
        // CacheUtil.clearCache runs on the thread pool, so the constructor returns without waiting for
        // it to finish.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CacheUtil.clearCache();
            }
        });
        // The service is created from whatever base URL UrlUtils already holds. The other
        // constructor sets the URL first.
        mShopService = UrlUtils.getInstance().createService(ShopService.class);
        // The version and country are read once here, so a later change to the stored country does
        // not reach requests from this instance.
        mAppVersion = getAppVersion(AppContextProvider.get());
        mCountry = AppPrefs.getCountry(AppContextProvider.get());
    }

    public ShopResourceServer(String baseUrl) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CacheUtil.clearCache();
            }
        });
        // setBaseUrl is called before createService, so the service is created after the URL
        // change.
        UrlUtils.getInstance().setBaseUrl(baseUrl);
        mShopService = UrlUtils.getInstance().createService(ShopService.class);
        mAppVersion = getAppVersion(AppContextProvider.get());
        mCountry = AppPrefs.getCountry(AppContextProvider.get());
    }

    /**
     * 获取语言，为空时返回 "en"
     */
    public String getLanguage() {
        // Read on every call, unlike the version and country, so a change of the default locale
        // shows up in the next request's lang parameter.
        Locale l = Locale.getDefault();
        String lang = l.getLanguage();
        if (TextUtils.isEmpty(lang)) {
            lang = "en";
        }
        return lang;
    }

    //加载缓存的场景数据
    public void loadCachedScenes(ShopCallback<List<Scene>> callback) {
        // Nothing is delivered when the callback is null or no scene JSON is cached. The JSON
        // parsed here is the same string requestAllScenes stores after a successful parse.
        String response = CacheUtil.getSceneJson();
        if (callback != null && !TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            List<Scene> scenes = gson.fromJson(response, new TypeToken<List<Scene>>() {
            }.getType());
            callback.onSuccess(scenes, false);
        }
    }

    /**
     * Sticker JSON is cached per scene id. The method falls back to CacheUtil.getCachedStickers()
     * when nothing is stored for the scene or the stored text parses to null.
     */
    public void loadCachedStickers(Scene scene, ShopCallback<List<Sticker>> callback) {
        int sceneId = scene.getScene_id();
        String response = CacheUtil.getStickerJson(sceneId);
        if (callback != null) {
            if (!TextUtils.isEmpty(response)) {
                Gson gson = new Gson();
                List<Sticker> stickers = gson.fromJson(response, new TypeToken<List<Sticker>>() {
                }.getType());
                // Gson returns null rather than throwing for input such as the literal text null.
                if (null == stickers) {
                    callback.onSuccess(CacheUtil.getCachedStickers(), false);
                } else {
                    // The cached JSON is keyed by scene, so each sticker is tagged with that
                    // scene's id. For scene id 12, every sticker gets scene_id "12".
                    for (int i = 0; i < stickers.size(); i++) {
                        stickers.get(i).scene_id = String.valueOf(sceneId);
                    }
                    callback.onSuccess(stickers, false);
                }
            } else {
                callback.onSuccess(CacheUtil.getCachedStickers(), false);
            }
        }
    }

    /**
     * Returns the Call without enqueueing it, so the caller decides how to run it. Nothing in this
     * class updates the particle request time sent as lastStamp.
     */
    public Call<BaseResponse> requestParticleList(String tag) {
        Map<String, String> data = new HashMap<>();
        data.put("lastStamp", "" + CacheUtil.getParticleRequestTime());
        data.put("cp", AppContext.getContext().getPackageName());
        return mShopService.request("listParticleRes", data, tag);
    }


    /**
     * 获取推荐数据
     *
     * @param context
     * @param type
     * @param tag
     * @param ifmSticker
     */
    public void requestRecommendStickers(Context context, String type, String tag, ShopCallback<StickerMessage> ifmSticker) {
        // Fails fast through the callback, with no network call, when the service or context is
        // missing.
        if (mShopService == null || context == null) {
            if (ifmSticker != null) {
                ifmSticker.onFail("sticker service is null");
            }
            return;
        }

        Map<String, String> data = new HashMap<>();

        data.put("version", mAppVersion);
        data.put("lang", getLanguage());
        // apiLevel, platform and eCode are fixed strings, sent the same way in every request built
        // here.
        data.put("apiLevel", "16");
        data.put("platform", "2");
        // String concatenation turns the stored long into decimal text. A stored 0 is sent as "0".
        data.put("lastStamp", "" + CacheUtil.getStickerRequestTime());
        data.put("eCode", "0");
        if (!StringUtils.isEmpty(mCountry)) {
            data.put("country", mCountry);
        }
        data.put("type", type);
        data.put("cp", context.getPackageName());

        Call<BaseResponse> stickers = mShopService.request("getRecommendResV3", data, tag);

        stickers.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                LogUtil.logResponse(response);
                // There are two levels of status. The HTTP code must be 200 with a body, and then
                // the body's own code selects the case below.
                if (response.code() != 200 || response.body() == null) {
                    if (ifmSticker != null) {
                        ifmSticker.onFail("onResponse but data error!!");
                    }
                } else {
                    // For 201 and 202 the stamp is not updated, and the callback gets null data
                    // with true as its second argument.
                    if (response.body().getCode() == 201 || response.body().getCode() == 202) {
                        if (ifmSticker != null) {
                            ifmSticker.onSuccess(null, true);
                        }
                    } else if (response.body().getCode() == 200) {
                        String data = response.body().getData();

                        if (!TextUtils.isEmpty(data)) {
                            Gson gson = new Gson();
                            StickerMessage slideShowList = null;

                            try {
                                slideShowList = gson.fromJson(data, new TypeToken<StickerMessage>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                LogUtil.error("ShopResourceServer", e.toString());
                            } catch (Exception e) {
                                LogUtil.error("ShopResourceServer", e.toString());
                            } finally {
                                // Runs in finally, so the stamp advances even when parsing fails.
                                // In that case the callback still gets onSuccess, with
                                // slideShowList left as null.
                                CacheUtil.putStickerRequestTime(response.body().getTimestamp());
                                // 解析失败时回调 null
                                if (ifmSticker != null) {
                                    ifmSticker.onSuccess(slideShowList, false);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Retrofit normally passes a Throwable, but a null one is logged with a fixed
                // message.
                if (t != null) {
                    LogUtil.error("ShopResourceServer", t.toString());
                } else {
                    LogUtil.error("ShopResourceServer", "Failure but no error msg");
                }
                if (ifmSticker != null) {
                    ifmSticker.onFail("onFailure");
                }
            }
        });

    }


    /**
     * 请求场景信息
     *
     * @param context
     * @param ifmScene
     * @param tag
     */
    public void requestAllScenes(Context context, ShopCallback<List<Scene>> ifmScene, String tag) {
        // Only the service is checked here, not the context. The context is used for the package
        // name below.
        if (mShopService == null) {
            if (ifmScene != null) {
                ifmScene.onFail("sticker service is null");
            }
            return;
        }

        Map<String, String> data = new HashMap<>();
        data.put("version", mAppVersion);
        data.put("lang", getLanguage());
        data.put("apiLevel", "16");
        data.put("platform", "2");
        data.put("lastStamp", "" + CacheUtil.getSceneRequestTime());
        data.put("eCode", "0");
        if (!StringUtils.isEmpty(mCountry)) {
            data.put("country", mCountry);
        }
        data.put("cp", context.getPackageName());

        Call<BaseResponse> stringCall = mShopService.request("listAllSceneV3", data, tag);
        stringCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                LogUtil.logResponse(response);

                // The HTTP 200 check is separate from the body codes tested next.
                if (response == null || response.code() != 200 || response.body() == null) {
                    if (ifmScene != null) {
                        ifmScene.onFail("onResponse but data error!!");
                    }
                } else {
                    LogUtil.info("ShopResourceServer", "请求贴纸组成功 ");

                    // A 304 returns before the cache is touched, so the stamp and the cached JSON
                    // keep their old values and loadCachedScenes still returns the earlier data.
                    if (response.body().getCode() == 304) {
                        LogUtil.info("ShopResourceServer", "距离上一次请求 暂无数据更新");
                        if (ifmScene != null) {
                            ifmScene.onSuccess(null, true);
                        }
                        return;
                    }

                    String data = response.body().getData();

                    // The text "null" is excluded along with empty data. In both cases no callback
                    // fires here.
                    if (!TextUtils.isEmpty(data) && !"null".equals(data)) {

                        // The stamp and the cached JSON are updated together, once the data
                        // parses. A later loadCachedScenes call then returns this same data.
                        Gson gson = new Gson();
                        List<Scene> scenes;
                        try {
                            scenes = gson.fromJson(data, new TypeToken<List<Scene>>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            // When parsing fails, neither the stamp nor the cache is written, so
                            // the next request sends the old lastStamp again.
                            LogUtil.error("ShopResourceServer", e.toString());
                            if (ifmScene != null) {
                                ifmScene.onFail("onResponse but data error!!");
                            }
                            return;
                        }
                        // The stamp comes from the body's timestamp field, not from the device
                        // clock.
                        CacheUtil.putSceneRequestTime(response.body().getTimestamp());
                        CacheUtil.putSceneJson(data);


                        if (ifmScene != null) {
                            ifmScene.onSuccess(scenes, false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (t != null) {
                    LogUtil.error("ShopResourceServer", t.toString());
                } else {
                    LogUtil.error("ShopResourceServer", "Failure but no error msg");
                }
                if (ifmScene != null) {
                    ifmScene.onFail("onFailure");
                }
            }
        });
    }


    public void requestStickerResources(Context context, String tag, Scene sceneEntity, ShopCallback<List<Sticker>> ifmStickers, int resolution) {
        if (mShopService == null || context == null) {
            if (ifmStickers != null) {
                ifmStickers.onFail("sticker service is null");
            }
            return;
        }

        // Stamps are tracked per scene. newStamp, the scene's modification time, is only logged,
        // and lastStamp is the value sent.
        int sceneId = sceneEntity.getScene_id();
        long newStamp = sceneEntity.getGmt_modified();
        long lastStamp = CacheUtil.getSceneTimeStamp(sceneId);
        LogUtil.info("ShopResourceServer", "last = " + lastStamp + "  new = " + newStamp);

        Map<String, String> data = new HashMap<>();
        data.put("version", mAppVersion);
        data.put("lang", getLanguage());
        data.put("apiLevel", "16");
        data.put("platform", "2");
        data.put("sceneId", "" + sceneId);
        // compressType is fixed, and resolution is passed through from the caller as decimal text.
        data.put("compressType", "7z");
        data.put("resolution", "" + resolution);
        data.put("lastStamp", "" + lastStamp);
        data.put("eCode", "0");
        if (!StringUtils.isEmpty(mCountry)) {
            data.put("country", mCountry);
        }
        data.put("cp", context.getPackageName());

        Call<BaseResponse> stickers = mShopService.request("listResourceV3", data, tag);
        stickers.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.code() != 200 || response.body() == null) {
                    if (ifmStickers != null) {
                        ifmStickers.onFail("onResponse but data error!!");
                    }
                } else {
                    // As with scenes, a 304 leaves this scene's cached JSON and stamp unchanged
                    // and reports null data with true.
                    if (response.body().getCode() == 304) {
                        LogUtil.info("ShopResourceServer", "获取贴纸列表 无更改,无需再次获取");
                        if (ifmStickers != null) {
                            ifmStickers.onSuccess(null, true);
                        }
                        return;
                    }

                    String data = response.body().getData();
                    LogUtil.info("listResourceV3", data);
                    if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                        // The cache is written before the stamp, and both are written after
                        // parsing. A parse result of null still reaches onSuccess as null.
                        Gson gson = new Gson();
                        List<Sticker> stickers;
                        try {
                            stickers = gson.fromJson(data, new TypeToken<List<Sticker>>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            LogUtil.error("ShopResourceServer", e.toString());
                            if (ifmStickers != null) {
                                ifmStickers.onFail("onResponse but data error!!");
                            }
                            return;
                        }
                        // The JSON and the stamp share the same sceneId key, which is what
                        // loadCachedStickers(scene) reads for a scene with that id.
                        CacheUtil.putStickerJson(sceneId, data);
                        CacheUtil.putSceneTimeStamp(sceneId, response.body().getTimestamp());
                        if (stickers != null) {
                            // Each sticker is tagged with the requesting scene's id. For sceneId
                            // 7, every element gets scene_id "7".
                            for (int i = 0; i < stickers.size(); i++) {
                                stickers.get(i).scene_id = String.valueOf(sceneId);
                            }
                        }
                        if (ifmStickers != null) {
                            ifmStickers.onSuccess(stickers, false);
                        }
                    } else {
                        if (ifmStickers != null) {
                            ifmStickers.onFail("onResponse but data null!!");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (t != null) {
                    LogUtil.error("ShopResourceServer", t.toString());
                } else {
                    LogUtil.error("ShopResourceServer", "Failure but no error msg");
                }
                if (ifmStickers != null) {
                    ifmStickers.onFail("onFailure");
                }
            }
        });
    }

    /**
     * 获得应用版本信息
     *
     * @param context
     * @return
     */
    public String getAppVersion(Context context) {
        // versionName starts at the default "1.1.1" and keeps it when the package lookup throws
        // NameNotFoundException. Otherwise it becomes PackageInfo.versionName.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "1.1.1";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


}
