/*
 * WebView for showing HTML ads. initSettings, run from every constructor, turns on JavaScript, DOM
 * storage, a database and app cache, and cache-first loading; it turns off zoom and scrollbars.
 * PageClient forwards page start and finish to the PageLoadListener (WebAdContainer, for example),
 * cancels loads with SSL errors, and hands every link navigation to an external browsable activity
 * instead of following it in place. scrollTo is pinned to the origin. loadHtml sends the markup as
 * base64 data.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydelor.intent.Logger;

import java.nio.charset.StandardCharsets;

/**
 * web广告的WebView
 */
public class WebAdView extends WebView {
    /**
     * May be null; PageClient checks it before each callback.
     */
    private PageLoadListener loadListener;

    public WebAdView(Context context) {
        super(context);
        initSettings();
    }


    public WebAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public WebAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    // the ad page always stays at its origin
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, 0);
    }

    public void setLoadListener(PageLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logger.log("WebAdView : onPageFinished ");

            if (loadListener != null) {
                loadListener.onPageFinished2(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.log("WebAdView : onPageStarted ");

            if (loadListener != null) {
                loadListener.onPageStarted2(view, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load instead of continuing past the certificate error.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("WebAdView : shouldOverrideUrlLoading url = %s", url);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));// 启动浏览器
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and the selector leaves resolution to the action, the
                // category and the URI alone.
                intent.setComponent(null);
                intent.setSelector(null);
                // The view's context may not be an Activity, and starting an activity from a
                // non-Activity context requires NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.log("====================================onConsoleMessage: start ==========================================");
            Logger.log("JS Tag onConsoleMessage: " + consoleMessage.message());
            Logger.log("====================================onConsoleMessage: end ==========================================");
            // Logs each console message and then keeps the default handling.
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Implemented by WebAdContainer to swap between its placeholder and the web view.
     */
    public interface PageLoadListener {
        void onPageStarted2(WebView view, String url);

        void onPageFinished2(WebView view, String url);
    }


    private void initSettings() {
        WebSettings settings = getSettings();

        // Together these lay the page out at its own viewport width and zoom out to fit the view's
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);


        //1. 设置WebView的属性
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        // 能够使用Javascrip技术(很重要)
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Uses cached resources, even stale ones, and goes to the network only for what is not
        // cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        setWebChromeClient(new ChromeClient());
        // The clients are set last, after all settings are applied.
        setWebViewClient(new PageClient());
    }

    /**
     * htmldata must not be null; an empty string, as used by WebAdContainer.release, loads an
     * empty page.
     */
    public void loadHtml(String htmldata) {
        // Sent as base64, so a '#', a '%' or non-ASCII text reaches the page as written.
        loadData(Base64.encodeToString(htmldata.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
    }


}
