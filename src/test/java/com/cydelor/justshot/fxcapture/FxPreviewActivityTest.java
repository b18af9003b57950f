/*
 * Tests for the recording preview screen. Save copies the clip, opens ShareActivity with the
 * copy's path and the template id, then finishes. Back first asks for confirmation, and confirming
 * deletes the recording and finishes. The screen reads the clip path from "extra_path" and the
 * template id from "res_id".
 */
package com.cydelor.justshot.fxcapture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cydelor.justshot.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import sweetsnap.lite.snapchat.R;

@RunWith(RobolectricTestRunner.class)
public class FxPreviewActivityTest {

    /**
     * Writes the bytes to a temp .mp4 in the cache and registers a 3000 ms duration with no
     * prepare delay for that path, so the shadow media player can open it.
     */
    private static File recording(byte[] data) throws Exception {
        File file = File.createTempFile("fx_record", ".mp4",
                RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(file.toPath(), data);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        return file;
    }

    private static FxPreviewActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FxPreviewActivity.class);
        intent.putExtra("extra_path", file.getAbsolutePath());
        intent.putExtra("res_id", "t1");
        return Robolectric.buildActivity(FxPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void saveCopiesTheClipAndSharesTheCopy() throws Exception {
        // Distinct bytes let a byte-for-byte comparison prove the shared file holds the
        // recording's content.
        byte[] data = {1, 2, 3, 4};
        FxPreviewActivity screen = open(recording(data));

        screen.findViewById(R.id.ll_preview_save).performClick();
        Intent share = null;
        // The copy finishes off the main thread, so the loop polls up to 100 times, 20 ms apart,
        // for the share intent.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(screen).getNextStartedActivity();
        }

        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("t1", share.getStringExtra("res_id"));
        assertArrayEquals(data, Files.readAllBytes(new File(share.getStringExtra("share_file_path")).toPath()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAsksFirstAndConfirmDeletesTheRecording() throws Exception {
        File file = recording(new byte[]{5});
        FxPreviewActivity screen = open(file);

        // Back does not finish at once; it shows a dialog.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // Pressing confirm on the dialog deletes the file and then closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();

        assertFalse(file.exists());
        assertTrue(screen.isFinishing());
    }
}
