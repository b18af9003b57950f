package com.cydelor.challenge.push.im.emoji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityNavigator;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;


/** A picked photo is previewed before the chat sends it. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewScreensTest {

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
        File photo = new File(chat.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).callOnActivityResult(6, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent previewIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ImagePreviewActivity.class.getName(), previewIntent.getComponent().getClassName());

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.tv_title_bar_right).performClick();
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(photo.getPath(), result.getStringExtra("extra_image_path"));

        RecyclerView messages = chat.findViewById(R.id.rv_message_list);
        int before = messages.getAdapter().getItemCount();
        shadowOf(chat).callOnActivityResult(3, shadowOf(preview).getResultCode(), result);
        assertEquals(before + 1, messages.getAdapter().getItemCount());
    }
}
