/*
 * Starts PhotoUploadActivity through its companion starter with request code 4128 and replays the
 * intent into a real activity while a user is logged in. The first test taps upload for a path
 * with no file behind it. It expects the UploadProgressDialog to have been opened and closed
 * again, along with the missing-picture toast. The second test creates and destroys the screen and
 * expects ProgressManager to hold no upload listener for its path afterwards.
 */
package com.cydelor.challenge.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.transfer.ProgressManager;
import com.cydelor.challenge.widget.dialog.UploadProgressDialog;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.login.server.LoginResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sweetsnap.lite.snapchat.R;

/** Uploading a picture that is gone closes the progress dialog and says so. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadActivityTest {

    @Test
    public void aMissingPictureEndsTheUploadWithANotice() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoUploadActivity.Companion.start(host, "/no/such/picture.jpg", "", 4128);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class, intent).setup().get();

        // A tap more than half a second after the last one counts.
        ClickUtils.isFastClick();
        // Moves the shadow clock a full second past the priming call, so the upload tap falls
        // outside the half-second window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        upload.findViewById(R.id.iv_upload).performClick();
        // Read right after the tap; the latest dialog is the progress dialog even though it has
        // already been dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The logout runs before the asserts, so it happens even if one of them fails.
        UserManager.getInstance().logout(upload);

        // An UploadProgressDialog that is no longer showing means it opened and then closed on the
        // failure.
        assertTrue(progress instanceof UploadProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals(upload.getString(R.string.sc_toast_feedback_pictures_do_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheScreenDropsItsUploadProgressListener() {
        LoginResultModel me = new LoginResultModel();
        me.uid = "u1";
        me.token = "t1";
        UserManager.getInstance().onLogin(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoUploadActivity.Companion.start(host, "/some/picture.jpg", "", 4128);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // setup followed by destroy runs the whole lifecycle in one chain; no upload is tapped.
        Robolectric.buildActivity(PhotoUploadActivity.class, intent).setup().destroy();
        UserManager.getInstance().logout(host);
        // A null result for the path given to the starter means the destroyed screen left no
        // listener registered under it.
        assertNull(ProgressManager.getUploadListener("/some/picture.jpg"));
    }
}
