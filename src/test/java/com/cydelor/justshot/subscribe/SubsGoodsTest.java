/*
 * Checks the prices SubsGoods shows. The default locale is set to US for the assertions and
 * restored in finally, because it is JVM-wide.
 */
package com.cydelor.justshot.subscribe;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

/** Shown prices: formatted from micros, else the store's own text. */
public class SubsGoodsTest {

    @Test
    public void priceFromMicrosElseStoreText() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            SubsGoods goods = new SubsGoods();
            goods.mPrice = "US$ 11.99";
            goods.mPriceAmountMicros = 11_990_000L;
            goods.mPriceCurrencyCode = "USD";
            goods.mPeriod = 12;
            // 11,990,000 micros is 11.99 USD.
            assertEquals("$11.99", goods.getFixPrice());
            // Over a period of 12 the unit price is 11.99 / 12, about 0.999, shown as $1.00.
            assertEquals("$1.00", goods.getFixUniPrice());

            goods.mPrice = "--";
            // The micros and currency are unchanged, yet the store text "--" is returned as it is.
            assertEquals("--", goods.getFixPrice());

            goods.mPrice = "€ 3";
            // "XYZW" is not a three-letter ISO 4217 code, and the store text is returned instead.
            goods.mPriceCurrencyCode = "XYZW";
            assertEquals("€ 3", goods.getFixPrice());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
