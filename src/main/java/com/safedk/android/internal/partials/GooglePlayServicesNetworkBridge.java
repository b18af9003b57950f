/*
 * Wraps the connection and WebView calls that Google Play services code makes, tagging each with
 * "com.google.android.gms". Network streams go through CreativeInfoManager, and the caller gets
 * back whichever stream the tracker returns. Successful response codes trigger their own
 * input-stream tracking, and disconnect notifies any stream the input-stream wrapper registered in
 * NetworkBridge.followedConnections. The WebView wrappers report the URL or the HTML data before
 * forwarding the call unchanged.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SnatchingFilterInputStream;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class GooglePlayServicesNetworkBridge {

    public static InputStream urlConnectionGetInputStream(URLConnection thisObj) throws IOException {
        Logger.d("GooglePlayServicesNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GooglePlayServicesNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        String urlStr = thisObj.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream: " + urlStr);

        // header fields are read before the input stream is opened
        Map<String, List<String>> headerFields = thisObj.getHeaderFields();
        InputStream inputStream = CreativeInfoManager.trackInputStream("com.google.android.gms",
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

    public static OutputStream urlConnectionGetOutputStream(URLConnection thisObj) throws IOException {
        Logger.d("GooglePlayServicesNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GooglePlayServicesNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        // The output stream is opened before the URL is read, so a failure to open it throws
        // before any logging or tracking happens. The request body is then written through the
        // stream that trackOutputStream returns.
        OutputStream outputStream = thisObj.getOutputStream();
        String urlStr = thisObj.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + urlStr);

        return CreativeInfoManager.trackOutputStream("com.google.android.gms", urlStr, outputStream);
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection thisObj) throws IOException {
        Logger.d("GooglePlayServicesNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GooglePlayServicesNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int responseCode = thisObj.getResponseCode();

        // This accepts the 2xx range only (200 to 299), so a 301 or 500 is returned without
        // touching the input stream. The tracked stream is not kept, and the integer code passes
        // through unchanged.
        if ((responseCode >= HttpURLConnection.HTTP_OK) && (responseCode < HttpURLConnection.HTTP_MULT_CHOICE)) {
            String urlStr = thisObj.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + urlStr);

            CreativeInfoManager.trackInputStream("com.google.android.gms",
                    urlStr,
                    thisObj.getInputStream(),
                    thisObj.getHeaderFields());
        }

        return responseCode; //NOSONAR
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection thisObj) {
        Logger.d("GooglePlayServicesNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GooglePlayServicesNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // remove both looks up and clears the entry, so a second disconnect of the same
            // connection finds null and skips onDisconnect. Any Throwable here is swallowed so the
            // real disconnect still runs.
            SnatchingFilterInputStream inputStream = NetworkBridge.followedConnections.remove(thisObj);
            if (null != inputStream) {
                inputStream.onDisconnect();
            }
        } catch (Throwable e) {
            //no-op
        }

        thisObj.disconnect();
    }

    public static void webviewLoadUrl(WebView thisObj, String url) {
        Logger.d("GooglePlayServicesNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GooglePlayServicesNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);

        // The URL is reported before loadUrl starts, so the request is logged even if the load
        // later fails.
        NetworkBridge.logWebviewLoadURLRequest("com.google.android.gms", thisObj, url);

        thisObj.loadUrl(url);
    }

    public static void webviewLoadDataWithBaseURL(WebView thisObj, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Logger.d("GooglePlayServicesNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GooglePlayServicesNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadDataWithBaseURL: " + baseUrl);

        // The base URL, the raw HTML data and the WebView's toString (which serves as its
        // identity) go to the tracker. The mime type, encoding and history URL reach only the
        // WebView.
        CreativeInfoManager.handleWebViewData(baseUrl, data, thisObj.toString(), "com.google.android.gms");

        thisObj.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

}
