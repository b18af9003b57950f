// A stand-in for the Digital Turbine (Fyber Marketplace) SDK (not served here): nothing loads, nothing is sent.
package com.fyber.inneractive.sdk.external;

import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;
    public InneractiveAdViewEventsListener getEventsListener() { return eventsListener; }
    public void setEventsListener(InneractiveAdViewEventsListener l) { eventsListener = l; }
    public void bindView(ViewGroup view) {}
}
