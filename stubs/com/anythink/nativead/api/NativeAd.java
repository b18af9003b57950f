// A stand-in for the TopOn (AnyThink) ads SDK (not served here): nothing loads, nothing is sent.
package com.anythink.nativead.api;

import android.view.View;
import com.anythink.core.api.ATAdInfo;

public abstract class NativeAd {
    public abstract ATAdInfo getAdInfo();
    /** Binds the ad's content to the view that shows it. */
    public abstract void prepare(View view);
    public abstract void destory();
}
