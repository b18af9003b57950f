/*
 * Drives the home screen under Robolectric: the back press that must be repeated to exit, the
 * camera button's launch intent, and how the banner and template list fill from a resource host.
 * templateHost starts a MockWebServer and points the static UrlUtils.resHost at it. waitFor lets
 * background work and main-looper tasks run. Both are public static, so other tests can reuse
 * them. Each test that swaps the host saves the old value first, then restores it and shuts the
 * server down in finally.
 */
package com.cydelor.justshot.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.justshot.camera.ui.CameraActivity;
import com.cydelor.justshot.fxcapture.template.FxTemplateActivityTest;
import com.cydelor.justshot.home.banner.Banner;
import com.cydelor.justshot.templateedit.camera.TemplateEditCameraActivity;
import com.cydelor.justshot.templateedit.manager.TemplateEditManager;
import com.cydelor.network.UrlUtils;
import com.melnetor.gallery.GalleryActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void backAsksAgainBeforeLeaving() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.onBackPressed();
        // Idling runs the posted work, so the toast from the first press becomes the latest toast.
        ShadowLooper.idleMainLooper();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.toast_home_exit_again), ShadowToast.getTextOfLatestToast());

        // The second press comes with no idle in between and finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void cameraButtonOpensTheCameraOnItsDefaultTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Taps within the throttle window of an earlier test's tap (the clock restarts per test) are dropped.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);

        home.findViewById(R.id.camera).performClick();

        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // The extra must read 1. The default of 0 passed to getIntExtra would show that the extra
        // was missing.
        assertEquals(1, started.getIntExtra("defualt_tab_key", 0));
    }

    /**
     * A resource host on this machine (UrlUtils.resHost points at it) that lists the home
     * templates: banner group 2118 with a cartoon template and the enhance entry, list group 2092
     * with an age and a cartoon template, their preview pictures, the list's packages (t/<id>.7z)
     * and the cartoon editor's styles. Without templates it answers an error.
     */
    public static MockWebServer templateHost(boolean withTemplates) throws Exception {
        // One solid 60x80 PNG is encoded into a buffer once. Each .png request is answered with a
        // clone, so every response gets its own copy of the bytes and the original buffer stays
        // full.
        Buffer preview = new Buffer();
        Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(240, 140, 60));
        picture.compress(Bitmap.CompressFormat.PNG, 100, preview.outputStream());
        Map<String, Buffer> packages = new HashMap<>(); // t/<id>.7z, the template's folder
        // The keys "/t/401.7z" and "/t/402.7z" are the paths the server sees for the packageUrl
        // values in the listing, which are relative to the host root.
        for (String id : new String[]{"401", "402"}) {
            packages.put("/t/" + id + ".7z", new Buffer().write(
                    FxTemplateActivityTest.templatePackage(id, "layout.json", "{\"layers\":[]}")));
        }
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith(".png")) {
                    return new MockResponse().setBody(preview.clone());
                }
                if (request.getPath().endsWith(".7z")) {
                    // Only the two ids in the map have packages. A .7z path outside the map gives
                    // null here, so package URLs in the JSON must match the map's keys.
                    return new MockResponse().setBody(packages.get(request.getPath()).clone());
                }
                if (request.getPath().contains("/group/2062")) { // the cartoon editor's styles
                    return new MockResponse().setBody("{\"c\":200,\"d\":{\"resourceList\":[{\"v1PreviewUrl\":\"p/comic.png\","
                            + "\"extraObject\":{\"styleName\":\"comic\",\"effectsType\":\"comic\"}}]}}");
                }
                if (!request.getPath().contains("/resourceNew")) { // the age and gender styles: the bundled ones
                    return new MockResponse().setResponseCode(404);
                }
                // The error case still answers with HTTP 200. Only the c field carries 500, so the
                // screen has to read the body to see the failure.
                return new MockResponse().setBody(!withTemplates ? "{\"c\":500,\"m\":\"busy\"}"
                        : "{\"c\":200,\"d\":{\"groupList\":["
                        + "{\"id\":2118,\"showName\":\"Top\",\"resourceList\":["
                        + "{\"resId\":305,\"resShowName\":\"Comic\",\"v2PreviewUrl\":\"p/305.png\"},"
                        + "{\"resId\":306,\"resShowName\":\"Enhance\",\"chargeLevel\":\"1\","
                        + "\"extraObject\":{\"toolTab\":\"EnhanceEdit\"}}]},"
                        + "{\"id\":2092,\"showName\":\"Cartoon\",\"resourceList\":["
                        + "{\"resId\":401,\"resShowName\":\"Old\",\"v2PreviewUrl\":\"p/401.png\",\"packageUrl\":\"t/401.7z\","
                        + "\"extraObject\":{\"effectsType\":\"ageTrans\",\"styleName\":\"old1\"}},"
                        + "{\"resId\":402,\"resShowName\":\"Anime\",\"v2PreviewUrl\":\"p/402.png\",\"packageUrl\":\"t/402.7z\","
                        + "\"extraObject\":{\"effectsType\":\"ganStyle\",\"styleName\":\"comic\"}}]}]}}");
            }
        });
        server.start();
        // resHost is a global static. Callers must save the previous value before calling and
        // restore it afterwards, as both tests below do.
        UrlUtils.resHost = server.url("/").toString();
        return server;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times, sleeping 20 ms and idling the main looper each round, and
        // returns quietly when time runs out; callers assert afterwards. A supplier that is always
        // false, as in waitFor(() -> false), simply runs all 100 rounds so pending work can
        // settle.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aHostWithoutTemplatesLeavesTheBannerOnItsPlaceholder() throws Exception {
        // Clears the singleton template first, so a template left by another test cannot satisfy
        // the null check at the end.
        TemplateEditManager.getInstance().setTemplate(null);
        String host = UrlUtils.resHost;
        MockWebServer server = templateHost(false);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
            // takeRequest blocks up to 5 seconds for the first request. Its path must contain
            // "/resource", which "/resourceNew" does.
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("/resource"));
            waitFor(() -> false);
            assertEquals(View.VISIBLE, home.findViewById(R.id.empty).getVisibility());
            // With no templates the list holds only its two fixed rows, the head and footer named
            // in the four-row count of the next test.
            assertEquals(2, ((RecyclerView) home.findViewById(R.id.rv)).getAdapter().getItemCount());
            assertNull(TemplateEditManager.getInstance().getTemplate());
        } finally {
            UrlUtils.resHost = host;
            server.shutdown();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHostsTemplatesFillTheBannerAndListAndABannerTapOpensTheTemplateCamera() throws Exception {
        String host = UrlUtils.resHost;
        MockWebServer server = templateHost(true);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
            RecyclerView list = home.findViewById(R.id.rv);
            // Stops early once four rows appear. If they never do, the assert on the next line
            // fails.
            waitFor(() -> list.getAdapter().getItemCount() == 4);
            assertEquals(4, list.getAdapter().getItemCount()); // head, two templates, footer
            Banner<?> banner = home.findViewById(R.id.banner);
            // getRealCount counts the two entries of group 2118, not the padded looping positions.
            assertEquals(2, banner.getRealCount());
            assertEquals(View.GONE, home.findViewById(R.id.empty).getVisibility());
            // The singleton template ends up as 306, the entry with chargeLevel 1 and toolTab
            // EnhanceEdit.
            assertEquals(306, TemplateEditManager.getInstance().getTemplate().getResId());

            waitFor(() -> false); // the previews
            GalleryActivityTest.picture(home, "home-templates");

            // A ViewPager2's first child is its internal RecyclerView. The holder at the current
            // item is the page on screen, and that page is the one tapped.
            RecyclerView pages = (RecyclerView) ((ViewGroup) banner.getViewPager2()).getChildAt(0);
            pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();
            Intent started = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(TemplateEditCameraActivity.class.getName(), started.getComponent().getClassName());
            // The launch carries resId 305 and group 2118, the Comic entry of the banner group.
            assertEquals(305, started.getIntExtra("key_id", 0));
            assertEquals(2118, started.getIntExtra("key_template_group_id", 0));
        } finally {
            UrlUtils.resHost = host;
            server.shutdown();
        }
    }
}
