/*
 * Adds ResourceUnlockUtil's LifeCycleFragment to a plain activity and collects what it reports
 * through its private resultListener, which is set by reflection. A share click followed by a full
 * stop and restart reports true. A click followed only by pause and resume reports false. Each
 * phase idles the main looper for 600 ms so delayed reporting can run.
 */
package com.cydelor.justshot.shop.extension.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifeCycleFragmentTest {

    @Test
    public void aShareCountsOnlyWhenTheAppWentAwayInBetween() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        ResourceUnlockUtil.LifeCycleFragment fragment = new ResourceUnlockUtil.LifeCycleFragment();
        // commitNow attaches the fragment at once, so the lifecycle calls below reach it.
        host.get().getFragmentManager().beginTransaction().add(fragment, "unlock").commitNow();
        List<Boolean> results = new ArrayList<>();
        // Looked up by name. Renaming the field makes getDeclaredField throw NoSuchFieldException.
        java.lang.reflect.Field listener =
                ResourceUnlockUtil.LifeCycleFragment.class.getDeclaredField("resultListener");
        listener.setAccessible(true);
        listener.set(fragment, (com.cydelor.shop.ShareResultListener) results::add);

        fragment.clickShare = true;
        host.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        fragment.clickShare = true;
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // One result per cycle, in order: the cycle with a stop gives true, the pause-only cycle
        // gives false.
        assertEquals(List.of(true, false), results);
    }
}
