// A stand-in for the Digital Turbine (Fyber Marketplace) SDK (not served here): nothing loads, nothing is sent.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;
    private InneractiveFullscreenVideoContentController contentController;
    public void addContentController(InneractiveFullscreenVideoContentController c) { contentController = c; }
    public InneractiveFullscreenAdEventsListener getEventsListener() { return eventsListener; }
    public void setEventsListener(InneractiveFullscreenAdEventsListener l) { eventsListener = l; }
    public void setRewardedListener(InneractiveFullScreenAdRewardedListener l) { rewardedListener = l; }
    public void show(Activity activity) {}
}
