// A stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, not served by Maven Central):
// no WeChat app is reachable here, so nothing is ever sent to or received from it.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Dispatches a WeChat callback held in the intent; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** Hands the request to the WeChat app; false when it could not be sent. */
    boolean sendReq(BaseReq req);
}
