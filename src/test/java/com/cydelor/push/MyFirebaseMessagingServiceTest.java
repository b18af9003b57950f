/*
 * Feeds MyFirebaseMessagingService a RemoteMessage built from a Bundle of notification fields. It
 * then counts posted notifications through Robolectric's NotificationManager shadow, expecting
 * exactly one each time. The three cases differ in the viewType extra and the text: a plain push,
 * a body holding a percent sign, and a big-style push whose icon loads before it is shown. Each
 * test runs queued main-looper work before counting, since the service may post from there.
 */
package com.cydelor.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void notificationMessageIsShown() {
        // Title and body are given as notification payload fields. The first test expects them
        // back as the shown notification's title and text extras.
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.notification.title", "New stickers");
        fcm.putString("gcm.notification.body", "Try them on");
        fcm.putString("viewType", "1");

        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(fcm));
        // Runs work the service queued on the main looper, so the notification exists before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One message gives one notification.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New stickers", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try them on", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aPushWhoseTextHoldsAPercentSignIsStillShown() {
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.notification.title", "Sale");
        // The literal "%" in the body checks that such text still leads to a shown notification.
        fcm.putString("gcm.notification.body", "50% off all stickers");
        fcm.putString("viewType", "4");

        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(fcm));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void aBigStylePushIsShownOnceAfterItsIconLoads() throws InterruptedException {
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.notification.title", "Sale");
        fcm.putString("gcm.notification.body", "New stickers");
        fcm.putString("viewType", "2");

        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(fcm));
        // Forty rounds of idling and 50 ms sleeps, about two seconds in all, let a background load
        // finish and hand its result back to the main thread.
        for (int i = 0; i < 40; i++) { // the icon loads off the main thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A count of one means the push was not posted both before and after its icon arrived.
        assertEquals(1, shadowOf(manager).size());
    }
}
