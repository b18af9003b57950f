/*
 * Exercises the shared helpers in a Robolectric application: server-time sync in NetworkTime, tap
 * debouncing in ClickUtils and pruning of dead activities. It also covers JSON round trips,
 * image-server and resource URL building, and reading a last known location with only coarse
 * permission. The clock test resets the offset at its end, and the location test stops location
 * before asserting.
 */
package com.cydelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LocationModule;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.network.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the shared helpers apply for every other part. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Test
    public void networkTimeFollowsTheServerClockAfterASync() {
        // The server is set one hour ahead, so a result still following the local clock would be
        // off by 3,600,000 ms.
        long serverNow = System.currentTimeMillis() + 3_600_000L;
        NetworkTime.syncTime(serverNow);
        long diff = NetworkTime.currentTimeMillis() - serverNow;
        // The check allows 0 to 5,000 ms for time that passes between the sync and the read.
        assertTrue("was " + diff, diff >= 0 && diff < 5_000);
        assertEquals(NetworkTime.now() / 1000, NetworkTime.getCurrentTime() / 1000, 1);
        // Syncing to local time again undoes the hour offset for later tests.
        NetworkTime.syncTime(System.currentTimeMillis());
    }

    @Test
    public void aSecondTapWithinHalfASecondIsFast() {
        // Moving the clock 5 seconds ahead puts any earlier tap far in the past, so the first
        // check is not fast.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertFalse(ClickUtils.isFastClick());
        assertTrue(ClickUtils.isFastClick());
        // A tap 600 ms after the fast one counts as new, so the fast-tap window closes within 600
        // ms.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertFalse(ClickUtils.isFastClick());
    }

    @Test
    public void removeInvalidDropsNullsAndFinishedActivities() {
        ActivityController<Activity> live = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        gone.get().finish();
        List<Activity> list = new ArrayList<>(Arrays.asList(live.get(), null, gone.get()));
        CollectionUtils.removeInvalid(list);
        // Only the live activity is left: the null and the finished one are removed in place.
        assertEquals(Arrays.asList(live.get()), list);
        assertTrue(CollectionUtils.isEmpty((List<?>) null));
    }

    @Test
    public void jsonRoundTripsAndBadTextGivesNull() {
        Point p = new Point();
        p.x = 3;
        p.name = "a";
        Point back = JsonUtils.fromJson(JsonUtils.toJson(p), Point.class);
        assertEquals(3, back.x);
        assertEquals("a", back.name);
        // Malformed text gives null instead of an exception.
        assertNull(JsonUtils.fromJson("{not json", Point.class));
        assertEquals(Arrays.asList("x", "y"), JsonUtils.parseList("[\"x\",\"y\"]", String.class));
    }

    @Test
    public void imageServerUrlsAskForTheScaledCopy() {
        assertEquals("https://img.example/a.jpg?thumbnail=100x100&format=webp",
                BitmapServerUtil.buildUrl("https://img.example/a.jpg", BitmapServerUtil.Scale.C_100_100,
                        BitmapServerUtil.Type.WEBP));
        // The URL already has a query, so the parameters are joined with & instead of ?.
        assertEquals("https://img.example/a.jpg?v=2&thumbnail=300x300&format=webp",
                BitmapServerUtil.getImageUrl("https://img.example/a.jpg?v=2", BitmapServerUtil.Scale.C_300_300,
                        BitmapServerUtil.Type.WEBP));
        // A local path comes back unchanged, even with a null type.
        assertEquals("/sdcard/a.jpg", BitmapServerUtil.buildUrl("/sdcard/a.jpg", BitmapServerUtil.Scale.C_100_100, null));
    }

    @Test
    public void resourcePathsResolveAgainstTheResourceHost() {
        // The leading slash is dropped when the path is joined to resHost.
        assertEquals(UrlUtils.resHost + "sticker/1.zip", UrlUtils.resolveUrl(null, "/sticker/1.zip"));
        assertEquals("https://cdn.example/x.png", UrlUtils.resolveUrl(null, "https://cdn.example/x.png"));
        // normalize trims the spaces and removes both the query and the fragment.
        assertEquals("https://cdn.example/t/mask_UF01.zip",
                UrlUtils.normalize(" https://cdn.example/t/mask_UF01.zip?sign=1#top "));
    }

    @Test
    public void approximateLocationPermissionAloneGivesTheNetworkFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = LocationModule.getInstance().getLocationManager(app);
        // With GPS off and only the network provider on, the fix can only come from the network's
        // last known location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        LocationUtils.MyLocationModel location = LocationUtils.getLocation(app, null);
        // Stopping comes before the assertions, so it runs even when they fail.
        LocationUtils.stopLocation(app);
        assertNotNull(location);
        assertEquals(48.85, location.getLatitude(), 1e-9);
        assertEquals(2.35, location.getLongitude(), 1e-9);
    }

    /**
     * Plain type with package-private fields and no constructor, used for the JSON round trip.
     */
    static class Point {
        int x;
        String name;
    }
}
