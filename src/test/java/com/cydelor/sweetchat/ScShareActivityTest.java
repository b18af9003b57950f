/*
 * Starts ScShareActivity through ChallengeLauncher and checks what its share button sends. A
 * task-center invite is expected to show the earn-coins title and share text ending in an invite
 * link. Another user's profile picture is expected to go out as a content URI from the app's
 * FileProvider, whose bytes match the saved file. Before each press the test calls
 * ClickUtils.isFastClick and then advances the clock one second.
 */
package com.cydelor.sweetchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.util.ImageFileHelper;
import com.cydelor.common.utils.ClickUtils;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScShareActivityTest {

    @Test
    public void taskCenterInviteShowsTheEarnCoinsTitleAndSharesItsLink() {
        Activity task = Robolectric.buildActivity(Activity.class).setup().get();
        // shareInviteFriends starts an activity from task. Its recorded intent is replayed into a
        // real ScShareActivity.
        ChallengeLauncher.shareInviteFriends(task, "task");
        ScShareActivity share = Robolectric.buildActivity(ScShareActivity.class,
                shadowOf(task).getNextStartedActivity()).setup().get();
        assertEquals(share.getString(R.string.sc_text_earn_coins_invite_friends),
                ((TextView) share.findViewById(R.id.tv_share_gold_title)).getText().toString());

        // Runs work queued on the main looper during setup before the button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // Records a click time now, so the press after the one-second advance is measured against
        // it.
        ClickUtils.isFastClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        share.findViewById(R.id.iv_share_more).performClick();
        // The started activity is a chooser, and the intent being shared sits in its EXTRA_INTENT.
        String text = shadowOf(share).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        // Expects some text, a space, then the invite link ending in word characters. The text
        // itself is the failure message.
        assertTrue(text, text.matches(".+ https://invite\\.link\\.example/\\w+"));
    }

    @Test
    public void profilePictureIsSharedThroughTheAppsFileProvider() throws Exception {
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        // saveJpeg returns the saved file's path. Its grandparent folder is then taken as the
        // external storage root.
        String path = ImageFileHelper.saveJpeg(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Both the helper's folder and the provider's roots are read once per JVM, but Robolectric
        // gives each test its own external storage: line them up for this test.
        ShadowEnvironment.setExternalStorageDirectory(new File(path).getParentFile().getParentFile().toPath());
        // Emptying FileProvider's static cache makes the next lookup rebuild the provider's roots
        // against the storage root just set.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();

        ChallengeLauncher.shareOtherProfile(profile, path);
        ScShareActivity share = Robolectric.buildActivity(ScShareActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // A tap more than a second after the last one counts.
        ClickUtils.isFastClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        share.findViewById(R.id.iv_share_more).performClick();

        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The shared intent's EXTRA_STREAM holds the content URI.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name followed by ".provider".
        assertEquals(share.getPackageName() + ".provider", uri.getAuthority());
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver must give back exactly the saved bytes, so the
            // URI resolves to that very file.
            assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
        }
    }
}
