/*
 * A WebView configured at construction with a fixed initial scale, overlay scrollbars, JavaScript,
 * wide-viewport pinch zoom without on-screen zoom buttons, and no caching, which also records the
 * current URL and load state. The constructor creates a WebPageClient and hands it clientListener.
 * Page start, page finish and URL checks then flow from that client, through clientListener, into
 * the fields here, and on to an optional WebViewListener. Each callback reads the listener at the
 * moment it fires, so it may be set at any time.
 */
package com.ixvofen.naswall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public final class CustomWebView extends WebView {

    public WebPageClient pageClient = null;

    public WebViewListener listener = null;

    /**
     * Set to false on every page start and true on every finish, so it reflects only the latest
     * transition.
     */
    public boolean pageLoaded = false;

    /**
     * Holds the URL from the most recent page start, not from the finish, and is null until the
     * first page starts.
     */
    public String currentUrl = null;

    public interface WebViewListener {
        void onPageStarted(CustomWebView w, String url);
        void onPageFinished(CustomWebView w, String url);
        void onProgressChanged(CustomWebView w, int p);
        /**
         * Returning false makes WebPageClient take over the navigation, so the WebView does not
         * load that URL.
         */
        boolean allowUrl(CustomWebView w, String url);
    }

    public CustomWebView(Context context) {

        super(context);

        // init
        setInitialScale(100);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);


            // clientListener is a field initializer, so it is already assigned here: field
            // initializers run after super(context) returns and before this constructor body.
            pageClient = new WebPageClient();
            pageClient.setListener(clientListener);
        setWebViewClient(pageClient);

        // apply settings
        applySettings();

        // WebView Zoom disabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Wrapping the call in an annotated Runnable limits the NewApi lint suppression to
            // this one call; run() executes synchronously on the spot.
            new Runnable() {
                @SuppressLint("NewApi") public void run() {
                    getSettings().setDisplayZoomControls(false);
                }
            }.run();
        }
        else {
            try {
                Class noparams[] = {};
                // Below Honeycomb the zoom buttons cannot be hidden through settings, so the
                // controller is looked up reflectively; on any failure the stack trace is printed
                // and the buttons stay visible.
                Method getMethod = getClass().getMethod("getZoomButtonsController", noparams);
                ZoomButtonsController mZoomButtonsController = (ZoomButtonsController) getMethod.invoke(this);
                mZoomButtonsController.getContainer().setVisibility(GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void applySettings() {

        WebSettings settings = getSettings();

        // Security
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setGeolocationEnabled(false);

        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        // JS
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);

        // Zoom
        settings.setUseWideViewPort(true);
        // Wide viewport plus overview mode loads pages zoomed out to fit the width, while built-in
        // zoom keeps pinch zoom working.
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // etc
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setLightTouchEnabled(true);
        // Every load goes to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

    }

    public void setListener (WebViewListener l) {
        listener = l;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    // 전체 화면을 걸치는 경우 Webview에 포커스가 안 잡히는 경우 처리
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up request focus, so moves during a gesture do not repeat the request; the
        // event is always passed on to WebView.
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !this.hasFocus())
            this.requestFocus(View.FOCUS_DOWN|View.FOCUS_UP);
        return super.onTouchEvent(event);
    }

    // 페이지 리스너
    public WebPageClient.PageEventListener clientListener = new WebPageClient.PageEventListener() {
        @Override
        public void onPageStarted(WebPageClient c, String url) {
            // These fields are updated before the listener is called, so getCurrentUrl and
            // isPageLoaded already reflect the new page inside that callback.
            currentUrl = url;
            pageLoaded = false;
            if (listener != null) {
                listener.onPageStarted(CustomWebView.this, url);
            }
        }

        @Override
        public void onPageFinished(WebPageClient c, String url) {
            pageLoaded = true;
            if (listener != null) {
                listener.onPageFinished(CustomWebView.this, url);
            }
        }

        @Override
        public boolean allowUrl (WebPageClient c, String url) {
            // With no listener every URL is allowed, so WebPageClient falls back to the default
            // WebViewClient handling.
            if (listener != null) {
                return listener.allowUrl(CustomWebView.this, url);
            }
            else {
                return true;
            }
        }
    };

}
