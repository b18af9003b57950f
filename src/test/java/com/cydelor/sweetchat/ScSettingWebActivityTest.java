/*
 * Clicks the terms-of-service entry in SettingActivity and starts ScSettingWebActivity with the
 * intent that click produced. It then checks that the title bar shows the intent's text extra and
 * that the web view loads the service page.
 */
package com.cydelor.sweetchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScSettingWebActivityTest {

    @Test
    public void termsOfUseFromSettingShowTheirTitleAndPage() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Under Robolectric, SystemClock.sleep moves the simulated clock forward an hour instead
        // of waiting. So the click below comes long after the activity started.
        SystemClock.sleep(3_600_000);
        setting.findViewById(R.id.tv_terms_of_service).performClick();
        Intent opened = shadowOf(setting).getNextStartedActivity();

        ScSettingWebActivity web = Robolectric.buildActivity(ScSettingWebActivity.class, opened).setup().get();
        // The title is whatever text extra SettingActivity put in the intent.
        assertEquals(opened.getStringExtra("text"),
                ((TextView) web.findViewById(R.id.tv_title_bar_center)).getText().toString());
        assertEquals("http://res.vendor.example/aboutus/src/Service.html",
                shadowOf((WebView) web.findViewById(R.id.setting_web)).getLastLoadedUrl());
    }
}
