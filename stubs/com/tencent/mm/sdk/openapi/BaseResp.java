// A stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, not served by Maven Central):
// no WeChat app is reachable here, so nothing is ever sent to or received from it.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }
}
