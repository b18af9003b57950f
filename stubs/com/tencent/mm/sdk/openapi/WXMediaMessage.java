// A stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, not served by Maven Central):
// no WeChat app is reachable here, so nothing is ever sent to or received from it.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public byte[] thumbData;

    public interface IMediaObject {
    }

    /** Keeps the thumbnail as JPEG bytes. */
    public final void setThumbImage(Bitmap thumb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
