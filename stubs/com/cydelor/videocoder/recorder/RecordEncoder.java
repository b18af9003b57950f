// Stands in for the maker's hardware video encoder: no codec here, so frames are counted and not written.
package com.cydelor.videocoder.recorder;

import android.content.Context;

import com.cydelor.stickersdk.helper.OverlayHelper;

public class RecordEncoder {
    private OverlayHelper overlayHelper;

    public RecordEncoder(Context context) {
    }

    public void setOverlayHelper(OverlayHelper helper) {
        overlayHelper = helper;
    }
}
