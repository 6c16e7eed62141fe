/*
 * A WebView that applies the same settings whichever constructor is used. It turns on cookies,
 * JavaScript, DOM storage, the database and the app cache, and file access. Cached copies are
 * preferred over the network, and zooming is turned off. The WebViewClient keeps every link
 * navigation inside this view. The chrome client passes custom-view and progress events on to the
 * default handling.
 */
package com.gq.jsph.mobile.doctor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ArticleWebView extends WebView {

    public ArticleWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    public ArticleWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public ArticleWebView(final Context context) {
        super(context);
        initSettings();
    }

    private void initSettings() {
        // CookieManager is a process-wide singleton, so this turns cookie acceptance on for every
        // WebView in the app, not just this one.
        CookieManager.getInstance().setAcceptCookie(true);
        final WebSettings settings = this.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        // Any cached copy is used even when it has expired, and the network is used only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setBuiltInZoomControls(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Together with the built-in controls being off, this stops both pinch and control-based
        // zooming.
        settings.setSupportZoom(false);

        requestFocus();

        setWebViewClient(new ArticleWebViewClient());
        setWebChromeClient(new ArticleChromeClient());
    }

    private PageListener listener = null;

    public interface PageListener {

    }

    private final class ArticleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // The URL is loaded in this same view, and returning true stops the system from
            // handing the link to another app.
            loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            if (listener != null) {
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (listener != null) {
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                final String failingUrl) {
            if (listener != null) {
            }
        }
    }

    private final class ArticleChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(final View view, final CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            if (listener != null) {
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
