package com.google.android.ump;

import android.app.Activity;

/**
 * A stand-in for Google's User Messaging Platform ConsentForm (the UMP SDK is not served here).
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
