/*
 * Checks that the web page screen, started with its bundle info in the "Activity_Info" extra, puts
 * the given title in its title bar and loads the given URL into its web view.
 */
package com.cydelor.challenge.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydelor.challenge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsThePageAndTitleItWasOpenedWith() {
        WebViewActivity.ActivityBundleInfo info = new WebViewActivity.ActivityBundleInfo();
        info.url = "https://example.com/help";
        info.title = "Help";
        // The info object travels as a Serializable extra under the key the screen reads it back
        // from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("Activity_Info", info);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("Help", ((TextView) screen.findViewById(R.id.tv_title_bar_center)).getText().toString());
        WebView web = screen.findViewById(R.id.setting_web);
        // Robolectric's web view shadow records the URL passed to loadUrl without fetching
        // anything.
        assertEquals("https://example.com/help", shadowOf(web).getLastLoadedUrl());
    }
}
