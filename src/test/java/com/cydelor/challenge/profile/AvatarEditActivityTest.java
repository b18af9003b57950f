/*
 * Logs a user in, stores a two-entry avatar list in ChallengeConfig, and starts AvatarEditActivity
 * through its companion starter with the first entry as the current avatar and request code 4121.
 * The started intent is replayed into a real activity. The list is then measured and laid out so
 * its rows exist, the second row is picked, and the title bar's right button confirms. The
 * activity must then be finishing with RESULT_OK and the second URL under the imagePath extra.
 */
package com.cydelor.challenge.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The avatar editor, opened as the profile editor opens it, returns the avatar picked from the list. */
@RunWith(RobolectricTestRunner.class)
public class AvatarEditActivityTest {

    @Test
    public void thePickedAvatarIsReturned() {
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.token = "t";
        UserManager.getInstance().onUserSwitched(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is stored as a JSON array string; its order gives the row positions, so row 1
        // is the b.jpg entry.
        ChallengeConfig.setChatAvatarListData(host, "[\"https://img.example/a.jpg\",\"https://img.example/b.jpg\"]");
        AvatarEditActivity.Companion.start(host, "https://img.example/a.jpg", 4121);
        AvatarEditActivity edit = Robolectric.buildActivity(AvatarEditActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();

        RecyclerView list = edit.findViewById(R.id.rcv_avatar);
        // RecyclerView creates its child rows during layout, so it is measured and laid out by
        // hand before getChildAt is used; 1080 by 1920 gives both rows room.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // getChildAt(1) is the second row, the b.jpg avatar, because both rows fit and none is
        // scrolled off.
        list.getChildAt(1).performClick();
        // The pick alone returns nothing; only this confirm finishes the screen with a result.
        edit.findViewById(R.id.tv_title_bar_right).performClick();

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("https://img.example/b.jpg", shadowOf(edit).getResultIntent().getStringExtra("imagePath"));
    }
}
