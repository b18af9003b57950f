/*
 * Handles a parameter map by copying its "cookie" entry into the WebView cookie store for one
 * fixed ad host, through the CookieManager obtained for the stored Context.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.Map;

public final class zzadv implements zzado {
    private final Context zzoc;

    public zzadv(Context context2) {
        this.zzoc = context2;
    }

    @Override
    public final void zzj(Map<String, String> map) {
        String str = map.get("cookie");
        // A missing or empty cookie value is ignored, and no CookieManager is fetched.
        if (!TextUtils.isEmpty(str)) {
            CookieManager manager = com.google.android.gms.ads.internal.zzn.zzkw().zzaq(this.zzoc);
            // When no CookieManager is available for this context, the cookie is dropped silently.
            if (manager != null) {
                manager.setCookie("googleads.g.doubleclick.net", str);
            }
        }
    }
}
