/*
 * Entry point for the shop's network calls, created lazily as a single instance by getInstance.
 * Its constructor builds a Retrofit client with a Gson converter and a 30-second connect timeout.
 * It stores that client, and the ShopApiService made from it, in static fields used by the
 * resource calls, which send the app version and run either blocking or enqueued. Banners come
 * from three id/thumbnail pairs in ShopConfigManager rather than from the network. List pages are
 * fetched through a separately built, signed URL on a new OkHttpClient.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.advanceditor.editbase.shop.mvp.model.QueryParam;
import com.cydelor.advanceditor.editbase.util.CommonUtil;
import com.cydelor.advanceditor.editbase.util.UrlSigner;
import com.cydelor.network.UrlUtils;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.server.ShopConfigManager;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.AppVersionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShopApiManager {
    private static final String BASE_URL = UrlUtils.BASE_URL;
    private static ShopApiManager instance = null;
    private static ShopApiService apiService = null;
    /**
     * Retrofit requires a base URL ending in "/", hence the appended slash.
     */
    private static String baseUrl = (BASE_URL + "/");
    private static Retrofit retrofit = null;

    private ShopApiManager() {
        retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build()).build();
        apiService = retrofit.create(ShopApiService.class);
    }

    /** Parses a banner id of the form "(shopId,category)"; returns null on failure. */
    private ShopHomePageBanner parseBanner(String info, String img) {
        ShopHomePageBanner banner = null;
        try {
            // Example: "(12,3)" gives idx1 0, idx2 3 and idx3 5, so sid is "12" and cat is "3".
            // Without "(", idx1 is -1 and sid starts at index 0. Without "," or ")", substring
            // receives -1 and throws, which returns null.
            int idx1 = info.indexOf("(");
            int idx2 = info.indexOf(",");
            int idx3 = info.lastIndexOf(")");
            String sid = info.substring(idx1 + 1, idx2);
            String cat = info.substring(idx2 + 1, idx3);
            // Any failure before this line returns null. Once the banner exists, a bad number
            // also returns null, and loadBanners skips it.
            banner = new ShopHomePageBanner();
            banner.shopId = Integer.valueOf(sid);
            banner.category = Integer.valueOf(cat);
            banner.actIcon = img;
            Log.e("jdoe", "************");
            Log.e("jdoe", "shopId:" + banner.shopId);
            Log.e("jdoe", "category:" + banner.category);
            Log.e("jdoe", "actIcon:" + banner.actIcon);
            return banner;
        } catch (Exception e) {
            return null;
        }
    }

    public static ShopApiManager getInstance() {
        // Built on the first call; every later call returns the same manager, which shares the
        // static service.
        if (instance == null) {
            instance = new ShopApiManager();
        }
        return instance;
    }

    public ShopResourcePackageV2 getResourceSync(int categoryID, Context context) throws IOException {
        // execute() blocks the calling thread, and network errors reach the caller as IOException.
        Response<ShopDetailResourceResponse> response = apiService.getShopResource(categoryID, AppVersionUtils.getVersionName(context)).execute();
        // A null response, a missing body, or a body whose isConnectSuccessful is false all yield
        // null, so callers must handle null as well as the exception.
        if (response == null || response.body() == null || !response.body().isConnectSuccessful()) {
            return null;
        }
        return response.body().getData();
    }

    public void getResourceAsync(int categoryID, Context context, Callback<ShopDetailResourceResponse> callback) {
        // Same request as getResourceSync, but queued; the callback receives either the response
        // or the failure.
        apiService.getShopResource(categoryID, AppVersionUtils.getVersionName(context)).enqueue(callback);
    }

    public void loadBanners(BannerCallback callback) {
        List<ShopHomePageBanner> mBannerList = new ArrayList<>();
        String carousel1st = ShopConfigManager.getInstance().getString("ss_shop_banner_carousel_1_id");
        String imgUrl1st = ShopConfigManager.getInstance().getString("ss_shop_banner_carousel_1_thumb");
        // Slot 1 runs parseBanner twice, once to test and once for the banner it adds, while slots
        // 2 and 3 parse once. Banners are added in slot order, and empty or unparsable ids are
        // skipped.
        if (!TextUtils.isEmpty(carousel1st) && parseBanner(carousel1st, imgUrl1st) != null) {
            mBannerList.add(parseBanner(carousel1st, imgUrl1st));
        }
        String carousel2nd = ShopConfigManager.getInstance().getString("ss_shop_banner_carousel_2_id");
        String imgUrl2nd = ShopConfigManager.getInstance().getString("ss_shop_banner_carousel_2_thumb");
        if (!TextUtils.isEmpty(carousel2nd)) {
            ShopHomePageBanner shopHomePageBanner = parseBanner(carousel2nd, imgUrl2nd);
            if (shopHomePageBanner != null) {
                mBannerList.add(shopHomePageBanner);
            }
        }
        String carousel3rd = ShopConfigManager.getInstance().getString("ss_shop_banner_carousel_3_id");
        String imgUrl3rd = ShopConfigManager.getInstance().getString("ss_shop_banner_carousel_3_thumb");
        if (!TextUtils.isEmpty(carousel3rd)) {
            ShopHomePageBanner shopHomePageBanner = parseBanner(carousel3rd, imgUrl3rd);
            if (shopHomePageBanner != null) {
                mBannerList.add(shopHomePageBanner);
            }
        }
        // Called on the caller's thread, possibly with an empty list.
        callback.onBannersLoaded(mBannerList);
    }

    /** The JSON of one page of the shop's list; blocks on the network, "" when the body is missing. */
    public String requestShopPage(Context context, int categoryID, int pageIndex) throws IOException {
        Request request = new Request.Builder().url(buildListUrl(context, categoryID, pageIndex)).build();
        // try-with-resources closes the response after its body is read into a string. Any HTTP
        // status returns its body text; only transport failures throw.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        }
    }

    public interface BannerCallback {
        void onBannersLoaded(List<ShopHomePageBanner> list);
    }

    public String buildListUrl(Context pContext, int pCategoryID, int pageIndex) {
        int pageCount = 30;
        // Category 9 asks for 180 items per page; every other category asks for 30.
        if (pCategoryID == 9) {
            pageCount = 180;
        }
        // Parameters follow in a fixed order joined by '&'. countryCode is inserted only when
        // AppPrefs has one, and ifWise always comes last.
        StringBuffer httpRequestUrl = new StringBuffer(UrlUtils.getInstance().getBaseUrl() + "sweet/ncrnau/shop/list?");
        httpRequestUrl.append(new QueryParam("packageName", pContext.getPackageName()).toString()).append('&');
        httpRequestUrl.append(new QueryParam("ct", pCategoryID).toString()).append('&');
        // Debug builds send ver 999, and all other builds send 115.
        httpRequestUrl.append(new QueryParam("ver", CommonUtil.DEBUG ? 999 : 115).toString()).append('&');
        httpRequestUrl.append(new QueryParam("page", pageIndex).toString()).append('&');
        httpRequestUrl.append(new QueryParam("pageCount", pageCount).toString()).append('&');
        httpRequestUrl.append(new QueryParam("appVersion", AppVersionUtils.getVersionName(pContext)).toString()).append('&');
        httpRequestUrl.append(new QueryParam("st", 1).toString()).append('&');
        httpRequestUrl.append(new QueryParam("cp", pContext.getPackageName()).toString());
        String countryCode = AppPrefs.getCountryCode();
        if (!TextUtils.isEmpty(countryCode)) {
            httpRequestUrl.append('&');
            httpRequestUrl.append(new QueryParam("countryCode", countryCode).toString());
        }
        httpRequestUrl.append('&');
        // Appending the QueryParam object uses its toString, the same text the calls above append
        // explicitly.
        httpRequestUrl.append(new QueryParam("ifWise", "true"));
        Log.e("ApiManager", "httpRequestUrl = " + httpRequestUrl.toString());
        // The method returns what UrlSigner gives back for the whole built URL, not the unsigned
        // text.
        return UrlSigner.sign(pContext, httpRequestUrl.toString(), null, null);
    }
}
