package com.cydelor.common.network;

import android.content.Context;

/** Sets up the network layer with the application context; the work is AppContextHolder's. */
public final class NetworkManager {
    private NetworkManager() {
    }

    public static void init(Context context) {
        AppContextHolder.init(context);
    }
}
