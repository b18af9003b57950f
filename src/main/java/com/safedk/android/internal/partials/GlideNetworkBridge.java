/*
 * Wraps the URLConnection calls that Glide code makes and tags each with "com.bumptech.glide". The
 * input-stream wrapper hands the response stream to CreativeInfoManager.trackInputStream and
 * returns whatever stream comes back in place of the original. The response-code wrapper does the
 * same tracking for 2xx responses. The input-stream and disconnect wrappers share
 * NetworkBridge.followedConnections, so a stream is found at disconnect only if
 * urlConnectionGetInputStream registered it first.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SnatchingFilterInputStream;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class GlideNetworkBridge {

    public static InputStream urlConnectionGetInputStream(URLConnection thisObj) throws IOException {
        Logger.d("GlideNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GlideNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        String urlStr = thisObj.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream: " + urlStr);

        // header fields are read before the input stream is opened
        Map<String, List<String>> headerFields = thisObj.getHeaderFields();
        InputStream inputStream = CreativeInfoManager.trackInputStream("com.bumptech.glide",
                urlStr,
                thisObj.getInputStream(),
                headerFields);

        // follow
        if (thisObj instanceof HttpURLConnection && inputStream instanceof SnatchingFilterInputStream) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + thisObj + " and stream: " + inputStream);
            SnatchingFilterInputStream snatchingFilterInputStream = (SnatchingFilterInputStream) inputStream;
            HttpURLConnection httpUrlConnectionObj = (HttpURLConnection) thisObj;
            NetworkBridge.followedConnections.put(httpUrlConnectionObj, snatchingFilterInputStream);

            snatchingFilterInputStream.setConnection(httpUrlConnectionObj);
        }
        return inputStream;
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection thisObj) throws IOException {
        Logger.d("GlideNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GlideNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int responseCode = thisObj.getResponseCode();

        // HTTP_OK is 200 and HTTP_MULT_CHOICE is 300, so only codes 200 through 299 are tracked. A
        // 204 opens and tracks the input stream, while a 304 or 404 returns without opening it.
        // The stream is obtained before the headers here, and the stream that trackInputStream
        // returns is dropped; the caller still gets only the code.
        if ((responseCode >= HttpURLConnection.HTTP_OK) && (responseCode < HttpURLConnection.HTTP_MULT_CHOICE)) {
            String urlStr = thisObj.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + urlStr);

            CreativeInfoManager.trackInputStream("com.bumptech.glide",
                    urlStr,
                    thisObj.getInputStream(),
                    thisObj.getHeaderFields());
        }

        return responseCode; //NOSONAR
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection thisObj) {
        Logger.d("GlideNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GlideNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        // The Throwable catch keeps a failed lookup or onDisconnect from stopping the real
        // disconnect below. remove yields null for a connection that was never followed, and then
        // nothing is notified.
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            SnatchingFilterInputStream inputStream = NetworkBridge.followedConnections.remove(thisObj);
            if (null != inputStream) {
                inputStream.onDisconnect();
            }
        } catch (Throwable e) {
            //no-op
        }

        thisObj.disconnect();
    }

}
