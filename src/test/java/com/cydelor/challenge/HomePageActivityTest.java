/*
 * Drives HomePageActivity under Robolectric from several entry points: a tapped push message, a
 * signed-in launch, and the openPage helper, which signs a user in and picks a page through
 * ActivityBundleInfo. Each test then checks the activity started next, the fragment in
 * fl_fragment_view, the latest dialog or popup, or the activity's result. Tests that reach the
 * network point ApiFactory at a MockWebServer answered through ServerReplies, and reset the base
 * URL and stop the server in finally. UserManager is a shared singleton, so each test logs out
 * before its last assertions, and a failed check leaves no user behind for the next test.
 */
package com.cydelor.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.card.MatchHalfFragment;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.login.LoginSwipeDialog;
import com.cydelor.challenge.match.MatchHalfView;
import com.cydelor.challenge.match.MoreLikesCoinToast;
import com.cydelor.challenge.network.MessagingManager;
import com.cydelor.challenge.widget.popup.CoinMenuPopup;
import com.cydelor.challenge.widget.dialog.FullscreenDialog;
import com.cydelor.challenge.widget.dialog.LoadingDialog;
import com.cydelor.challenge.playland.PlaylandActivity;
import com.cydelor.challenge.util.GoldManager;
import com.cydelor.challenge.vote.MenuActivity;
import com.cydelor.challenge.vote.MenuFragment;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.push.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Test
    public void aTappedPushOpensHomePageWhichSignsInFirst() throws Exception {
        // The bundle stands in for an FCM message with a notification title plus data fields
        // naming HomePageActivity as the activity to open.
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.notification.title", "Someone likes you");
        fcm.putString("viewType", "1");
        fcm.putString("actionType", "2");
        fcm.putString("appActivity", HomePageActivity.class.getName());
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(fcm));
        // Runs the work the service posted, so the notification is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // Sending the content intent plays the part of the user tapping the notification.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), opened.getComponent().getClassName());
        MockWebServer server = new MockWebServer();
        // Only the login path is answered; it returns visitor v1, who is a new user.
        server.setDispatcher(ServerReplies.answering("/v1/user/login",
                "{\"code\":200,\"data\":{\"uid\":\"v1\",\"token\":\"t1\",\"type\":3,\"isNewUser\":true}}"));
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        // Binding port 0 yields a free port, and closing the socket at the end of the try leaves
        // nothing listening there.
        try (ServerSocket closed = new ServerSocket(0)) {
            MessagingManager.setBrokerUrl("tcp://localhost:" + closed.getLocalPort()); // a broker that refuses
        }
        try {
            // Only create() runs; with no user signed in, the visitor sign-in is still under way
            // behind the dialog.
            HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, opened).create().get();
            // With no user, the visitor sign-in runs behind a loading dialog before any page opens.
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            // Polls in 100 ms steps until home starts its next activity, which follows a finished
            // sign-in.
            ServerReplies.runUntil(Duration.ofMillis(100), () -> shadowOf(home).peekNextStartedActivity() != null);
            assertEquals("v1", UserManager.getInstance().getCurrentUser().uid);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(PlaylandActivity.class.getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            UserManager.getInstance().logout(home);
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    @Test
    public void aSignedInUserGetsThePlayland() {
        LoginResultModel user = new LoginResultModel();
        user.uid = "u1";
        user.token = "t1";
        UserManager.getInstance().onLogin(user);
        // setup() runs the whole start-up, and a signed-in user is sent straight on to the
        // playland.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        UserManager.getInstance().logout(home);
        assertEquals(PlaylandActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Signs in u1 with token t1 and opens home with an ActivityBundleInfo under Activity_Info
     * whose openPage selects the page: 3 menu, 4 swipe, 5 send-to, 6 shared picture in these
     * tests. Idling the main looper runs the posted work that shows the page.
     */
    private static HomePageActivity openPage(int openPage) {
        LoginResultModel user = new LoginResultModel();
        user.uid = "u1";
        user.token = "t1";
        UserManager.getInstance().onLogin(user);
        HomePageActivity.ActivityBundleInfo info = new HomePageActivity.ActivityBundleInfo();
        info.openPage = openPage;
        Bundle extras = new Bundle();
        extras.putSerializable("Activity_Info", info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtras(extras);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void theMenuPageOpensOnItsOwnScreen() {
        HomePageActivity home = openPage(3);
        Intent next = shadowOf(home).getNextStartedActivity();
        UserManager.getInstance().logout(home);
        // Page 3 starts MenuActivity instead of showing a fragment in home, so the started intent
        // is built into that activity to find the menu fragment.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view) instanceof MenuFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSwipePageAsksASignedOutUserToSignInFromTheCoinEntrance() throws Exception {
        HomePageActivity home = openPage(4);
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);
        assertTrue(page instanceof MatchHalfFragment);
        assertTrue(((MatchHalfFragment) page).isUserVisible());

        // Signing out after the page is showing makes the coin entrance tap see a signed-out user.
        UserManager.getInstance().logout(home);
        page.requireView().findViewById(R.id.ll_gold_entrance_in_main_title).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginSwipeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        ScreenPicture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "login-swipe-dialog");
    }

    @Test
    public void backFromASharedPictureOffersDiscoveryWhichReturnsOk() {
        HomePageActivity home = openPage(6);
        // Back on the shared-picture page asks first; confirming that dialog finishes home with
        // RESULT_OK.
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullscreenDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm).performClick();
        UserManager.getInstance().logout(home);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertTrue(home.isFinishing());
    }

    @Test
    public void sendToWithNoFriendsPointsAtThePlayland() {
        HomePageActivity home = openPage(5);
        View page = home.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view).requireView();
        // With no friends to send to, the empty-state background shows, and its button starts the
        // playland without finishing home.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_background_no_data).getVisibility());
        page.findViewById(R.id.tv_go_to_swipe).performClick();
        UserManager.getInstance().logout(home);
        assertEquals(PlaylandActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aLikeRewardShowsTheCoinToastUnderTheCoinEntrance() {
        HomePageActivity home = openPage(4);
        MatchHalfFragment page = (MatchHalfFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);
        // The event with arguments 3 and 5 is expected to show a MoreLikesCoinToast whose tips
        // text contains 5.
        page.onEvent(3, 5);
        PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        UserManager.getInstance().logout(home);
        assertTrue(toast instanceof MoreLikesCoinToast && toast.isShowing());
        assertTrue(((TextView) toast.getContentView().findViewById(R.id.tv_toast_tips)).getText().toString().contains("5"));
    }

    @Test
    public void cardsComeFromTheServerAndALikeGoesBackWithItsCoinToast() throws Exception {
        MockWebServer server = new MockWebServer();
        // Recommend returns two users, Ann then Bea, and any like path answers with remain 80 and
        // no match.
        server.setDispatcher(ServerReplies.answering(
                "/recommend", "{\"code\":200,\"data\":[{\"uid\":\"a\",\"userName\":\"Ann\"},{\"uid\":\"b\",\"userName\":\"Bea\"}]}",
                "/like/", "{\"code\":200,\"data\":{\"remain\":80,\"isMatched\":false}}"));
        server.start();
        ApiFactory.setBaseUrl(server.url("/").toString());
        try {
            HomePageActivity home = openPage(4);
            View page = home.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view).requireView();
            MatchHalfView cards = page.findViewById(R.id.mv_match_view);
            // Waits until the card view holds the first recommended user; a non-zero item height
            // then shows the cards were laid out.
            ServerReplies.runUntil(Duration.ofMillis(100), () -> cards.getUserAt(0) != null);
            assertEquals("Ann", cards.getUserAt(0).userName);
            assertTrue(cards.findViewById(R.id.miv_match_item_0).getHeight() > 0);

            page.findViewById(R.id.sc_iv_swipe_like).performClick();
            ServerReplies.runUntil(Duration.ofMillis(100),
                    () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof MoreLikesCoinToast);
            // takeRequest hands back requests in arrival order and blocks while none is left, so
            // earlier calls such as recommend are skipped until the like.
            RecordedRequest like = server.takeRequest();
            while (!like.getPath().contains("/like/")) like = server.takeRequest();
            // The like path carries the signed-in uid u1 and the first card's uid a.
            assertTrue(like.getPath().startsWith("/v1/sns/u1/like/a"));
            TextView tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_toast_tips);
            assertTrue(tips.getText().toString().contains("80"));

            // Out of super likes, the second tap (the first shows the guidance) offers the coin menu.
            page.findViewById(R.id.sc_fl_swipe_super_like).performClick();
            // Two seconds of looper time pass between the taps, so delayed work from the first tap
            // runs before the second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            page.findViewById(R.id.sc_fl_swipe_super_like).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            UserManager.getInstance().logout(home);
            assertTrue(menu instanceof CoinMenuPopup && menu.isShowing());
        } finally {
            ApiFactory.setBaseUrl("");
            server.shutdown();
        }
    }

    @Test
    public void theSwipePageDropsItsCoinListenerWithItsView() throws Exception {
        // The static listeners list is read by reflection before and after, and get(null) works
        // because the field is static.
        Field listeners = GoldManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        int before = ((List<?>) listeners.get(null)).size();
        HomePageActivity home = openPage(4);
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);
        // commitNow removes the fragment at once, so its view is destroyed before the count is
        // compared.
        home.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        UserManager.getInstance().logout(home);
        // An unchanged count means the listener the page added was removed along with its view.
        assertEquals(before, ((List<?>) listeners.get(null)).size());
    }
}
