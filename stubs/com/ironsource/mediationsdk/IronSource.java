// A stand-in for the IronSource SDK's IronSource entry point (the SDK is not served by Maven
// Central). It keeps no session and loads no ads; pause and resume have nothing to forward to.
package com.ironsource.mediationsdk;

import android.app.Activity;

public final class IronSource {
    private IronSource() {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
