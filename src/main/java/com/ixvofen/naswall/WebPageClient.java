/*
 * A WebViewClient that forwards page start and finish to one PageEventListener, asks it whether
 * each navigation may proceed, and cancels any page with a certificate error. The listener is
 * called before the WebViewClient default in each callback, so it sees a start or finish first.
 * With no listener set, every callback falls through to default behaviour.
 */
package com.ixvofen.naswall;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebPageClient extends WebViewClient {

    /**
     * Single listener; a later setListener call replaces the earlier one.
     */
    public PageEventListener listener = null;

    public interface PageEventListener {
        void onPageStarted(WebPageClient webPageClient, String url);
        void onPageFinished(WebPageClient webPageClient, String url);
        boolean allowUrl (WebPageClient webPageClient, String url);
    }

    public void setListener(PageEventListener l) {
        listener = l;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null) {
            listener.onPageStarted(this, url);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null) {
            listener.onPageFinished(this, url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listener answers whether the URL may load; a refused one is taken over here.
        if (url != null && listener != null) {
            if (!listener.allowUrl(this, url)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * API 24 and later call this request-based overload, while older versions call the string
     * overload above; both apply the same allowUrl check.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url != null && listener != null) {
            if (!listener.allowUrl(this, url)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    // Reject pages with SSL certificate errors
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The load is cancelled for every error type, with no prompt.
        handler.cancel();
    }
}
