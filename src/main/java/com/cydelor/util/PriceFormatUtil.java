package com.cydelor.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats store prices given in micros (millionths of the currency unit) with their ISO currency
 * code, e.g. 1990000 "USD" → "$1.99". An unknown currency code or a non-positive amount gives "",
 * so callers fall back to the store's own price text.
 */
public final class PriceFormatUtil {

    private PriceFormatUtil() {
    }

    public static String formatPrice(long priceAmountMicros, String currencyCode) {
        return format(BigDecimal.valueOf(priceAmountMicros).movePointLeft(6), currencyCode);
    }

    /** The price of one period unit: the whole price divided by the number of periods. */
    public static String formatUnitPrice(long priceAmountMicros, int period, String currencyCode) {
        if (period <= 0) {
            return "";
        }
        BigDecimal unit = BigDecimal.valueOf(priceAmountMicros).movePointLeft(6)
                .divide(BigDecimal.valueOf(period), 2, RoundingMode.HALF_UP);
        return format(unit, currencyCode);
    }

    private static String format(BigDecimal amount, String currencyCode) {
        if (amount.signum() <= 0 || currencyCode == null || currencyCode.isEmpty()) {
            return "";
        }
        Currency currency;
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (IllegalArgumentException e) {
            return "";
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(currency);
        format.setMinimumFractionDigits(Math.max(currency.getDefaultFractionDigits(), 0));
        format.setMaximumFractionDigits(Math.max(currency.getDefaultFractionDigits(), 0));
        return format.format(amount);
    }
}
