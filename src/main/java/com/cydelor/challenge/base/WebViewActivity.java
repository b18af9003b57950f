/*
 * Screen that shows a web page in a WebView, launched with an ActivityBundleInfo holding a url,
 * extra query parameters and a title. initViews appends paramMap to the url, then wires a loading
 * animation, a network-error panel with retry, a close button and the title before it configures
 * and loads the WebView. The chrome and view clients hide the loader when progress reaches 100 or
 * the page finishes. On a load error they show errorContent and the error panel. A page can call
 * Android.onConfirmClick to finish with RESULT_OK, which a startWebViewForResult caller receives.
 */
package com.cydelor.challenge.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebViewActivity extends BaseActivity<WebViewActivity.ActivityBundleInfo> {

    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public String url = "";
        /**
         * Each entry is appended as key=value with no URL encoding, so keys and values must
         * already be encoded.
         */
        public Map<String, String> paramMap = new HashMap<>();
        public String title = "";
    }

    private TextView titleView;
    /**
     * HTML loaded into the WebView in place of a page that failed to load.
     */
    private String errorContent = "";
    /**
     * The url with paramMap applied, built once in initViews and reused by the retry button.
     */
    private String currentUrl = "";

    private ImageView closeButton;
    private ImageView loadingImage;
    private TextView retryButton;
    private LinearLayout networkErrorView;
    private WebView webView;
    /**
     * Bound to the looper of the thread that creates the activity, so posted runnables run on that
     * thread.
     */
    Handler handler = new Handler();

    @Override
    public void initViews() {
        if (isMarshmallowOrLater()) {
            applyStatusBarPadding(findViewById(R.id.ll_title_bar));
        }

        StringBuffer url = new StringBuffer(activityInfo.url);
        // Example: a url ending in "?a=1" with paramMap {lang=en} gets "&", then "lang=en&", and
        // the last "&" is removed, so the url ends in "?a=1&lang=en". A url with no "?" gets "?"
        // first, and a url already ending in "?" or "&" gets no extra separator.
        if (CollectionUtils.isEmpty(activityInfo.paramMap)) {
            currentUrl = url.toString();
        } else {
            if (!activityInfo.url.contains("?")) {
                url.append("?");
            } else if (!activityInfo.url.endsWith("?") && !activityInfo.url.endsWith("&")) {
                url.append("&");
            }
            // Parameters come out in HashMap iteration order, which is not fixed.
            Iterator<String> it = activityInfo.paramMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                url.append(key).append("=").append(activityInfo.paramMap.get(key)).append("&");
            }
            // Removes the "&" appended after the last parameter.
            url.delete(url.length() - 1, url.length());
            currentUrl = url.toString();
        }
        LogUtils.logDebug("WebViewActivity", currentUrl);

        loadingImage = findViewById(R.id.loading_image);
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
        // The loading image's drawable in the layout must be an AnimationDrawable, or this cast
        // throws.
        final AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();

        networkErrorView = findViewById(R.id.about_network);
        retryButton = findViewById(R.id.about_network_error_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed overlay shows for 100 ms as click feedback, then the handler hides
                // it.
                findViewById(R.id.about_network_error_retry_press).setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.about_network_error_retry_press).setVisibility(View.INVISIBLE);
                    }
                }, 100);
                // Retry checks connectivity again: when offline the error panel stays; when online
                // it is hidden, the loader restarts and currentUrl reloads. webView is assigned
                // later in initViews, before any click can arrive.
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    networkErrorView.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                } else {
                    networkErrorView.setVisibility(View.GONE);
                    loadingImage.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                    webView.loadUrl(currentUrl);
                }
            }
        });

        // Sets the initial panel state the same way as retry, but the page load below runs
        // whatever the connectivity.
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            networkErrorView.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }

        closeButton = findViewById(R.id.iv_title_bar_left);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView = findViewById(R.id.tv_title_bar_center);
        // An empty title leaves the title view as the layout defines it.
        if (!TextUtils.isEmpty(activityInfo.title)) {
            titleView.setText(activityInfo.title);
        }

        //WebView
        webView = findViewById(R.id.setting_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        //获取焦点
        webView.requestFocus();
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(true);  //支持缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  //支持缓存
        webView.getSettings().setLoadWithOverviewMode(true);  //支持屏幕适应
        // Remote WebView debugging is turned on only for debuggable builds on KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Pages loaded from files are kept from reading content of other origins. Before Jelly
        // Bean the setter is reached through reflection, and a missing method is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Method m = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(webView.getSettings(), false);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        webView.getSettings().setDomStorageEnabled(true);  //开启 DOM storage API 功能
        webView.getSettings().setUseWideViewPort(true);
        //加载页面
        webView.loadUrl(currentUrl);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Hides the loader at 100% progress; onPageFinished does the same, and the
                // visibility check means only the first of the two acts.
                if (loadingImage.getVisibility() == View.VISIBLE && progress >= 100) {
                    loadingImage.setVisibility(View.GONE);
                    loadingImage.clearAnimation();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingImage.getVisibility() == View.VISIBLE) {
                    loadingImage.setVisibility(View.GONE);
                    loadingImage.clearAnimation();
                }
                super.onPageFinished(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for non-http(s) schemes lets the WebView handle those urls
                // itself, while http and https urls are loaded into this same WebView.
                if (!isWebScheme(url)) {
                    return false;
                }
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On any load error, the loader stops, errorContent replaces the page as HTML, and
                // the retry panel appears.
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                view.loadData(errorContent, "text/html", "UTF-8");
                networkErrorView.setVisibility(View.VISIBLE);
            }
        });

        // Exposed to page scripts as window.Android; only methods marked @JavascriptInterface,
        // here onConfirmClick, can be called from JavaScript.
        webView.addJavascriptInterface(new JsBridge(), "Android");
    }

    /**
     * Null urls and urls without a scheme give a null or non-matching scheme, so both count as
     * non-web.
     */
    private static boolean isWebScheme(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected boolean checkArguments() {
        // When StringUtils reports the url empty, onCreate finishes the screen right after
        // setLayout, before any view wiring.
        return !StringUtils.isEmpty(activityInfo.url);
    }

    /**
     * Adds the current locale's language as the lang query parameter, then starts the screen with
     * CLEAR_TOP through ActivityNavigator.
     */
    public static void startWebView(Context activity, String title, String url) {
        ActivityBundleInfo info = new ActivityBundleInfo();
        info.title = title;
        info.url = url;
        info.paramMap = new HashMap<>();
        info.paramMap.put("lang", activity.getResources().getConfiguration().locale.getLanguage());
        ActivityNavigator.startActivity(activity, WebViewActivity.class, info);
    }

    /**
     * Same as startWebView but for a result; the requestCode comes back with RESULT_OK when the
     * page calls onConfirmClick.
     */
    public static void startWebViewForResult(Activity activity, String title, String url, int requestCode) {
        ActivityBundleInfo info = new ActivityBundleInfo();
        info.title = title;
        info.url = url;
        info.paramMap = new HashMap<>();
        info.paramMap.put("lang", activity.getResources().getConfiguration().locale.getLanguage());
        ActivityNavigator.startActivityForResult(activity, WebViewActivity.class, info, requestCode);
    }

    public class JsBridge {
        @JavascriptInterface
        public void onConfirmClick() {
            // JavaScript calls arrive on a WebView background thread; the result is set before
            // finish, so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }
}
