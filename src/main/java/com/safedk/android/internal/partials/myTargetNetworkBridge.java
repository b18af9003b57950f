/*
 * Static wrappers for URLConnection, HttpURLConnection and WebView calls made under the
 * "com.my.target" tag: each one logs its signature, performs the real operation, and reports URLs,
 * headers, streams or loaded HTML to CreativeInfoManager. NetworkBridge.connectionStreams is the
 * same static map the ironSource bridge uses. urlConnectionGetInputStream adds an entry when the
 * tracker returns an SdkTrackedInputStream for an HTTP connection, and httpUrlConnectionDisconnect
 * removes it and notifies the stream before the real disconnect. Getting the input stream must
 * therefore precede disconnect for the stream to be told about it.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SdkTrackedInputStream;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class myTargetNetworkBridge {


    /*
     * URLConnection
     */
    public static InputStream urlConnectionGetInputStream(URLConnection urlConnection) throws IOException {
        Logger.d("myTargetNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/myTargetNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        String url = urlConnection.getURL().toString();

        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream: " + url);

        // Headers and the input stream are both passed to trackInputStream, and the caller
        // receives that method's result rather than the raw stream.
        Map<String, List<String>> headerFields = urlConnection.getHeaderFields(); //first, get the response headers that may be needed further
        InputStream stream = CreativeInfoManager.trackInputStream("com.my.target", url, urlConnection.getInputStream(), headerFields);

        // Both checks must hold: a non-HTTP connection or an untracked stream is returned as is,
        // with no map entry.
        if (urlConnection instanceof HttpURLConnection && stream instanceof SdkTrackedInputStream) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + stream);
            SdkTrackedInputStream sdkTrackedInputStream = (SdkTrackedInputStream) stream;
            //The map will be cleaned when disconnect will be invoked on this HttpURLConnection.
            NetworkBridge.connectionStreams.put((HttpURLConnection)urlConnection, sdkTrackedInputStream);
            // The stream keeps a reference to its connection, and the map keys the connection to
            // the stream, so the pairing is reachable from both ends.
            sdkTrackedInputStream.attachConnection((HttpURLConnection)urlConnection);

        }
        return stream;
    }


    public static OutputStream urlConnectionGetOutputStream(URLConnection urlConnection) throws IOException {
        Logger.d("myTargetNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/myTargetNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        // If opening the output stream fails, the IOException propagates before the URL is logged
        // or tracked.
        OutputStream outputStream = urlConnection.getOutputStream();

        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);
        return CreativeInfoManager.trackOutputStream("com.my.target", url, outputStream);
    }

    /*
     * HttpUrlConnection
     */
    public static int httpUrlConnectionGetResponseCode(HttpURLConnection httpUrlConnection) throws IOException {
        Logger.d("myTargetNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/myTargetNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        int responseCode = httpUrlConnection.getResponseCode();
        // The range is half-open: 200 and 299 are tracked, while 300 redirects and 4xx or 5xx
        // errors skip the body entirely.
        if (responseCode >= 200 && responseCode < 300) {
            String url = httpUrlConnection.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);
            InputStream input = httpUrlConnection.getInputStream();
            // Its returned stream is dropped, so a connection seen only through this method never
            // enters connectionStreams.
            CreativeInfoManager.trackInputStream("com.my.target", url, input, httpUrlConnection.getHeaderFields());
        }

        return responseCode;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection httpUrlConnection) {
        Logger.d("myTargetNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/myTargetNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // A missing entry, from an untracked connection or a second disconnect, returns null
            // and skips onConnectionDisconnected.
            SdkTrackedInputStream sdkTrackedInputStream = NetworkBridge.connectionStreams.remove(httpUrlConnection);
            if (sdkTrackedInputStream != null) {
                sdkTrackedInputStream.onConnectionDisconnected();
            }
        } catch (Throwable t) {
            // tracking failures must not prevent the disconnect below
        }
        // The real disconnect always runs, since any Throwable from the map or stream was
        // swallowed above.
        httpUrlConnection.disconnect();
    }


    /*
     * WebView
     */
    public static void webviewLoadUrl(WebView webView, String url) {
        Logger.d("myTargetNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/myTargetNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);
        // Reported before loading, so the tracker records the request even if loading fails later.
        NetworkBridge.logWebviewLoadURLRequest("com.my.target", webView, url);
        webView.loadUrl(url);

    }

     public static void webviewLoadDataWithBaseURL(WebView webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Logger.d("myTargetNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/myTargetNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadDataWithBaseURL: " + baseUrl);
        // The raw HTML and baseUrl are reported before loadDataWithBaseURL, with
        // webView.toString() identifying the view. mimeType, encoding and historyUrl go only to
        // the real call.
        CreativeInfoManager.onWebViewLoadData(baseUrl, data, webView.toString(), "com.my.target");
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

}
