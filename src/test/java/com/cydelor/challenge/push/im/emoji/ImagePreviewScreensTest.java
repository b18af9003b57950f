/*
 * Logs a user in, then exercises two image screens. The chat case writes a small JPEG to the cache
 * and feeds it to ChatActivity as an activity result with code 6. It follows the started
 * ImagePreviewActivity until its image is a bitmap and confirms, then passes the preview's result
 * back with code 3, expecting one more message in the list. The network case serves a tiny PNG
 * from a MockWebServer to NetworkImagePreviewActivity and waits for it to load without the failure
 * text. It then grants storage write permission and taps save, expecting the saved toast.
 */
package com.cydelor.challenge.push.im.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.ServerReplies;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;


/** A picked photo is previewed before the chat sends it; a chat's network image opens full screen and saves. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewScreensTest {

    /**
     * Logs in through init and onUserSwitched, then returns a started bare activity to launch
     * screens from.
     */
    private static Activity login() {
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.token = "t";
        UserManager.getInstance().onUserSwitched(me);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aPickedPhotoIsPreviewedThenSent() throws Exception {
        Activity host = login();
        ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
        info.uid = "u2";
        info.userName = "Bea";
        ActivityNavigator.startActivity(host, ChatActivity.class, info);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The photo is an actual file in the chat's cache dir, so the preview has real image bytes
        // to decode.
        File photo = new File(chat.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap picked = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            picked.eraseColor(Color.rgb(80, 160, 230));
            // A 40 by 40 bitmap filled with one color, written as JPEG at quality 90.
            picked.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Result code 6 with the file's URI makes the chat start the preview for a result, as the
        // next two lines show.
        shadowOf(chat).callOnActivityResult(6, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent previewIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ImagePreviewActivity.class.getName(), previewIntent.getComponent().getClassName());

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        ImageView image = preview.findViewById(R.id.iv_image_preview_placeholder);
        // Waits until the placeholder holds a BitmapDrawable, meaning the file was decoded and
        // shown.
        ServerReplies.runUntil(Duration.ZERO, () -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        preview.findViewById(R.id.tv_title_bar_right).performClick();
        Intent result = shadowOf(preview).getResultIntent();
        // The preview returns the same file path under extra_image_path.
        assertEquals(photo.getPath(), result.getStringExtra("extra_image_path"));

        RecyclerView messages = chat.findViewById(R.id.rv_message_list);
        int before = messages.getAdapter().getItemCount();
        // Passing the preview's result code and intent back under request code 3 adds the picture
        // to the message list, one item more than before.
        shadowOf(chat).callOnActivityResult(3, shadowOf(preview).getResultCode(), result);
        assertEquals(before + 1, messages.getAdapter().getItemCount());
    }

    @Test
    public void aNetworkImageShowsFullScreenAndSavesToTheGallery() throws Exception {
        Activity host = login();
        Buffer png = new Buffer();
        // An 8 by 8 PNG in an okio Buffer. Each response gets a clone because reading a Buffer
        // consumes its bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path gets the same PNG with an image content type.
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(png.clone());
            }
        });
        try {
            NetworkImagePreviewActivity.ActivityBundleInfo info = new NetworkImagePreviewActivity.ActivityBundleInfo();
            info.imageUrl = server.url("/photo.png").toString();
            ActivityNavigator.startActivity(host, NetworkImagePreviewActivity.class, info);
            NetworkImagePreviewActivity preview = Robolectric.buildActivity(NetworkImagePreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            ImageView image = preview.findViewById(R.id.iv_image_preview_placeholder);
            // Waits until the downloaded PNG is shown as a BitmapDrawable.
            ServerReplies.runUntil(Duration.ZERO, () -> image.getDrawable() instanceof BitmapDrawable);
            // The failure text stays hidden once the image has loaded.
            assertEquals(View.GONE, preview.findViewById(R.id.tv_image_big_fail).getVisibility());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            preview.findViewById(R.id.iv_chat_img_preview_save).performClick();
            // Waits until any toast has appeared, then checks that it is the saved message.
            ServerReplies.runUntil(Duration.ZERO, () -> ShadowToast.getLatestToast() != null);
            assertEquals(preview.getString(R.string.sc_text_chat_message_successfully_saved), ShadowToast.getTextOfLatestToast());
        } finally {
            // The server is stopped in the finally block even when loading or saving fails an
            // assertion.
            server.shutdown();
        }
    }
}
