/*
 * Fetches the list of cut background packages from the shop server and passes the recommended ones
 * on to a listener. getBackgroundRes builds the query parameters and the Retrofit service sends
 * them asynchronously. The callback turns each returned item into a ShopResourcePackageV2, asks
 * the ShopAdLoader for its state, and keeps the item only when that state is not 2. The listener
 * is called once on success with the filtered list, which may be empty. It is not called when the
 * body, its data or its shop list is missing, or when the call fails.
 */
package com.cydelor.justshot.editor.cut.network;

import android.text.TextUtils;
import android.util.Log;

import com.cydelor.justshot.MainApplication;
import com.cydelor.network.UrlUtils;
import com.cydelor.provider.AppContext;
import com.cydelor.shop.extension.model.ShopAdLoader;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.AppVersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each create() builds a new instance with its own ShopAdLoader and service proxy.
 */
public class CutResourcesHelper {
    private static final String TAG = "CutResourcesHelper";
    private final CutResourceService mService;
    /**
     * Consulted for each recommended item to decide whether it is passed on to the listener.
     */
    private ShopAdLoader mShopResourceManager;

    private CutResourcesHelper() {
        mShopResourceManager = new ShopAdLoader(MainApplication.getInstance());
        mService = UrlUtils.getInstance().create(CutResourceService.class);
    }

    public static CutResourcesHelper create() {
        return new CutResourcesHelper();
    }

    public void getBackgroundRes(final OnResponseListener listener) {
        HashMap<String, String> url = new HashMap<>();
        url.put("packageName", "com.cydelor.justshot");
        url.put("ct", String.valueOf(18));
        url.put("ver", String.valueOf(115));
        url.put("page", "1");
        url.put("pageCount", "40");
        url.put("tipType", "1");
        // cp carries the running app's package name, which may differ from the fixed packageName
        // value above.
        url.put("cp", AppContext.getContext().getPackageName());
        url.put("appVersion", String.valueOf(AppVersionUtils.getVersionCode(MainApplication.getInstance())));
        url.put("st", "1");
        String countryCode = AppPrefs.getCountryCode(MainApplication.getInstance());
        // The country code is sent only when a non-empty one is stored.
        if (!TextUtils.isEmpty(countryCode)) {
            url.put("countryCode", countryCode);
        }

        // The boolean is true only when the running app's package name equals the fixed one; it is
        // passed straight to the service call.
        Call<CutBackgroundRepo> list = mService.getCutBackgroundRes(url, AppContext.getContext().getPackageName().equals("com.cydelor.justshot"));
        list.enqueue(new Callback<CutBackgroundRepo>() {
            @Override
            public void onResponse(Call<CutBackgroundRepo> call, Response<CutBackgroundRepo> res) {
                Log.d(TAG, "onResponse");
                final CutBackgroundRepo repo = res.body();
                // Retrofit leaves the body null for an unsuccessful HTTP status, so that case also
                // ends here without calling the listener.
                if (repo == null) {
                    Log.e(TAG, "repo is null");
                    return;
                }
                if (repo.getData() == null) {
                    Log.e(TAG, "data is null");
                    return;
                }

                if (repo.getData().getShoplist() == null) {
                    Log.e(TAG, "shop list is null");
                    return;
                }

                List<ShopResourcePackageV2> netShopResourcePackageV2List = new ArrayList<>();

                for (CutBackgroundRepo.Data.ShoplistBean item : repo.getData().getShoplist()) {
                    ShopResourcePackageV2 shopResourcePackageV2 = new ShopResourcePackageV2();
                    shopResourcePackageV2.setId(item.getId());
                    shopResourcePackageV2.setShopType(item.getShoptype());
                    shopResourcePackageV2.setProductId(item.getProductId());
                    shopResourcePackageV2.setEventName(item.getEventname());
                    shopResourcePackageV2.setTitle(item.getTitle());
                    shopResourcePackageV2.setDescription(item.getDescription());
                    shopResourcePackageV2.setShopTipType(item.getShopTipType());
                    shopResourcePackageV2.setTipType(item.getTipType());
                    shopResourcePackageV2.setIndexImgUrl(item.getIndexImgUrl());
                    shopResourcePackageV2.setImgUrl(item.getImgurl());
                    shopResourcePackageV2.setThumbUrl(item.getThumburl());
                    shopResourcePackageV2.setPackageUrl(item.getPackageurl());
                    shopResourcePackageV2.setDetailImgUrl(item.getDetailImgUrl());
                    shopResourcePackageV2.setIsRecommend(item.getIsRecommended());

                    // Items that are not recommended are dropped before any state lookup.
                    if (shopResourcePackageV2.isRecommended()) {

                        // The category is set before the state lookup, so the loader sees the item
                        // with the same value 18 that was sent as ct.
                        shopResourcePackageV2.setCategory(18);
                        int resState = mShopResourceManager.getResourceState(AppContext.getContext(), shopResourcePackageV2);

                        if (resState != 2) {
                            netShopResourcePackageV2List.add(shopResourcePackageV2);
                        }
                    }
                }
                listener.onResponse(netShopResourcePackageV2List);
            }

            @Override
            public void onFailure(Call<CutBackgroundRepo> call, Throwable t) {
                // Network and parsing failures are only logged; the listener is not told.
                Log.e(TAG, "onFailure: " + t.toString());
            }
        });
    }

    public interface OnResponseListener {
        void onResponse(List<ShopResourcePackageV2> list);
    }
}
