/*
 * The screen is opened either by launch or start with a source extra, or by startForResult with a
 * request code that is stored and later carried in the SubscribeEvent. onCreate fills the banner
 * and wires the close button and the two plan buttons (vip_1_month, vip_1_year) to
 * SubscribeClient. It also registers this activity as a billing callback, which onDestroy removes.
 * Only onPurchaseSuccess acts; the other callbacks are empty, so a failed purchase leaves the
 * screen open.
 */
package com.cydelor.justshot.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.library.lanrovo.billinglib.Billing;
import com.android.library.lanrovo.billinglib.PurchaseInfo;
import com.cydelor.AppConfig;
import com.cydelor.util.BannerFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import sweetsnap.lite.snapchat.R;

/**
 * The VIP subscription screen. A purchase goes through {@link SubscribeClient}; when it succeeds
 * the user becomes VIP, a {@link SubscribeEvent} ("subscribe_vip_true", with the request code the
 * opener asked with) is posted on the event bus and the screen closes with RESULT_OK.
 */
public class SubscribeActivity extends FragmentActivity implements Billing.BillingCallback {

    public static final String KEY_FIRST_LAUNCH = "key_first_launch";
    public static final String KEY_FROM_ACTIVITY = "key_from_activity";
    public static final String KEY_SOURCE = "key_source";
    public static final String KEY_REQUEST_CODE = "key_request_code";
    public static final String EVENT_VIP = "subscribe_vip_true";

    private int requestCode;

    public static void launch(Context context, int source) {
        Intent intent = new Intent(context, SubscribeActivity.class);
        intent.putExtra(KEY_SOURCE, source);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, int source) {
        launch(context, source);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SubscribeActivity.class);
        // The code goes into the extra, so onCreate can read it back, and into
        // startActivityForResult, so the opener's result carries it too.
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        // This is 0 when the screen was opened by launch or start, which set no request code.
        requestCode = getIntent().getIntExtra(KEY_REQUEST_CODE, 0);
        SubscriptionBanner banner = findViewById(R.id.subscribe_banner);
        banner.setDatas(BannerFactory.createBannerList());
        findViewById(R.id.subscribe_close).setOnClickListener(v -> finish());
        findViewById(R.id.subscribe_month).setOnClickListener(
                v -> SubscribeClient.getInstance().launchPurchase2(this, "vip_1_month"));
        findViewById(R.id.subscribe_year).setOnClickListener(
                v -> SubscribeClient.getInstance().launchPurchase2(this, "vip_1_year"));
        // Paired with removeBillingCallback2 in onDestroy, so registration lasts as long as the
        // activity.
        SubscribeClient.getInstance().addBillingCallback2(this);
    }

    @Override
    protected void onDestroy() {
        SubscribeClient.getInstance().removeBillingCallback2(this);
        super.onDestroy();
    }

    @Override
    public void onConnectedResponse(boolean isOk) {
    }

    @Override
    public void onProductDetailsResponse(List<ProductDetails> list) {
    }

    @Override
    public void onPurchaseFailed(BillingResult billingResult) {
    }

    @Override
    public void onPurchaseSuccess(PurchaseInfo info) {
        // VIP is set before the event is posted, so a subscriber that reads AppConfig already sees
        // it; setResult then hands RESULT_OK to an opener that used startForResult.
        AppConfig.getInstance().setVip(true);
        EventBus.getDefault().post(new SubscribeEvent(EVENT_VIP, requestCode));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onQueryPurchasedResponse(List<Purchase> list) {
    }
}
