// A stand-in for the TopOn (AnyThink) ads SDK (not served here): nothing loads, nothing is sent.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import java.util.Map;

/**
 * Every banner load fails with no fill in this stub, while the TopOn SDK requests a real ad.
 */
public class ATBannerView extends FrameLayout {
    private String placementId;
    private Map<String, Object> localExtra;
    private ATBannerListener listener;
    public ATBannerView(Context context) { super(context); }
    public String getPlacementId() { return placementId; }
    public void setPlacementId(String id) { placementId = id; }
    public Map<String, Object> getLocalExtra() { return localExtra; }
    public void setLocalExtra(Map<String, Object> extra) { localExtra = extra; }
    public void setBannerAdListener(ATBannerListener l) { listener = l; }
    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(false, null); }
    /**
     * Always posts onBannerFailed with no fill on the main thread, so onBannerLoaded never fires.
     */
    public void loadAd() { ATSDK.noFill(() -> { if (listener != null) listener.onBannerFailed(AdError.noFill()); }); }
    public void destroy() { listener = null; }
}
