/*
 * Stacks a placeholder image under a WebAdView and switches between them as the HTML ad loads. The
 * container registers itself as the web view's page listener, showing the placeholder when a page
 * starts and the web view when it finishes. loadData2 passes HTML to the web view. After release
 * the web view is destroyed and null, so further loads and page events are ignored.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.R;

/**
 * WebView 图片占位符包裹的view
 */
public class WebAdContainer extends FrameLayout implements WebAdView.PageLoadListener {

    private WebAdView webView;
    private ImageView placeholderView;

    public WebAdContainer(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The placeholder is added first, so FrameLayout draws the web view above it.
     */
    private void initViews(Context context) {
        placeholderView = new ImageView(context);
        placeholderView.setScaleType(ImageView.ScaleType.FIT_XY);
        placeholderView.setImageResource(R.drawable.image);
        addView(placeholderView);
        webView = new WebAdView(context);
        webView.setLoadListener(this);
        addView(webView);
    }

    public WebAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    public WebAdContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void loadData2(String htmlData) {
        if (this.webView != null) {
            webView.loadHtml(htmlData);
        }
    }

    /**
     * Loads empty HTML before destroying, then clears the reference so later calls become no-ops.
     */
    public void release() {
        if (this.webView != null) {
            webView.loadHtml("");
            webView.destroy();
            webView = null;
        }
    }


    /**
     * The web view is hidden while the page loads so the placeholder shows through.
     */
    @Override
    public void onPageStarted2(WebView view, String url) {
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The finished page replaces the placeholder.
     */
    @Override
    public void onPageFinished2(WebView view, String url) {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
    }
}
