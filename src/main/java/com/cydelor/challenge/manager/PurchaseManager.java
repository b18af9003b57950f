package com.cydelor.challenge.manager;

import android.content.Context;

import com.cydelor.challenge.config.GooglePayManager;

/** In-app purchases under the name ChallengeSdk uses; the work is GooglePayManager's. */
public final class PurchaseManager {
    private static final PurchaseManager INSTANCE = new PurchaseManager();

    private PurchaseManager() {
    }

    public static PurchaseManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        GooglePayManager.getInstance().initBillingClient(context);
    }
}
