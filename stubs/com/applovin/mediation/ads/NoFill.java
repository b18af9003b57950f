package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Part of the AppLovin MAX stand-in: the SDK is not served here, so every load answers no fill,
 * on the main thread as the SDK does.
 */
final class NoFill implements MaxError {

    static final NoFill INSTANCE = new NoFill();

    @Override
    public int getCode() {
        return NO_FILL;
    }

    @Override
    public String getMessage() {
        return "No fill";
    }

    static void report(MaxAdListener listener, String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, INSTANCE);
            }
        });
    }
}
