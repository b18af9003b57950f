/*
 * Loads HTML containing "%", "#", an en dash and an accented letter into WebAdView. It reads the
 * last loadData call recorded by Robolectric's ShadowWebView and checks that the data went out
 * base64-encoded and decodes back, as UTF-8, to exactly the input.
 */
package com.cydelor.ad.nativead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebAdViewTest {

    @Test
    public void loadHtmlSendsHashPercentAndAccentsAsWritten() {
        WebAdView view = new WebAdView(RuntimeEnvironment.getApplication());
        // "%" and "#" have special meaning inside a URL, and the dash and "é" are not ASCII.
        // Together they cover the characters that would show whether the text got through
        // unchanged.
        String html = "<p>50% off #1 – café</p>";
        view.loadHtml(html);
        ShadowWebView.LoadData data = shadowOf(view).getLastLoadData();
        assertEquals("base64", data.encoding);
        // The decoded bytes are read as UTF-8, so this assertion also shows the text was encoded
        // with UTF-8 before base64.
        assertEquals(html, new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8));
    }
}
