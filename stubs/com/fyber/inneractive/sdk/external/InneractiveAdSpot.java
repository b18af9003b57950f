// A stand-in for the Digital Turbine (Fyber Marketplace) SDK (not served here): nothing loads, nothing is sent.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

/** A spot whose every request ends in no fill, on the main thread. */
public class InneractiveAdSpot {
    private InneractiveUnitController controller;
    private RequestListener requestListener;
    public void addUnitController(InneractiveUnitController c) { controller = c; }
    public InneractiveUnitController getSelectedUnitController() { return controller; }
    public RequestListener getRequestListener() { return requestListener; }
    public void setRequestListener(RequestListener l) { requestListener = l; }
    public void requestAd(InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requestListener != null) requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
        });
    }
    public boolean isReady() { return false; }
    public void destroy() { requestListener = null; }

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);
        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode code);
    }
}
