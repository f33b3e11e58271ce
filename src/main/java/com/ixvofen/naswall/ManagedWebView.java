/*
 * A WebView subclass that attaches a NasWebViewClient and a ChromeClientBridge to itself in the
 * constructor and relays their events to one optional WebViewHost. Page start and finish set the
 * loading flag that isLoading reports. Close and finish events pass to the host, which also
 * answers URL, key and activity queries and creates child windows opened by page script. The
 * constructor also applies fixed settings: JavaScript and multiple windows on, no caching, no
 * saved passwords or form data, and built-in zoom with its on-screen buttons hidden.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.VideoView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

final class ManagedWebView extends WebView {

    private NasWebViewClient webViewClient = null;
    private ChromeClientBridge chromeClient = null;

    /**
     * Optional host; each relay checks it for null, and without one the queries return null or "".
     */
    WebViewHost listener = null;

    /**
     * Set true on page start and false on page finish; it starts false.
     */
    boolean loading = false;

    final void setListener(WebViewHost listener) {
        this.listener = listener;
    }

    final boolean isLoading() {
        return this.loading;
    }

    ManagedWebView(Context context) {
        super(context);

        webViewClient = new NasWebViewClient();
        // Field initializers run right after super(context), so clientListener and chromeListener
        // are already set when handed to the clients.
        webViewClient.setListener(clientListener);

        chromeClient = new ChromeClientBridge();
        chromeClient.setListener(chromeListener);

        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);

        setInitialScale(1);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);

        WebSettings settings = getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setGeolocationEnabled(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setLightTouchEnabled(true);
        // Pages are always loaded from the network rather than the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Runs at once on this thread; the call exists only from Honeycomb on, hence the
            // version check.
            new Runnable() {

                @Override
                public void run() {
                    getSettings().setDisplayZoomControls(false);
                }
            }.run();
        } else {
            // Older platforms have no setDisplayZoomControls, so hide the zoom buttons via reflection
            try {
                // Any failure in this lookup or cast is caught and printed, leaving the zoom
                // buttons visible.
                Method mgetZoom = this.getClass().getMethod("getZoomButtonsController");
                Object mZoomCon = mgetZoom.invoke(this);
                ZoomButtonsController mzButtonsCon = (ZoomButtonsController) mZoomCon;
                ViewGroup zButtonGroup = mzButtonsCon.getContainer();
                zButtonGroup.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private NasWebViewClient.WebViewListener clientListener = new NasWebViewClient.WebViewListener() {

        @Override
        public void onPageStart(String url) {
            loading = true;
            if (listener != null) {
                listener.onPageStarted();
            }
        }

        @Override
        public void onPageEnd(String url) {
            loading = false;
            if (listener != null) {
                listener.onPageFinished(ManagedWebView.this);
            }
        }

        // Every URL is allowed, and the launch event is ignored.
        @Override
        public boolean allowUrl(String url) {
            return true;
        }

        @Override
        public void onLaunched() {
        }

        @Override
        public void onClose() {
            if (listener != null) {
                listener.onWebViewClosed();
            }
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        @Override
        public String getClickUrl() {
            // Without a host the two URLs are null, but the app key is "".
            return listener != null ? listener.getClickUrl() : null;
        }

        @Override
        public String getJoinUrl() {
            return listener != null ? listener.getJoinUrl() : null;
        }

        @Override
        public String getAppKey() {
            return listener != null ? listener.getAppKey() : "";
        }

        @Override
        public Activity getActivity() {
            return listener != null ? listener.getHostActivity() : null;
        }
    };

    /**
     * Only createWindow and onWindowClosed act; title, icon, progress and video events end here as
     * no-ops.
     */
    private ChromeClientBridge.ChromeEventListener chromeListener = new ChromeClientBridge.ChromeEventListener() {

        @Override
        public WebView createWindow(boolean createView) {
            return listener != null ? listener.createChildWebView() : null;
        }

        @Override
        public void onWindowClosed() {
            // Closing a script-opened window reports the same host event as the client's close.
            if (listener != null) {
                listener.onWebViewClosed();
            }
        }

        @Override
        public void onTitleReceived(String title) {
        }

        @Override
        public void onIconReceived(Bitmap icon) {
        }

        @Override
        public void onProgressChanged(int newProgress) {
        }

        @Override
        public void onCustomViewShown(VideoView view, WebChromeClient.CustomViewCallback callback) {
        }

        @Override
        public void onCustomViewHidden() {
        }

        @Override
        public void onVideoPrepared() {
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On touch down and up the view takes focus if it lacks it; every event, of any action, is
        // still passed to the superclass.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!hasFocus()) {
                    requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Everything the view needs from its owner: URLs and app key, the host activity, child-window
     * creation, and lifecycle notifications.
     */
    interface WebViewHost {
        String getClickUrl();
        String getJoinUrl();
        String getAppKey();
        Activity getHostActivity();
        WebView createChildWebView();
        void onWebViewClosed();
        void onPageStarted();
        void onPageFinished(ManagedWebView view);
        void onFinish();
    }
}
