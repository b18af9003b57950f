/*
 * Checks which shop backgrounds are offered for the cut editor. The helper reads a shop list from
 * a mock server for category 18 and passes on only the items marked recommended that have no local
 * folder yet. The base URL is pointed at the server and put back in finally.
 */
package com.cydelor.justshot.editor.cut.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydelor.network.UrlUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CutResourcesHelperTest {

    @Test
    public void onlyRecommendedBackgroundsTheDeviceLacksAreOffered() throws Exception {
        MockWebServer server = new MockWebServer();
        // Items 1 and 3 are recommended, item 2 is not.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"shoplist\":["
                + "{\"id\":1,\"title\":\"sea\",\"isRecommended\":1},"
                + "{\"id\":2,\"title\":\"sky\",\"isRecommended\":0},"
                + "{\"id\":3,\"title\":\"sand\",\"isRecommended\":1}]}}"));
        server.start();
        // A folder shop/18/3 holding one file gives item 3 local content, which rules "sand" out.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shop/18/3").mkdirs());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shop/18/3/a.png").createNewFile());
        UrlUtils.getInstance().setBaseUrl(server.url("/").toString());
        try {
            AtomicReference<List<ShopResourcePackageV2>> offered = new AtomicReference<>();
            // The list arrives by callback on the main looper, so the loop idles it up to 100
            // times until offered is set.
            CutResourcesHelper.create().getBackgroundRes(offered::set);
            for (int i = 0; i < 100 && offered.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The request asks for category 18 through the ct query value.
            assertTrue(server.takeRequest().getPath().contains("ct=18"));
            assertEquals(1, offered.get().size());
            assertEquals("sea", offered.get().get(0).getTitle());
            // The offered item carries category 18 even though the JSON gave none.
            assertEquals(18, offered.get().get(0).getCategory());
        } finally {
            // Restored so that later tests do not call the stopped server.
            UrlUtils.getInstance().setBaseUrl(UrlUtils.BASE_URL);
            server.shutdown();
        }
    }
}
