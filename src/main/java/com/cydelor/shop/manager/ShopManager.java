/*
 * Loads one page of shop resources per call. loadPageAsync stores the listener and queues
 * fetchPage on TaskExecutor. fetchPage reads the page's cached JSON from PreferenceHelper, sends
 * placeholders for an uncached first page, and refetches through ShopApiManager once per day or
 * when nothing is cached. It then parses and filters the packages, reports the new-tag state and
 * finally the page. The single listener field is shared by all pending fetches, and only types 7,
 * 9 and 16 have cache keys; any other type reports a null page.
 */
package com.cydelor.shop.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cydelor.plugin.clean.TaskExecutor;
import com.cydelor.common.utils.JsonParser;
import com.cydelor.shop.extension.model.ShopAdLoader;
import com.cydelor.shop.extension.model.ResourcePathUtil;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV3;
import com.cydelor.util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShopManager {

    protected ShopApiManager repository = null;
    protected Context context = null;
    private ShopResourceListener listener;

    public ShopManager(Context context) {
        repository = ShopApiManager.getInstance();
        this.context = context.getApplicationContext();

        new ShopAdLoader(this.context);
    }

    /**
     * 比较带new标记的资源标题与缓存，通知是否有新资源
     */
    private void notifyNewTag(Context context, int resourceType,
            List<ShopResourcePackageV2> shopResourcePackageV2List) {
        // Concatenates the titles of new-tagged packages, so "A" and "B" give "AB", and compares
        // the result with the string stored under spkey_shop_newtag_ plus the type.
        String allTitleString = buildTitleKey(shopResourcePackageV2List);

        String key = "spkey_shop_newtag_" + resourceType;

        boolean hasNewTag = false;
        // An empty title string, from a null list or no new-tagged package, leaves hasNewTag false
        // and writes nothing.
        if (!TextUtils.isEmpty(allTitleString)) {
            String cachedTitleKey =
                    (String) PreferenceHelper.get(context, key, "");
            hasNewTag = !allTitleString.equals(cachedTitleKey);
            //发现有新版本的更新
            if (hasNewTag) {
                // A changed title string is stored and its _enable flag set to true. An unchanged
                // one reports the stored _enable flag, so the tag stays on as long as that flag is
                // true.
                PreferenceHelper.put(context, key, allTitleString);
                PreferenceHelper.put(context, (key + "_" + "enable"), hasNewTag);
            } else {
                hasNewTag = (boolean) PreferenceHelper
                        .get(context, (key + "_" + "enable"), false);
            }
        }

        if (listener != null) {
            listener.onNewTagChanged(resourceType, hasNewTag, key, allTitleString);
        }
    }

    private String buildTitleKey(
            List<ShopResourcePackageV2> shopResourcePackageV2List) {
        StringBuilder titleKey = new StringBuilder();

        //标题的key　生成
        if (shopResourcePackageV2List != null) {
            for (ShopResourcePackageV2 shopResourcePackageV2 : shopResourcePackageV2List) {
                if (shopResourcePackageV2.isNewTag()) {
                    String titleStrKey = shopResourcePackageV2.getTitle();
                    titleKey.append(titleStrKey);
                }
            }
        }

        return titleKey.toString();
    }

    /**
     * Builds four default-valued packages of the given type. Only when a listener is set does it
     * pause 200 ms and send them through onResourcesLoaded.
     */
    private void loadPlaceholders(int pageType) {
        ArrayList<ShopResourcePackageV2> placeholders =
                new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            ShopResourcePackageV2 resource = new ShopResourcePackageV2();
            resource.setCategory(pageType);

            resource.initDefaultValues();
            placeholders.add(resource);
        }
        // 回调
        if (listener != null) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            listener.onResourcesLoaded(placeholders, pageType);
        }
    }

    /**
     * 加载页面，必须在异步线程里面执行
     */
    private void fetchPage(int pageType, int pageIndex, Context context) {

        List<ShopResourcePackageV2> filteredResources = null;
        String sharedPreferencesKey = null;

        //步骤　：　每天刷新一次、如果没有缓存则展示loading
        // 7：贴纸，9：拼图，16：美妆
        if (pageType == 7) {
            // Each type and page has its own cache key; type 9 page 2, for example, gives the
            // collage key ending in _page_2. Any other type leaves the key null, which skips
            // loading, so null is reported.
            sharedPreferencesKey = "sp_key_shop_page_sticker_2018_3_11_page_" + pageIndex;
        } else if (pageType == 9) {
            sharedPreferencesKey = "sp_key_shop_page_collageex_2018_3_11_page_" + pageIndex;
        } else if (pageType == 16) {
            sharedPreferencesKey = "sp_key_shop_page_makeup_2018_3_11_page_" + pageIndex;
        }

        if (!TextUtils.isEmpty(sharedPreferencesKey)) {
            String shopResponse =
                    (String) PreferenceHelper
                            .get(context,
                                    sharedPreferencesKey, "");
            //第一页没有缓存，则加载占位假数据
            if (pageIndex == 1 && TextUtils.isEmpty(shopResponse)) {
                // The placeholders go out before the network request, so the view has items to
                // show while the request runs.
                loadPlaceholders(pageType);
            }

            // isNewDayForKey is the left operand, so it runs and records today on every call, even
            // when the empty cache alone forces the request. If the request throws, shopResponse
            // keeps the cached string. An empty response is not stored, but it is still parsed,
            // which triggers onLoadFailed.
            if (isNewDayForKey(context, sharedPreferencesKey)
                    || TextUtils.isEmpty(shopResponse)) {
                try {
                    shopResponse = repository.requestShopPage(context, pageType, pageIndex);
                    if (!TextUtils.isEmpty(shopResponse)) {
                        PreferenceHelper.put(context, sharedPreferencesKey, shopResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // A ClassCastException leaves filteredResources null, and the page is still
                // reported.
                List<ShopResourcePackageV2> allResources = parseResources(shopResponse,
                        pageType);
                filteredResources = filterValid(pageType, allResources);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        // Also runs when filteredResources is null, which reports hasNewTag false.
        notifyNewTag(context, pageType, filteredResources);

        if (listener != null) {
            listener.onPageLoaded(pageType, filteredResources);
        }
    }

    /**
     * Tries the V3 response shape first and falls back to V2 when V3 is null or not successful.
     * Returns null when neither succeeds. An empty string instead reports onLoadFailed and returns
     * null.
     */
    public List<ShopResourcePackageV2> parseResources(String responseJson,
            int pageType) {
        List<ShopResourcePackageV2> resourcePackages = null;
        if (!TextUtils.isEmpty(responseJson)) {
            ShopResourceResponseV3 shopResourceResponse =
                    JsonParser.fromJson(responseJson, ShopResourceResponseV3.class);
            //解析成功
            if (shopResourceResponse != null && shopResourceResponse.isConnectSuccessful()) {
                resourcePackages = shopResourceResponse.getShoplist();
            } else {
                ShopResourceResponseV2 shopResourceResponseV2 = JsonParser
                        .fromJson(responseJson, ShopResourceResponseV2.class);
                if (shopResourceResponseV2 != null && shopResourceResponseV2
                        .isConnectSuccessful()) {
                    resourcePackages = shopResourceResponseV2.getShoplist();
                }
            }
        } else {
            //反馈失败
            if (listener != null) {
                listener.onLoadFailed(pageType);
            }
        }
        return resourcePackages;
    }

    /**
     * Returns null for null input. Otherwise it stamps every package with pageType, changing the
     * given objects, and keeps those whose index image URL is non-empty and which
     * ResourcePathUtil.isExcluded does not reject. An empty input yields an empty list.
     */
    public List<ShopResourcePackageV2> filterValid(int pageType,
            List<ShopResourcePackageV2> allResources) {
        if (allResources == null) {
            return null;
        }

        List<ShopResourcePackageV2> filteredShopResources = new ArrayList<>();
        for (ShopResourcePackageV2 resource : allResources) {
            resource.setCategory(pageType);
            //数据合法性检查
            if (!TextUtils.isEmpty(resource.getIndexImgUrl())) {
                if (!ResourcePathUtil.isExcluded(context, resource)) {
                    filteredShopResources.add(resource);
                }
            }
        }
        return filteredShopResources;
    }

    /**
     * 判断当前存储时间与当前时间是否为同一天，判断为否则返回true 不同则更新存储内容。
     */
    public boolean isNewDayForKey(Context context, String key) {
        // With no context nothing is read or written, and the day counts as unchanged.
        if (context == null) {
            return false;
        }
        SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences
                .edit();
        boolean newDayFlag = false;
        Date dateCurrent = new Date(System.currentTimeMillis());
        // 获取当前的日期，天
        int dayCurrent = Integer
                .parseInt(new SimpleDateFormat("yyyyMMdd")
                        .format(dateCurrent));
        // 获取之前保存的日期
        int dayPrevious = defaultSharedPreferences
                .getInt(key, -1);
        // 如果当前日期与保存日期不同，则更新
        if (dayCurrent != dayPrevious) {
            newDayFlag = true;
            editor.putInt(key, dayCurrent);
            editor.apply();
        }

        return newDayFlag;
    }

    public void loadPageAsync(Context context, int pageType, ShopResourceListener listener,
            int pageIndex) {
        // Overwrites the shared listener before queuing, so fetches already queued will also
        // report to this listener.
        this.listener = listener;
        //提交到异步处理进行处理
        TaskExecutor.getInstance().execute(() -> {
            fetchPage(pageType, pageIndex, context);
        });
    }
}
