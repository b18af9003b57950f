package com.cydelor.ads;

import com.cydelor.ad.bannerad.BannerSize;

/**
 * What a banner ad view is told: its slot id, its size and its listener.
 */
public interface AdViewCallback {
    void setAdId(int id);

    void setAdSize(BannerSize size);

    void setAdListener(AdEventListener2 listener);
}
