/*
 * Shows a web page inside a WebView, with a title bar, a looping loading image and a network-error
 * panel that has a retry button. The page address and title come from the launching intent's
 * "http" and "text" extras, which setLayout reads. initViews needs setLayout to have run first,
 * because it uses those fields and looks up views in that layout. The loading image is hidden when
 * a page finishes or fails to load. On a failure, htmlErrorPage replaces the content and the error
 * panel appears. Retry checks connectivity again and reloads the same url.
 */
package com.cydelor.sweetchat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;

public class ScSettingWebActivity extends BaseActivity {

    private ImageView loadingImage;
    private LinearLayout networkErrorLayout;
    private TextView networkRetryButton;

    private ImageView titleBarLeftIcon;
    private TextView titleBarCenterText;

    private WebView webView;
    private String htmlErrorPage = "";
    Handler handler = new Handler();

    private String title;
    private String url;

    @Override
    public void initViews() {
        if (isMarshmallowOrLater()) {
            View view = findViewById(R.id.ll_title_bar);
            applyStatusBarPadding(view);
        }

        loadingImage = findViewById(R.id.loading_image);
        // The layout's loading image must hold an AnimationDrawable or this cast throws. The same
        // instance is started here and again on each retry.
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();

        networkErrorLayout = findViewById(R.id.about_network);
        networkRetryButton = findViewById(R.id.about_network_error_retry);
        // The click shows a pressed overlay and hides it after 100 ms. webView is assigned further
        // down in this method, but that happens before any click can reach this listener.
        networkRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View pressedView = findViewById(R.id.about_network_error_retry_press);
                pressedView.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View pressedView = findViewById(R.id.about_network_error_retry_press);
                        pressedView.setVisibility(View.INVISIBLE);
                    }
                }, 100);

                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                } else {
                    networkErrorLayout.setVisibility(View.GONE);
                    loadingImage.setVisibility(View.VISIBLE);
                    loadingAnimation.start();
                    webView.loadUrl(url);
                }
            }
        });

        // The first connectivity check only decides between the error panel and the loading image.
        // loadUrl further down still runs when offline.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        } else {
            networkErrorLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }

        titleBarLeftIcon = findViewById(R.id.iv_title_bar_left);
        titleBarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBarCenterText = findViewById(R.id.tv_title_bar_center);
        // A missing or empty "text" extra leaves the layout's default title in place.
        if(!TextUtils.isEmpty(title)) {
            titleBarCenterText.setText(title);
        }

        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);

        webView = findViewById(R.id.setting_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.requestFocus();
        // With the cache disabled, every load goes to the network, retries included.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished (WebView view, String url) {
                // A finished load hides the loading image, whether it followed the first load or a
                // retry.
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();

                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description,
                        failingUrl);
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                // The failing page is replaced with htmlErrorPage, and the native retry panel is
                // shown over it.
                view.loadData(htmlErrorPage, "text/html", "UTF-8");
                networkErrorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_setting_webview_social);

        Intent intent = getIntent();
        title = intent.getStringExtra("text");
        // url stays null when the "http" extra is absent.
        url = intent.getStringExtra("http");
        LogUtils.logDebug("WebViewActivity", url);
    }

}
