/*
 * Extends WebView so that one host-supplied BrowserEventListener receives page and browser-chrome
 * events, with this view as the source. The constructor builds a WallWebViewClient and a
 * WebChromeHandler and attaches two adapter listeners to them. Those adapters translate each
 * client callback into the matching BrowserEventListener call. Page start and finish events also
 * update the loading and currentUrl fields, which isLoading and getCurrentUrl return. The listener
 * may be null or replaced at any time, so every forwarding method checks it first and falls back
 * to a default.
 */
package com.ixvofen.naswall;

import android.annotation.SuppressLint;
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

public final class BrowserWebView extends WebView {

    /**
     * Created in the constructor and installed as the view's WebViewClient, with pageListener as
     * its listener.
     */
    public WallWebViewClient pageClient = null;
    public WebChromeHandler chromeClient = null;

    public BrowserEventListener listener = null;

    public boolean loading = false;

    public String currentUrl = null;

    /**
     * Assigned as a field initializer, so it already exists when the constructor body passes it to
     * pageClient.setListener.
     */
    public WallWebViewClient.WallWebViewListener pageListener = new WallWebViewClient.WallWebViewListener() {

        @Override
        public void onPageStarted(WallWebViewClient view, String url) {

            // currentUrl changes only here, so after a page finishes it still holds the URL from
            // the most recent start event.
            currentUrl = url;
            loading = true;

            if (listener != null) {

                listener.onPageStarted(BrowserWebView.this, url);
            }
        }

        @Override
        public void onPageFinished(WallWebViewClient view, String url) {

            // Only the flag is cleared here; currentUrl keeps the value set when the page started.
            loading = false;

            if (listener != null) {

                listener.onPageFinished(BrowserWebView.this, url);
            }
        }

        @Override
        public boolean allowUrl(WallWebViewClient view, String url) {

            // With no listener every URL is allowed; otherwise the listener's answer is returned
            // as is.
            return (listener == null) || listener.allowUrl(BrowserWebView.this, url);
        }

        @Override
        public void onLaunched(WallWebViewClient view) {

            if (listener != null) {

                listener.onLaunched(BrowserWebView.this);
            }
        }

        @Override
        public void onWindowClosed(WallWebViewClient view) {

            if (listener != null) {

                listener.onWindowClosed(BrowserWebView.this);
            }
        }

        @Override
        public void onFinish(WallWebViewClient view) {

            if (listener != null) {

                listener.onFinish(BrowserWebView.this);
            }
        }

        @Override
        public String getJoinUrl(WallWebViewClient view) {

            if (listener != null) {

                return listener.getJoinUrl(BrowserWebView.this);
            }

            return null;
        }

        @Override
        public String getAppKey(WallWebViewClient view) {

            if (listener != null) {

                return listener.getAppKey(BrowserWebView.this);
            }

            return null;
        }

        @Override
        public String getClickUrl(WallWebViewClient view) {

            if (listener != null) {

                return listener.getClickUrl(BrowserWebView.this);
            }

            // With no listener, the click URL falls back to an empty string, while the other
            // getters here return null.
            return "";
        }

        @Override
        public Activity getHostActivity(WallWebViewClient view) {

            if (listener != null) {

                return listener.getHostActivity(BrowserWebView.this);
            }

            return null;
        }
    };

    /**
     * Adapts WebChromeHandler callbacks. closeWindow and the page client's onWindowClosed both end
     * in the same listener.onWindowClosed, and title changes arrive as onTitleChanged.
     */
    public WebChromeHandler.ChromeEventListener chromeListener = new WebChromeHandler.ChromeEventListener() {

        @Override
        public WebView createChildWindow(WebChromeHandler view, boolean incognito) {

            // Returning null with no listener makes WebChromeHandler.onCreateWindow fall back to
            // the WebChromeClient default.
            if (listener != null) {

                return listener.createChildWindow(BrowserWebView.this, incognito);
            }

            return null;
        }

        @Override
        public void closeWindow(WebChromeHandler view) {

            if (listener != null) {

                listener.onWindowClosed(BrowserWebView.this);
            }
        }

        @Override
        public void onTitleReceived(WebChromeHandler view, String title) {

            if (listener != null) {

                listener.onTitleChanged(BrowserWebView.this, title);
            }
        }

        @Override
        public void onIconReceived(WebChromeHandler view, Bitmap icon) {

            if (listener != null) {

                listener.onIconChanged(BrowserWebView.this, icon);
            }
        }

        @Override
        public void onProgressChanged(WebChromeHandler view, int progress) {

            if (listener != null) {

                listener.onProgressChanged(BrowserWebView.this, progress);
            }
        }

        @Override
        public void onCustomViewShown(WebChromeHandler view, VideoView videoView, WebChromeClient.CustomViewCallback cb) {

            if (listener != null) {

                listener.onCustomViewShown(BrowserWebView.this, videoView, cb);
            }
        }

        @Override
        public void onCustomViewHidden(WebChromeHandler view) {

            if (listener != null) {

                listener.onCustomViewHidden(BrowserWebView.this);
            }
        }

        @Override
        public void onVideoPrepared(WebChromeHandler view) {

            if (listener != null) {

                listener.onVideoPrepared(BrowserWebView.this);
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserWebView(Context context) {

        super(context);

        // Both clients get their listeners before they are installed on the view, so no callback
        // can arrive with the adapter unset.
        pageClient = new WallWebViewClient();
        pageClient.setListener(pageListener);

        chromeClient = new WebChromeHandler();
        // The chrome handler keeps a reference back to this view.
        chromeClient.setWebView(this);
        chromeClient.setListener(chromeListener);

        setWebViewClient(pageClient);
        setWebChromeClient(chromeClient);

        // The initial scale is given in percent. The value 1 works together with the wide viewport
        // and overview mode set in configureSettings.
        setInitialScale(1);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);

        configureSettings();

        // setDisplayZoomControls exists only from API 11. Running it inside an inline Runnable
        // keeps the NewApi suppression limited to that one call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            new Runnable(){

                @Override
                @SuppressLint("NewApi")
                public void run() {

                    getSettings().setDisplayZoomControls(false);
                }

            }.run();
        }
        else {

            // hide zoom control via reflection for SDK < 11
            try {

                // Below API 11 the zoom buttons are hidden by looking up getZoomButtonsController
                // by name and hiding its container. Any failure, such as a missing method or a
                // null controller, is caught and printed, and construction carries on with the
                // buttons visible.
                Method getZoomButtonsController = getClass().getMethod("getZoomButtonsController");
                ZoomButtonsController zbc = (ZoomButtonsController) getZoomButtonsController.invoke(this);

                ViewGroup viewGroup = zbc.getContainer();

                viewGroup.setVisibility(View.GONE);
            }
            catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {

        // JavaScript window opening and multiple-window support are what let page popups reach
        // WebChromeHandler.onCreateWindow. Built-in zoom is on while the on-screen controls are
        // hidden in the constructor, which leaves pinch zoom without buttons.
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
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
    }

    public void setListener(BrowserEventListener listener) {

        this.listener = listener;
    }

    public boolean isLoading() {

        return loading;
    }

    public String getCurrentUrl() {

        return currentUrl;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        // Both ACTION_DOWN and ACTION_UP request focus when the view lacks it. Other actions skip
        // straight to the listener check.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

            // ACTION_DOWN falls through to this case and shares its handling.
            case MotionEvent.ACTION_UP:

                if (!hasFocus()) {

                    requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
                }

                break;
        }

        // If the listener returns true, the event is consumed and WebView's own touch handling,
        // such as scrolling or link taps, does not run for it.
        if (listener != null && listener.onTouchIntercept(this, event)) {

            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Implemented by the host. Each method receives this view as its source. The methods that
     * return values supply child windows, URLs, the app key and the hosting Activity on request.
     */
    public interface BrowserEventListener {

        WebView createChildWindow(BrowserWebView view, boolean incognito);

        void onWindowClosed(BrowserWebView view);

        void onFinish(BrowserWebView view);

        void onTitleChanged(BrowserWebView view, String title);

        void onIconChanged(BrowserWebView view, Bitmap icon);

        void onProgressChanged(BrowserWebView view, int progress);

        void onPageStarted(BrowserWebView view, String url);

        void onPageFinished(BrowserWebView view, String url);

        void onScrollChanged(BrowserWebView view, int l, int t, int oldl, int oldt);

        boolean allowUrl(BrowserWebView view, String url);

        boolean onTouchIntercept(BrowserWebView view, MotionEvent event);

        boolean shouldInterceptBack(BrowserWebView view);

        void onHistoryUpdated(BrowserWebView view, String url, boolean isReload);

        void onDownloadStart(BrowserWebView view, String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        void onLaunched(BrowserWebView view);

        void onCustomViewShown(BrowserWebView view, VideoView videoView, WebChromeClient.CustomViewCallback cb);

        void onCustomViewHidden(BrowserWebView view);

        void onVideoPrepared(BrowserWebView view);

        void onLoadCanceled(BrowserWebView view);


        String getClickUrl(BrowserWebView view);

        String getJoinUrl(BrowserWebView view);

        String getAppKey(BrowserWebView view);

        Activity getHostActivity(BrowserWebView view);
    }

}
