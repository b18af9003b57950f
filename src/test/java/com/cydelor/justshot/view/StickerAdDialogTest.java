/*
 * Initialises the StickerManager singleton with the activity and shows a StickerAdDialog for a
 * sticker parsed from JSON that holds only its package URL. The tests then call the manager's
 * download callbacks directly to drive the dialog. They check the progress and done states, that a
 * failure for another URL is ignored while one for the dialog's own URL shows the failure text,
 * and that close is enabled only after one second of looper time.
 */
package com.cydelor.justshot.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydelor.justshot.manager.StickerManager;
import com.cydelor.shop.server.response.Sticker;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sweetsnap.lite.snapchat.R;

/** The sticker dialog follows its sticker's download through StickerManager. */
@RunWith(RobolectricTestRunner.class)
public class StickerAdDialogTest {
    /**
     * The dialog reacts only to callbacks carrying this URL, so each callback below passes either
     * this one or a different one on purpose.
     */
    private static final String URL = "http://res.test/sticker_12.zip";

    private StickerAdDialog show(Activity activity) {
        StickerManager.getInstance().init(activity);
        StickerAdDialog dialog = new StickerAdDialog(activity);
        dialog.showSticker(new Gson().fromJson("{\"res_package\":\"" + URL + "\"}", Sticker.class));
        // Runs whatever showing the dialog posted to the main thread before the test reads its
        // views.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void showsProgressThenDownloaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerAdDialog dialog = show(activity);
        TextView status = dialog.findViewById(R.id.tv_sticker_status);
        ProgressBar bar = dialog.findViewById(R.id.progressbar);

        // Progress 50 of 100 sets the bar to 50 and shows the downloading text; it is checked
        // without draining the looper.
        StickerManager.getInstance().onProgress(URL, 50, 100);
        assertEquals(50, bar.getProgress());
        assertEquals(activity.getString(R.string.sta_downloading), status.getText().toString());

        StickerManager.getInstance().onDownloadSuccess(URL, "/tmp/out", null);
        // Unlike progress, the success state is read only after a looper drain.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.sta_downloaded), status.getText().toString());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void otherStickersFailureLeavesStatusAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerAdDialog dialog = show(activity);
        TextView status = dialog.findViewById(R.id.tv_sticker_status);
        // The 404 code and "nf" message are the same as in the matching call below; only the URL
        // differs.
        StickerManager.getInstance().onDownloadFailed("http://res.test/other.zip", "/tmp/o", 404, "nf", null);
        assertEquals(activity.getString(R.string.sta_downloading), status.getText().toString());
        StickerManager.getInstance().onDownloadFailed(URL, "/tmp/out", 404, "nf", null);
        assertEquals(activity.getString(R.string.download_failed), status.getText().toString());
    }

    @Test
    public void closeWorksOnlyAfterOneSecond() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerAdDialog dialog = show(activity);
        View close = dialog.findViewById(R.id.iv_sticker_close);
        assertFalse(close.isEnabled());
        // Close starts disabled and becomes enabled only after 1000 ms of looper time.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(close.isEnabled());
        close.performClick();
        assertFalse(dialog.isShowing());
    }
}
