// A stand-in for the Mintegral SDK (not served here): no bids, nothing loads, nothing is sent.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private BannerAdListener listener;
    private MBridgeIds ids;
    public MBBannerView(Context context) { super(context); }
    public void init(BannerSize size, String placementId, String unitId) { ids = new MBridgeIds(placementId, unitId); }
    public void setAllowShowCloseBtn(boolean allow) {}
    public void setBannerAdListener(BannerAdListener l) { listener = l; }
    public void setRefreshTime(int seconds) {}
    public void loadFromBid(String token) { NoFill.post(() -> { if (listener != null) listener.onLoadFailed(ids, NoFill.MESSAGE); }); }
    public void release() { listener = null; }
}
