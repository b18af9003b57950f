/*
 * Points the resource host at a MockWebServer, opens the editor, and checks the filter panel
 * against what that server answers. Answers are queued in order: the filter list request made when
 * the editor opens comes first, then any download. The tests cover a served group with a zip
 * download, a failed list request that leaves the app's own filters, and an unanswered request
 * that is sent again when the editor opens next. UrlUtils.resHost is a static field, so it is
 * swapped in setUp and restored in tearDown.
 */
package com.cydelor.advanceditor.view.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.adapter.ResDownloadGroupAdapter;
import com.cydelor.advanceditor.bean.ResDownloadBean;
import com.cydelor.justshot.advanceedit.EditorActivity;
import com.cydelor.network.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class RemoteFilterGroupsTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Keeps the original host so tearDown can restore it. Without that, the static field would
     * still point at the stopped server in later tests.
     */
    private final String host = UrlUtils.resHost;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The server's root URL becomes the host, so relative paths such as "filter/dusk.zip" are
        // requested from it.
        UrlUtils.resHost = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        UrlUtils.resHost = host;
        server.shutdown();
    }

    /**
     * Alternates 50 ms of real sleep, which lets network threads receive answers, with 100 ms of
     * looper time, which delivers their results. Twenty rounds add up to about one second of real
     * time and two seconds of looper time.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Opens the editor, waits for the filter list request to be answered, then opens the filter panel; gives its tabs. */
    private ResDownloadGroupAdapter filterTabs() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).setData(Uri.fromFile(photo));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        // The first request must carry a "resTypeId=" query. takeRequest returns null after 5 s
        // without a request, and getPath then fails the test.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("resTypeId="));
        settle();
        RecyclerView mainOptions = editor.findViewById(R.id.recyclerview_editmain_option);
        mainOptions.findViewHolderForAdapterPosition(2).itemView.performClick(); // filter
        settle();
        // The filter item list is kept in a field so a test can click its entries after this
        // helper returns.
        list = editor.findViewById(R.id.rv_item);
        RecyclerView tabs = editor.findViewById(R.id.rv_tab);
        return (ResDownloadGroupAdapter) tabs.getAdapter();
    }

    @Test
    public void theFilterPanelListsTheGroupsTheResourceHostServesAndDownloadsAChosenOne() throws Exception {
        String groups = "{\"code\":200,\"data\":[{\"groupName\":\"Film\",\"chargeLevel\":\"1\","
                + "\"resourceList\":[{\"resShowName\":\"Dusk\",\"packageUrl\":\"filter/dusk.zip\",\"chargeLevel\":\"1\"}]}]}";
        server.enqueue(new MockResponse().setBody(groups)); // asked when the editor opens; the panel reads the cached list
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write("{\"name\":\"Dusk\"}".getBytes());
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));

        ResDownloadGroupAdapter tabs = filterTabs();
        // Group 0 is the clear tab, so the served "Film" group is at index 1. The bean is read
        // before the click so its name and file path can be checked afterwards.
        ResDownloadBean dusk = tabs.getGroupList().get(1).getList().get(0);
        // Clicking the first filter starts the download, which gets the second queued answer: a
        // zip holding only config.json.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();

        assertEquals(2, tabs.getGroupList().size()); // the clear tab and the served group
        assertEquals("Film", tabs.getGroupList().get(1).getGroupName());
        assertEquals("Dusk", dusk.getName());
        // takeRequest returns requests in order and the list request was already taken in
        // filterTabs, so this one is the download of the packageUrl under the server root.
        assertEquals("/filter/dusk.zip", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        // config.json must exist in the folder that getFilePath gives, which shows the zip was
        // unpacked there.
        assertTrue(new File(dusk.getFilePath(RuntimeEnvironment.getApplication()), "config.json").exists());
    }

    @Test
    public void aFailedListRequestLeavesTheAppsOwnFilters() throws Exception {
        // A 500 answer to the list request leaves the panel with the app's built-in group, named
        // by the edt_lbl_filter string, whose first entry has a non-null filter.
        server.enqueue(new MockResponse().setResponseCode(500));

        ResDownloadGroupAdapter tabs = filterTabs();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.edt_lbl_filter), tabs.getGroupList().get(1).getGroupName());
        assertTrue(tabs.getGroupList().get(1).getList().get(0).getFilter() != null);
    }

    @Test
    public void aListRequestLeftUnansweredIsSentAgainWhenTheEditorOpensNext() throws Exception {
        // The first opening gets no answer at all. The 500 is queued for the request the second
        // opening makes.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.enqueue(new MockResponse().setResponseCode(500));
        filterTabs();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the list stops waiting

        ResDownloadGroupAdapter tabs = filterTabs(); // which asks the resource host again

        // The second opening received the 500, so the panel again shows the built-in filter group.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.edt_lbl_filter), tabs.getGroupList().get(1).getGroupName());
    }
}
