/*
 * Robolectric tests for the editor's static sticker panel. Stamp files are written under
 * StampCategoryFactory.stampRoot, and the panel is opened on a blue photo. The shop list and
 * package downloads come from a MockWebServer set as the base URL, and each test puts the default
 * URL back in its finally block. Other tests place a stamp, drag it, or check a time stamp's date,
 * then confirm and save through confirmAndSave and read the saved file's pixels.
 */
package com.cydelor.justshot.advanceedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourceModel;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;
import com.cydelor.advanceditor.editbase.stamp.StampCategoryFactory;
import com.cydelor.advanceditor.photoedit.stamp.StampCategoryAdapter;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.justshot.advanceedit.util.CameraStorage;
import com.cydelor.justshot.templateedit.crop.CloudCropActivityTest;
import com.cydelor.network.UrlUtils;
import com.melnetor.gallery.GalleryActivityTest;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;

import sweetsnap.lite.snapchat.R;

/**
 * Native graphics mode makes the saved PNGs hold real pixels for the assertions to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStampPanelTest {

    /**
     * Writes a square PNG of a single colour, creating the parent folders first so that a new
     * stamp folder can be written.
     */
    private static void writePng(File file, int size, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Lays the list out at an exact 4000 by 400 so the row has a view holder, clicks it, and moves
     * the clock on a minute. It does not scroll, so only rows that fit are reached.
     */
    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    /** Opens the static sticker panel on a blue photo, with a "cute" folder holding a red stamp. */
    private static EditorActivity openStampPanel() throws Exception {
        return openStampPanel("cute/heart.png", Color.RED, 64);
    }

    /** Opens the static sticker panel on a blue photo, with one folder holding one stamp. */
    private static EditorActivity openStampPanel(String stamp, int color, int photoSize) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The stamp is a 16 pixel square at the given path under the stamp root, and the first
        // part of that path is the folder the panel lists.
        writePng(new File(StampCategoryFactory.stampRoot(app), stamp), 16, color);
        File photo = new File(app.getCacheDir(), "stamp-photo.png");
        writePng(photo, photoSize, Color.BLUE);
        Intent open = new Intent(app, EditorActivity.class).setData(Uri.fromFile(photo))
                .putExtra("extra_switch_mode", 0).putExtra("from_type_key", 1);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        tap(editor.findViewById(R.id.recyclerview_editmain_option), 3); // sticker
        tap(editor.findViewById(R.id.recyclerview_editmain_submenu_option), 1); // static sticker
        return editor;
    }

    /** Places the red stamp of the "cute" folder. */
    private static EditorActivity placeStamp() throws Exception {
        return placeStamp("cute/heart.png", Color.RED, 64);
    }

    /** Places the one stamp of the one folder. */
    private static EditorActivity placeStamp(String stamp, int color, int photoSize) throws Exception {
        EditorActivity editor = openStampPanel(stamp, color, photoSize);
        tap(editor.findViewById(R.id.recyclerview_stamp_cate), 0); // the folder
        tap(editor.findViewById(R.id.stamp_list), 0); // the stamp
        return editor;
    }

    @Test
    public void theStampPanelListsTheShopsPackagesFromTheConfiguredServer() throws Exception {
        MockWebServer server = new MockWebServer();
        // Every list request gets the page (an earlier test's panel may ask too).
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":200,\"data\":{\"shoplist\":["
                        + "{\"id\":41,\"eventname\":\"Hearts\",\"indexImgUrl\":\"h.png\"},{\"id\":42,\"eventname\":\"Stars\",\"indexImgUrl\":\"s.png\"}]}}");
            }
        });
        server.start();
        UrlUtils.getInstance().setBaseUrl(server.url("/").toString());
        try {
            EditorActivity editor = openStampPanel();
            StampCategoryAdapter categories = (StampCategoryAdapter) ((RecyclerView) editor.findViewById(R.id.recyclerview_stamp_cate)).getAdapter();
            // Polls up to 300 times, each time moving the clock 20 ms and sleeping 10 ms, until
            // the first category is a shop package, meaning one whose isYunStamp is true.
            for (int i = 0; i < 300 && !(categories.getItem(0) instanceof StampCategory && ((StampCategory) categories.getItem(0)).isYunStamp()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            // The first request the server recorded must be the shop list path, with a query
            // string, under the mock base URL.
            assertTrue(server.takeRequest().getPath().startsWith("/sweet/ncrnau/shop/list?"));
            // The shop's packages come first, then the folders held.
            assertEquals("Hearts", ((StampCategory) categories.getItem(0)).getName());
            assertEquals("Stars", ((StampCategory) categories.getItem(1)).getName());
            assertEquals("cute", ((StampCategory) categories.getItem(2)).getName());
            shadowOf(Looper.getMainLooper()).idle();
            GalleryActivityTest.picture(editor, "stamp-panel-shop");
        } finally {
            UrlUtils.getInstance().setBaseUrl(UrlUtils.BASE_URL);
            server.shutdown();
        }
    }

    /** Taps the category and waits for its stamps; the count shown, or 0 when the panel closed (a failed download). */
    private static int openCategory(EditorActivity editor, int position) throws InterruptedException {
        tap(editor.findViewById(R.id.recyclerview_stamp_cate), position);
        RecyclerView stamps = editor.findViewById(R.id.stamp_list);
        // Runs until either the panel holding the list has been hidden, which is how a failed
        // download ends, or the stamp list has become visible.
        ServerReplies.runUntil(Duration.ofMillis(20), () -> ((View) stamps.getParent()).getVisibility() != View.VISIBLE || stamps.getVisibility() == View.VISIBLE);
        return ((View) stamps.getParent()).getVisibility() == View.VISIBLE ? stamps.getAdapter().getItemCount() : 0;
    }

    @Test
    public void aFailedPackageIsListedAgainAndADownloadedOneOnceByName() throws Exception {
        // Builds one zip for each package. Each holds a single 8 by 8 PNG at "41/stamp.png" or
        // "42/stamp.png", matching the package ids.
        byte[][] zips = new byte[2][];
        for (int i = 0; i < 2; i++) { // the packages' folders, 41 and 42, with one stamp each
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry((41 + i) + "/stamp.png"));
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            zips[i] = zip.toByteArray();
        }
        AtomicBoolean starsMissing = new AtomicBoolean(true);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Zip requests go to the package branch: "/42.zip" gets a 404 while starsMissing
                // is set, and any other zip gets Hearts' bytes. Every other path gets the list,
                // whose package URLs point back at this server.
                if (request.getPath().endsWith(".zip")) {
                    boolean stars = request.getPath().equals("/42.zip");
                    return stars && starsMissing.get() ? new MockResponse().setResponseCode(404)
                            : new MockResponse().setBody(new Buffer().write(zips[stars ? 1 : 0]));
                }
                return new MockResponse().setBody("{\"code\":200,\"data\":{\"shoplist\":["
                        + "{\"id\":41,\"eventname\":\"Hearts\",\"indexImgUrl\":\"h.png\",\"packageurl\":\"" + server.url("/41.zip") + "\"},"
                        + "{\"id\":42,\"eventname\":\"Stars\",\"indexImgUrl\":\"s.png\",\"packageurl\":\"" + server.url("/42.zip") + "\"}]}}");
            }
        });
        server.start();
        UrlUtils.getInstance().setBaseUrl(server.url("/").toString());
        // The root is kept from the run's first test, while each test has its own files.
        ShopResourceModel.resourceRootPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "editor_res") + File.separator;
        try {
            EditorActivity editor = openStampPanel();
            RecyclerView row = editor.findViewById(R.id.recyclerview_stamp_cate);
            // The row is complete once it holds the two shop packages and the "cute" folder.
            ServerReplies.runUntil(Duration.ofMillis(20), () -> row.getAdapter().getItemCount() == 3); // Hearts, Stars, cute
            assertEquals(0, openCategory(editor, 1)); // Stars' package is missing
            assertEquals(1, openCategory(editor, 0)); // Hearts is downloaded

            // A second editor is opened to see how the row is ordered after one package failed and
            // one was downloaded.
            EditorActivity again = openStampPanel();
            StampCategoryAdapter categories = (StampCategoryAdapter) ((RecyclerView) again.findViewById(R.id.recyclerview_stamp_cate)).getAdapter();
            ServerReplies.runUntil(Duration.ofMillis(20), () -> categories.getItemCount() == 3);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < categories.getItemCount(); i++) {
                names.add(((StampCategory) categories.getItem(i)).getName());
            }
            // Stars, which failed, is still listed first as a shop package. Hearts appears once,
            // by its name, after the folder that was already held.
            assertEquals("[Stars, cute, Hearts]", names.toString());
            shadowOf(Looper.getMainLooper()).idle();
            GalleryActivityTest.picture(again, "stamp-panel-reopened");
            starsMissing.set(false);
            // With the 404 turned off, tapping Stars again downloads its package and shows its
            // single stamp.
            assertEquals(1, openCategory(again, 0)); // a tap again fetches Stars
        } finally {
            UrlUtils.getInstance().setBaseUrl(UrlUtils.BASE_URL);
            server.shutdown();
        }
    }

    /**
     * Confirms the panel, empties the camera folder, and saves, so that the one file left is this
     * save's. It asserts there is exactly one file and returns it decoded.
     */
    private static Bitmap confirmAndSave(EditorActivity editor) {
        editor.findViewById(R.id.editor_button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] earlier = new File(CameraStorage.cameraDir).listFiles();
        for (File file : earlier == null ? new File[0] : earlier) {
            file.delete();
        }
        editor.findViewById(R.id.editor_button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] saved = new File(CameraStorage.cameraDir).list();
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(new File(CameraStorage.cameraDir, saved[0]).getPath());
    }

    @Test
    public void aChosenStampIsDrawnIntoTheSavedPicture() throws Exception {
        Bitmap written = confirmAndSave(placeStamp());
        // The stamp is placed in the middle of the 64 pixel photo, so (32, 32) must be red while
        // the corner at (2, 2) stays blue.
        assertTrue(Integer.toHexString(written.getPixel(32, 32)), Color.red(written.getPixel(32, 32)) > 200);
        assertTrue(Integer.toHexString(written.getPixel(2, 2)), Color.blue(written.getPixel(2, 2)) > 200);
    }

    @Test
    public void aSquareTimeStampShowsTheWholeDate() throws Exception {
        // A stamp of the "time" folder is a black square with today's date written in white.
        EditorActivity editor = placeStamp("time/square.png", Color.BLACK, 600);
        CloudCropActivityTest.forgetTaps();
        Bitmap written = confirmAndSave(editor);
        int stampLeft = 600, stampRight = 0, textLeft = 600, textRight = 0;
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                int c = written.getPixel(x, y);
                // A pixel belongs to the stamp when it has lost the photo's blue or has gained
                // red. It belongs to the date only when its red is high, which the white text has
                // and the black square does not.
                if (Color.blue(c) < 128 || Color.red(c) > 128) {
                    stampLeft = Math.min(stampLeft, x);
                    stampRight = Math.max(stampRight, x);
                }
                if (Color.red(c) > 128) {
                    textLeft = Math.min(textLeft, x);
                    textRight = Math.max(textRight, x);
                }
            }
        }
        // The date must sit inside the stamp with a margin of one fiftieth of the stamp's width on
        // each side, for example 6 pixels for a stamp 300 pixels wide. The textLeft < textRight
        // check requires that some text was found at all.
        int margin = (stampRight - stampLeft) / 50;
        assertTrue("stamp " + stampLeft + ".." + stampRight + ", date " + textLeft + ".." + textRight,
                textLeft < textRight && textLeft > stampLeft + margin && textRight < stampRight - margin);
    }

    @Test
    public void aDraggedStampIsDrawnWhereItWasLeft() throws Exception {
        EditorActivity editor = placeStamp();
        // The panel is the stamp list's grandparent, and the picture view is the first child of
        // its render container.
        View panel = (View) editor.findViewById(R.id.stamp_list).getParent().getParent();
        View picture = ((ViewGroup) panel.findViewById(R.id.render_container)).getChildAt(0);
        picture.layout(0, 0, 640, 640); // ten screen pixels a picture pixel
        // The view is drawn once at its new size before any touches are sent to it.
        picture.draw(new Canvas(Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (320, 320), over the stamp, and drags to (120, 120). That is 200
        // screen pixels, or 20 picture pixels, so the stamp's centre moves from (32, 32) to (12,
        // 12).
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 320}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 120}}) {
            picture.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], move[1], move[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Bitmap written = confirmAndSave(editor);
        assertTrue(Integer.toHexString(written.getPixel(12, 12)), Color.red(written.getPixel(12, 12)) > 200);
        // The spot where the stamp started is blue again, which shows the stamp moved instead of
        // being copied.
        assertTrue(Integer.toHexString(written.getPixel(32, 32)), Color.blue(written.getPixel(32, 32)) > 200);
    }
}
