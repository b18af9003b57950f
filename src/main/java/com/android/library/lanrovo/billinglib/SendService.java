/*
 * Posts a purchase as an HTML form to the verify path under the configured host, asynchronously
 * through OkHttp, and only logs the outcome. buildVerifyRequest assembles the request and returns
 * null when there is no host or no PurchaseInfo, in which case sendBillingVerify sends nothing.
 * One OkHttpClient is created on the first send and reused for later ones.
 */
package com.android.library.lanrovo.billinglib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends an acknowledged purchase to the app's server (set with setHost) for verification.
 * Nothing is sent while no host is set.
 */
public class SendService {

    static final String VERIFY_PATH = "billing/verify";

    private String host;
    private OkHttpClient client;

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /** Builds the verify request, or null when no host is set. */
    Request buildVerifyRequest(Context context, PurchaseInfo info) {
        if (TextUtils.isEmpty(host) || info == null) {
            return null;
        }
        // Joins host and path with exactly one slash: a host of "a" or "a/" both give
        // "a/billing/verify".
        String url = host.endsWith("/") ? host + VERIFY_PATH : host + "/" + VERIFY_PATH;
        FormBody.Builder body = new FormBody.Builder();
        // The package field is left out of the form when no context is given.
        add(body, "package", context != null ? context.getPackageName() : null);
        add(body, "orderId", info.orderId);
        add(body, "productId", info.productId);
        add(body, "purchaseToken", info.purchaseToken);
        // Primitive fields are always sent, as decimal strings; the String fields are sent only
        // when non-null.
        add(body, "purchaseTime", String.valueOf(info.purchaseTime));
        add(body, "price", info.price);
        add(body, "currency", info.currency);
        add(body, "ifBuyOut", String.valueOf(info.ifBuyOut));
        add(body, "idfa", info.idfa);
        add(body, "afid", info.afid);
        add(body, "firebaseid", info.firebaseid);
        return new Request.Builder().url(url).post(body.build()).build();
    }

    public void sendBillingVerify(Context context, PurchaseInfo info) {
        Request request = buildVerifyRequest(context, info);
        if (request == null) {
            return;
        }
        if (client == null) {
            client = new OkHttpClient();
        }
        // enqueue returns at once; OkHttp runs both callbacks on its own dispatcher thread, not
        // the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(Billing.TAG, "billing verify failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.e(Billing.TAG, "billing verify answered " + response.code());
                // The body is never read; closing the response releases its connection.
                response.close();
            }
        });
    }

    /**
     * A null value leaves its key out of the form entirely instead of sending an empty field.
     */
    private static void add(FormBody.Builder body, String key, String value) {
        if (value != null) {
            body.add(key, value);
        }
    }
}
