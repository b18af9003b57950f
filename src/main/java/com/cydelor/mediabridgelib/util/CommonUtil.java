/*
 * Small static helpers with no shared state: rounding a float rect to whole pixels, the screen's
 * aspect ratio, whether a network is connected, whether the default locale lays out right to left,
 * and reading a content uri fully into memory.
 */
package com.cydelor.mediabridgelib.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class CommonUtil {
    private CommonUtil() {
    }

    public static Rect RectFtoRect(RectF rect) {
        // Each edge is rounded on its own, so the width can differ by one: left 0.4 and right 2.6
        // become 0 and 3, a width of 3, although 2.2 rounds to 2.
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    /** The screen's long side over its short side. */
    public static float getScreenRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int small = Math.min(dm.widthPixels, dm.heightPixels);
        // A 1080x2340 screen gives about 2.17 in either orientation. A zero side returns 1 instead
        // of dividing by zero.
        return small == 0 ? 1f : Math.max(dm.widthPixels, dm.heightPixels) / (float) small;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network, or one that is not yet connected, counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** The bytes behind the uri, or null when it cannot be read. */
    public static byte[] readBuffer(Context context, Uri uri) {
        // try-with-resources closes the stream on every return, including the null returns.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads 8 KB at a time until read reports the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
