/*
 * Checks that calling retryDownload from inside the download callback of the TemplateDownloadState
 * singleton starts a second download. With no template set, every download ends failed, and one
 * idle of the main looper delivers both results. The callback is cleared in finally so later tests
 * do not get it.
 */
package com.cydelor.justshot.templateedit.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydelor.justshot.templateedit.manager.TemplateEditManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateDownloadStateTest {

    @Test
    public void aRetryAskedForFromADownloadsResultStartsAnotherDownload() {
        TemplateDownloadState state = TemplateDownloadState.INSTANCE;
        TemplateEditManager.getInstance().setTemplate(null); // no package to fetch: each download ends failed
        List<Boolean> results = new ArrayList<>();
        state.setCallback(result -> {
            results.add(result);
            // Retrying only on the first result stops the chain at two downloads.
            if (results.size() == 1) {
                state.retryDownload();
            }
        });
        try {
            state.retryDownload();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, results.size());
        } finally {
            state.setCallback(null);
        }
    }
}
