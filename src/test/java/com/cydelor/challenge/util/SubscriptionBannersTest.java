/*
 * Checks that SubscriptionBanners.ActivityUrls.getSwipePartyUrl returns the fixed swipe-party page
 * when the default locale is not US English.
 */
package com.cydelor.challenge.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionBannersTest {

    @Test
    public void outsideUsEnglishTheSwipePartyLinkOpensTheSwipeParty() {
        Locale before = Locale.getDefault();
        // The default locale is global to the JVM, so the finally block restores the old one even
        // when the assertion fails.
        Locale.setDefault(Locale.UK);
        try {
            assertEquals("http://social.vendor.example/activity/swipeParty/index.html",
                    SubscriptionBanners.ActivityUrls.getSwipePartyUrl());
        } finally {
            Locale.setDefault(before);
        }
    }
}
