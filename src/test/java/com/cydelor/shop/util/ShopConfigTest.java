/*
 * Checks ShopConfig's reading of a JSON map from language code to text. The default locale's
 * language wins and English is the fallback, a non-JSON string comes back unchanged, and null
 * gives an empty string. formatName is expected to drop the leading space and capitalise. The
 * default locale is saved and restored after each test, since the tests change it.
 */
package com.cydelor.shop.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.After;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShopConfigTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void aLanguageMapGivesTheCurrentLanguageElseEnglish() {
        Locale.setDefault(Locale.FRENCH);
        assertEquals("Chat", ShopConfig.getErpResourceValueName("{\"en\":\"Cat\",\"fr\":\"Chat\"}"));
        assertEquals("Cat", ShopConfig.getErpResourceValueName("{\"en\":\"Cat\",\"zh\":\"猫\"}"));
        assertEquals("plain", ShopConfig.getErpResourceValueName("plain"));
        assertEquals("", ShopConfig.getErpResourceValueName(null));
    }

    @Test
    public void formatNameCapitalisesTheShownName() {
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("Summer pack", ShopConfig.formatName("{\"en\":\" summer pack\"}"));
    }
}
