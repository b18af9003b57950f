package com.cydelor.advanceditor.editbase.util;

import android.content.Context;

import com.cydelor.common.network.TokenSigner;

public final class UrlSigner {
    private UrlSigner() {
    }

    /** The url with "&sign=" and the hex SHA-256 of the url followed by the secret (if any). */
    public static String sign(Context context, String url, String key, String secret) {
        String text = secret == null ? url : url + secret;
        return url + "&sign=" + TokenSigner.sign(text);
    }
}
