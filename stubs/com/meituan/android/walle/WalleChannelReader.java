// A stand-in for Walle's channel reader (not served by the registry). Walle reads a channel
// written into the APK signing block; an app built here carries none, so there is no channel info.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static ChannelInfo getChannelInfo(Context context) {
        return null;
    }
}
