package com.cydelor.challenge.playland;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sweetsnap.lite.snapchat.R;

/** The playland screen hosts the playland page with its game list, and draws. */
@RunWith(RobolectricTestRunner.class)
public class PlaylandActivityTest {

    @Test
    public void showsPlaylandPage() {
        PlaylandActivity activity = Robolectric.buildActivity(PlaylandActivity.class).setup().get();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_view);
        assertTrue(page instanceof PlaylandFragment);
        assertNotNull(page.requireView().findViewById(R.id.rcv_game_list));
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }
}
