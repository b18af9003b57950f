/*
 * Builds notifications through PushNotifier from push data maps and fires their content intents,
 * checking that the app then starts HomePageActivity with the pushed userUid. A second case posts
 * two pushes with different notifyId values and fires the notification stored under notifyIds[1],
 * expecting the first user's uid. The last case forces SDK_INT to 32 while NotificationConfig.init
 * registers its receiver. It then checks that the receiver is guarded by the app's own
 * not-exported permission, and that the app holds that permission.
 */
package com.cydelor.challenge.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.cydelor.challenge.HomePageActivity;
import com.cydelor.challenge.push.pushCore.PushNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tapping a chat push reaches the registered click receiver, which opens the home page for it. */
@RunWith(RobolectricTestRunner.class)
public class MessageClickReceiverTest {

    @Test
    public void aTappedChatPushOpensTheHomePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Bea");
        data.put("description", "hi");
        data.put("messageType", "1");
        data.put("userUid", "u2");
        // Constructing the notifier is the only call made on it; the notification is built from
        // the map's title, description, messageType and userUid.
        new PushNotifier(app, data);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the first notification's PendingIntent acts as the user's tap on it.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        // The delivery, and the activity start it leads to, run on the main looper, so the looper
        // is idled before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The start is read from the application's shadow, since the click arrives outside any
        // activity.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u2", opened.getStringExtra("userUid"));
    }

    @Test
    public void anOlderPushOpensItsOwnUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String uid : new String[]{"u2", "u3"}) {
            Map<String, String> data = new HashMap<>();
            data.put("title", uid);
            data.put("description", "hi");
            data.put("messageType", "1");
            data.put("userUid", uid);
            // u2 gets notifyId "1" and u3 gets "2", so the two notifications are posted under
            // different ids.
            data.put("notifyId", uid.equals("u2") ? "1" : "2");
            new PushNotifier(app, data);
        }
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The assert below expects the notification under notifyIds[1] to be the u2 push with
        // notifyId 1, so the older notification keeps its own user after u3 is posted.
        shadowOf(manager).getNotification(PushNotifier.notifyIds[1]).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("u2", shadowOf(app).getNextStartedActivity().getStringExtra("userUid"));
    }

    @Test
    public void belowApi33OnlyThisAppMaySendTheClick() {
        Application app = RuntimeEnvironment.getApplication();
        // SDK_INT is a static final field; ReflectionHelpers overwrites it so that init runs as it
        // would below API 33.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            NotificationConfig.init(app, 0);
        } finally {
            // Set back to 35 in the finally block, whether or not init throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }

        String permission = app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        List<ShadowApplication.Wrapper> receivers = shadowOf(app).getRegisteredReceivers();
        // The receiver that init registered is the last one in the list.
        assertEquals(permission, receivers.get(receivers.size() - 1).broadcastPermission);
        assertEquals(PackageManager.PERMISSION_GRANTED,
                app.getPackageManager().checkPermission(permission, app.getPackageName()));
    }
}
