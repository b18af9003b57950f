/*
 * End-to-end test of the fx template flow: home opens the template list, the list loads from a
 * mock server, and the chosen free template's 7z is downloaded and unpacked into the template
 * folder. It is then recorded, previewed and saved to the share screen. A second test checks that
 * the button bar follows the charge level of the page shown. FxResManager's data list and
 * UrlUtils' resHost and base URL are static and shared between tests, so clear() resets each of
 * them after every test.
 */
package com.cydelor.justshot.fxcapture.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.cydelor.justshot.fxcapture.FxCaptureActivity;
import com.cydelor.justshot.fxcapture.FxPreviewActivity;
import com.cydelor.justshot.fxcapture.template.http.model.ResourceRepo;
import com.cydelor.justshot.fxcapture.template.util.FxResManager;
import com.cydelor.justshot.home.HomeActivity;
import com.cydelor.justshot.home.HomeNavigator;
import com.cydelor.justshot.share.ShareActivity;
import com.cydelor.justshot.template.util.TemplateFileUtils;
import com.cydelor.network.UrlUtils;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class FxTemplateActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Kept before a test changes the static host, so clear() can put it back.
     */
    private final String resHost = UrlUtils.resHost;

    @After
    public void clear() throws Exception {
        // The singleton list would otherwise carry one test's templates into the next.
        FxResManager.INSTANCE.getDataList().clear();
        UrlUtils.resHost = resHost;
        UrlUtils.getInstance().setBaseUrl(UrlUtils.BASE_URL);
        server.shutdown();
    }

    /** A template package as the server keeps it: a 7z archive of the template's folder (one file). */
    public static byte[] templatePackage(String name, String fileName, String content) throws Exception {
        // The single entry is named name/fileName, so unpacking creates a folder named after the
        // template.
        File file = File.createTempFile("fxpack", ".7z");
        try (SevenZOutputFile out = new SevenZOutputFile(file)) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(name + "/" + fileName);
            out.putArchiveEntry(entry);
            out.write(content.getBytes());
            out.closeArchiveEntry();
        }
        return Files.readAllBytes(file.toPath());
    }

    /**
     * 40 rounds of a 25 ms sleep plus 100 ms of looper time: about 1 s of real time and 4 s of
     * looper time.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void homeFxListsTheServersTemplatesAndTheChosenOneIsDownloadedRecordedAndSaved() throws Exception {
        // Group priority 1 holds a charge-level-2 "fx_pro" with no package. Group priority 5 holds
        // a charge-level-1 "fx_rain" with a package path.
        String groups = "{\"c\":200,\"d\":{\"groupList\":["
                + "{\"priority\":1,\"resourceList\":[{\"chargeLevel\":2,\"extraObject\":{\"fileName\":\"fx_pro\"}}]},"
                + "{\"priority\":5,\"resourceList\":[{\"chargeLevel\":1,\"extraObject\":{\"fileName\":\"fx_rain\"},"
                + "\"packageUrl\":\"fx/fx_rain_UF01.7z\"}]}]}}";
        byte[] pack = templatePackage("fx_rain", "config.json", "{}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths ending in .7z get the archive and every other path gets the group JSON, so
                // one server answers both the API and the resource host.
                return new MockResponse().setBody(request.getPath().endsWith(".7z") ? new Buffer().write(pack) : new Buffer().writeUtf8(groups));
            }
        });
        server.start();
        UrlUtils.getInstance().setBaseUrl(server.url("/").toString());
        // With both hosts on the mock server, the package path fx/fx_rain_UF01.7z is requested as
        // /fx/fx_rain_UF01.7z.
        UrlUtils.resHost = server.url("/").toString();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeNavigator.INSTANCE.openFxTemplate(home);
        Intent toTemplates = shadowOf(home).getNextStartedActivity();
        assertEquals(FxTemplateActivity.class.getName(), toTemplates.getComponent().getClassName());

        FxTemplateActivity templates = Robolectric.buildActivity(FxTemplateActivity.class, toTemplates).setup().get();
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/common/snapFace/resourceNew?"));
        settle();
        // The group of higher priority comes first.
        assertEquals(2, ((ViewPager2) templates.findViewById(R.id.templateVP)).getAdapter().getItemCount());
        // Here a larger number ranks higher: fx_rain from group 5 is index 0, ahead of fx_pro from
        // group 1.
        assertEquals("fx_rain", FxResManager.INSTANCE.getFileName(0));

        // Page 0 is the charge-level-1 template, whose free button starts the download.
        templates.findViewById(R.id.rlFreeLayout).performClick();
        server.takeRequest(5, TimeUnit.SECONDS); // the home screen asks the same list for its own templates
        assertEquals("/fx/fx_rain_UF01.7z", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        settle();
        Intent toCapture = shadowOf(templates).getNextStartedActivity();
        assertEquals(FxCaptureActivity.class.getName(), toCapture.getComponent().getClassName());
        String root = TemplateFileUtils.getTemplateDirectory(templates);
        // The archive was unpacked under the template directory, keeping its fx_rain folder.
        assertTrue(new File(root, "fx_rain/config.json").exists());

        FxCaptureActivity capture = Robolectric.buildActivity(FxCaptureActivity.class, toCapture).setup().get();
        capture.findViewById(R.id.iv_record).performClick();
        // Four seconds of looper time covers the countdown and the recording, which then open the
        // preview.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent toPreview = shadowOf(capture).getNextStartedActivity();
        assertEquals(FxPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        // The template's file name travels on as res_id.
        assertEquals("fx_rain", toPreview.getStringExtra("res_id"));
        String clip = toPreview.getStringExtra("extra_path");
        // Registers the new clip's duration so the preview's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));

        FxPreviewActivity preview = Robolectric.buildActivity(FxPreviewActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.ll_preview_save).performClick();
        settle();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("share_file_path")).exists());

        // Posting "finish_capture" on the default bus closes the capture screen; it is checked
        // with no idling, so this happens during the post.
        EventBus.getDefault().post("finish_capture");
        assertTrue(capture.isFinishing());
    }

    @Test
    public void theButtonBarFollowsTheChargeTypeOfThePage() {
        // The first page keeps a default bean and the second has charge level 2.
        ResourceRepo.ResourceBean pro = new ResourceRepo.ResourceBean();
        pro.setChargeLevel(2);
        FxResManager.INSTANCE.getDataList().add(new ResourceRepo.ResourceBean());
        FxResManager.INSTANCE.getDataList().add(pro);
        // Built with no intent and a pre-filled list, so no server is involved.
        FxTemplateActivity templates = Robolectric.buildActivity(FxTemplateActivity.class).setup().get();

        ((ViewPager2) templates.findViewById(R.id.templateVP)).setCurrentItem(1, false);
        // Idling lets the page-change callback update the button bar.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // On the charge-level-2 page the ad button bar shows and the free button is hidden.
        assertEquals(View.VISIBLE, templates.findViewById(R.id.rlADBtnLayout).getVisibility());
        assertEquals(View.GONE, templates.findViewById(R.id.rlFreeLayout).getVisibility());
    }
}
