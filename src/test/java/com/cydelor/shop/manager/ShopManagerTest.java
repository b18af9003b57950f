/*
 * Checks how ShopManager builds a sticker page. It reads a page JSON cached through
 * PreferenceHelper and hands the result to a ShopResourceListener with the requested category set.
 * The page is expected to keep only packages that have a picture and are not already stored under
 * the files folder. A second test gives parseResources an older JSON shape with status and
 * shoplist at the top level.
 */
package com.cydelor.shop.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShopManagerTest {
    /**
     * Three packages: one to list, one with no picture, and one whose folder is created on disk
     * below. So only the first is expected on the page.
     */
    private static final String PAGE = "{\"code\":200,\"data\":{\"shoplist\":["
            + "{\"id\":1,\"title\":\"Hearts\",\"indexImgUrl\":\"https://img.example/1.png\"},"
            + "{\"id\":2,\"title\":\"No picture\"},"
            + "{\"id\":3,\"title\":\"Owned\",\"indexImgUrl\":\"https://img.example/3.png\"}]}}";

    @Test
    public void aStickerPageListsTheCachedPackagesWithAPictureThatTheDeviceLacks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String key = "sp_key_shop_page_sticker_2018_3_11_page_1";
        PreferenceHelper.put(context, key, PAGE);
        ShopManager manager = new ShopManager(context);
        manager.isNewDayForKey(context, key);
        // The folder path is category then package id, matching the 7 passed to loadPageAsync and
        // id 3 in PAGE.
        new File(context.getFilesDir(), "shop/7/3").mkdirs();
        new File(context.getFilesDir(), "shop/7/3/a.png").createNewFile(); // a held package holds its files

        List<ShopResourcePackageV2> shown = new ArrayList<>();
        CountDownLatch loaded = new CountDownLatch(1);
        // Only onPageLoaded matters here; the other listener methods stay empty. The page arrives
        // asynchronously, so the latch waits up to ten seconds for it.
        manager.loadPageAsync(context, 7, new ShopResourceListener() {
            @Override
            public void onResourcesLoaded(List<ShopResourcePackageV2> resources, int pageType) {
            }

            @Override
            protected void onPageLoaded(int pageType, List<ShopResourcePackageV2> resources) {
                shown.addAll(resources);
                loaded.countDown();
            }

            @Override
            public void onLoadFailed(int pageType) {
            }

            @Override
            public void onNewTagChanged(int resourceType, boolean hasNewTag, String key, String titleKey) {
            }

            @Override
            public void onBannersLoaded(List<ShopHomePageBanner> banners) {
            }
        }, 1);

        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertEquals(1, shown.size());
        assertEquals("Hearts", shown.get(0).getTitle());
        // The category comes from the loadPageAsync argument, since the cached JSON holds none.
        assertEquals(7, shown.get(0).getCategory());
    }

    @Test
    public void anOlderPageFormIsReadWhenTheCurrentOneIsNot() {
        ShopManager manager = new ShopManager(RuntimeEnvironment.getApplication());
        // The older form has status in place of code and shoplist at the top level instead of
        // under data. The 9 is the category.
        List<ShopResourcePackageV2> list = manager.parseResources(
                "{\"status\":200,\"shoplist\":[{\"id\":5,\"title\":\"Old\"}]}", 9);
        assertEquals("Old", list.get(0).getTitle());
    }
}
