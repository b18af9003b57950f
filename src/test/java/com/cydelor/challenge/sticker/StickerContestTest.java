/*
 * Follows a sticker-contest link from push to photo. tapPushedLink logs u1 in, opens the assistant
 * chat and feeds MyFirebaseMessagingService a system push whose link names a contest page. It then
 * lays out the message list, taps the link and returns the intent that started. joinAndShoot
 * checks that the join button is on screen, grants the camera and taps join past the click guards.
 * It answers the CameraActivity request with a photo, after which the contest must be finishing.
 * The robot field keeps the chat controller so that leave() can log out and destroy it.
 */
package com.cydelor.challenge.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.chat.robot.RobotChatActivity;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.justshot.camera.ui.CameraActivity;
import com.cydelor.push.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.URLEncoder;
import java.time.Duration;

/**
 * A system push links to a sticker contest; its link in the assistant's chat opens the contest,
 * whose join button opens the camera on the contest's sticker, and the contest closes once the
 * photo comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerContestTest {
    /**
     * Set by tapPushedLink and used by leave(), so every test must call tapPushedLink first.
     */
    private ActivityController<RobotChatActivity> robot;

    @After
    public void leave() {
        UserManager.getInstance().logout(robot.get());
        // Runs the chat through pause, stop and destroy so it does not outlive the test.
        robot.pause().stop().destroy();
    }

    /** In the assistant's chat (the screen a tapped system push opens) a push linking to page comes in; its link is tapped. */
    private Intent tapPushedLink(String page) throws Exception {
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserBaseInfo me = new UserBaseInfo();
        me.uid = "u1";
        me.token = "t";
        UserManager.getInstance().onUserSwitched(me);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChallengeLauncher.openChatRobot(host);
        // Held as a controller rather than only the activity, so leave() can drive its lifecycle.
        robot = Robolectric.buildActivity(RobotChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        Bundle fcm = new Bundle();
        // Push fields as the messaging service reads them: sender systemUser, addressed to u1 (the
        // user logged in above), with an id built from the page so each test's message is
        // distinct.
        fcm.putString("msgType", "1002");
        fcm.putString("msgId", "m-" + page);
        fcm.putString("fromId", "systemUser");
        fcm.putString("toUid", "u1");
        // The body is URL-encoded JSON: a description plus a toPage list whose one entry maps the
        // label Join to the page, and that label is the link text checked below.
        fcm.putString("msg", URLEncoder.encode("{\"desc\":\"Party\",\"toPage\":[{\"Join\":\"" + page + "\"}]}", "utf-8"));
        // Hands the push straight to the service's onMessageReceived, as the platform would when a
        // message arrives.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(fcm));
        // Runs the work the push posted to the main thread, so the chat shows the new message.
        ShadowLooper.idleMainLooper();

        RecyclerView list = robot.get().findViewById(R.id.rv_message_list);
        // Lays the message list out at full-screen size so its rows exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The last child is the newest message, the one just pushed.
        TextView link = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_detail);
        assertEquals("Join", link.getText().toString());
        link.performClick();
        // The contest screen's intent is captured from the chat rather than run.
        return shadowOf(robot.get()).getNextStartedActivity();
    }

    /** Join is tapped with the camera allowed; the camera opens on the sticker, and the contest closes once a photo comes back. */
    private static void joinAndShoot(Activity contest, int stickerId) {
        // The button's bottom must lie within the decor view's height, which needs a laid-out,
        // visible window; both callers build the contest with visible() for this reason.
        View join = contest.findViewById(R.id.tv_continue);
        int[] at = new int[2];
        join.getLocationInWindow(at);
        assertTrue("the join button shows on the screen",
                join.getHeight() > 0 && at[1] + join.getHeight() <= contest.getWindow().getDecorView().getHeight());
        // The camera permission is granted before the tap, so the test can expect the camera to
        // start directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A tap more than a second after the last one counts (Bollywood's guard is the double-tap one).
        ClickUtils.isFastClick();
        // Both guards are called so that each has a recent tap time, whichever one the contest
        // checks.
        ClickUtils.isFastDoubleClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        contest.findViewById(R.id.tv_continue).performClick();
        // The camera is started for a result, so its intent comes from the for-result queue, which
        // also supplies the request to answer.
        Intent started = shadowOf(contest).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // The sticker id goes out as an int extra, and 0 is the default returned when the extra is
        // missing.
        assertEquals(stickerId, started.getIntExtra("sticker_id", 0));
        // What the camera hands back (CameraActivityTest).
        Intent photo = new Intent().setData(Uri.parse("file:///tmp/contest.jpg")).putExtra("sticker_id", String.valueOf(stickerId));
        // The photo comes back with a file Uri and the sticker id as a String extra; answering the
        // captured request delivers it to the contest's result handling.
        shadowOf(contest).receiveResult(started, Activity.RESULT_OK, photo);
        assertTrue(contest.isFinishing());
    }

    @Test
    public void theBollywoodContestShootsWithItsSticker() throws Exception {
        // The page stickers_party_india is expected to open StickerBollywoodActivity.
        Intent opened = tapPushedLink("stickers_party_india");
        assertEquals(StickerBollywoodActivity.class.getName(), opened.getComponent().getClassName());
        // visible() attaches the window so the on-screen check in joinAndShoot has real sizes;
        // 1826 is the sticker id the camera intent must carry.
        joinAndShoot(Robolectric.buildActivity(StickerBollywoodActivity.class, opened).setup().visible().get(), 1826);
    }

    @Test
    public void theCrownContestShootsWithTheChosenCrown() throws Exception {
        Intent opened = tapPushedLink("stickers_party_normal");
        assertEquals(StickerCrownActivity.class.getName(), opened.getComponent().getClassName());
        StickerCrownActivity crown = Robolectric.buildActivity(StickerCrownActivity.class, opened).setup().visible().get();
        // Once visible, the effect pager must have been laid out with a non-zero height.
        assertTrue(crown.findViewById(R.id.vp_effect).getHeight() > 0);
        RecyclerView thumbs = crown.findViewById(R.id.lv_sticker);
        // Lays the thumbnail list out so its children exist, then taps the one at index 2; the
        // camera is expected to receive sticker 1041 after that.
        thumbs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        thumbs.layout(0, 0, 1080, 400);
        thumbs.getChildAt(2).performClick();
        joinAndShoot(crown, 1041);
    }
}
