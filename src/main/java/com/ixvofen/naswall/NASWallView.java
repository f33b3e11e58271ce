/*
 * A full-screen layout that hosts a stack of BrowserWebView tabs over a centred progress spinner,
 * with at most one live instance held in a static field. show() removes any earlier instance and
 * attaches a new one. The constructor shows the spinner and starts a root check; its
 * StartupCallback contacts the server, and ServerResponseHandler then fills clickUrl, jsCallback
 * and jumpUrl through the static setters and opens the first tab. Child windows opened by pages
 * push more tabs and closed windows pop them, so the last tab in the stack is always the visible
 * one.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.ArrayList;

public class NASWallView extends RelativeLayout {

    public RelativeLayout contentLayout = null;
    public ProgressBar progressBar = null;
    /**
     * Ordered bottom to top, so the last element is the front tab used for progress decisions and
     * the JS callback; null until the first tab is added.
     */
    public ArrayList<BrowserWebView> tabStack = null;

    public Activity activity = null;
    public String appKey = null;
    public String clickUrl = null;
    public String jumpUrl = null;
    public String jsCallback = null;

    /**
     * Cleared when the view leaves the window, so dismiss() does nothing after detach.
     */
    public static NASWallView instance = null;

    public static void show(Activity activity, ViewGroup parent, final String appKey, final String userData, final int age, final NASWall.SEX sex, final boolean testMode, final String userId) {
        // The old instance is detached from its own parent, and the new one is added to the given
        // parent, which may be a different group.
        if (instance != null) {
            // 이전 화면 제거
            ((ViewGroup)instance.getParent()).removeView(instance);
            instance = null;
        }
        instance = new NASWallView(activity, parent.getContext(), appKey, userData, age, sex, testMode, userId);
        parent.addView(instance, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only runs the stored JavaScript callback in the front tab; it neither removes the view nor
     * clears instance.
     */
    public static void dismiss() {
        if (instance != null) {
            instance.runJsCallback();
        }
    }

    public NASWallView(Activity activity, final Context context, final String appKey, final String userData, final int age, final NASWall.SEX sex, final boolean testMode, final String userId) {
        super(context);

        this.activity = activity;
        this.appKey = appKey;

        contentLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(contentLayout, layoutParams);

        progressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setVisibility(GONE);
        addView(progressBar, param);

        // The spinner stays up until the root-check error, the server reply, or a page finish on
        // the front tab hides it.
        showProgress();

        // 루팅 체크
        RootChecker.checkRoot(context, new StartupCallback(this, context, appKey, testMode, userId, userData, age, sex));

    }

    /**
     * Lazily creates the stack, then pushes the tab onto tabStack and adds it last to
     * contentLayout, so it is drawn over earlier tabs and stack order matches drawing order.
     */
    private BrowserWebView addTab() {

        if (tabStack == null) {
            tabStack = new ArrayList<>();
        }

        BrowserWebView tab = new BrowserWebView(getContext());
        tab.setListener(tabListener);
        tabStack.add(tab);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(tab, layoutParams);

        return tab;

    }

    /**
     * Pops the front tab; tabStack must be non-null and non-empty, since get(size - 1) on an empty
     * list throws.
     */
    private void closeTab() {

        // The spinner is hidden first and shown again only if the tab now on top is still loading,
        // so it follows the new front tab rather than the closed one.
        hideProgress();

        // 마지막 탭
        BrowserWebView tab = tabStack.get(tabStack.size() - 1);
        // 마지막 탭 삭제
        contentLayout.removeView(tab);
        // 마지막 탭 제거
        tabStack.remove(tab);

        // 다음 탭 로딩 중인 경우 로딩 상태로 변경
        if (tabStack.size() != 0) {
            BrowserWebView nextTab = tabStack.get(tabStack.size() - 1);
            if (nextTab != null) {
                if (nextTab.isLoading()) {
                    showProgress();
                }
            }
        }

    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * These static accessors let the startup and response handlers reach this view's private and
     * public state.
     */
    public static void hideProgressFor(NASWallView view) {
        view.hideProgress();
    }

    /**
     * Returns the value passed in, so a caller can use the assignment inline.
     */
    public static String setClickUrl(NASWallView view, String clickUrl) {
        view.clickUrl = clickUrl;
        return clickUrl;
    }

    public static String setJsCallback(NASWallView view, String jsCallback) {
        view.jsCallback = jsCallback;
        return jsCallback;
    }

    public static String setJumpUrl(NASWallView view, String jumpUrl) {
        view.jumpUrl = jumpUrl;
        return jumpUrl;
    }

    /**
     * Returns the new tab so the caller can load the first page into it.
     */
    public static BrowserWebView createTab(NASWallView view) {
        return view.addTab();
    }

    // 브라우저 탭 리스너
    public BrowserWebView.BrowserEventListener tabListener = new BrowserWebView.BrowserEventListener() {
        // One listener instance serves every tab, and the getters read the fields at call time, so
        // values stored after a tab was created are still seen.
        @Override
        public String getClickUrl(BrowserWebView w) {
            return clickUrl;
        }

        @Override
        public String getJoinUrl(BrowserWebView w) {
            return jumpUrl;
        }

        @Override
        public String getAppKey(BrowserWebView w) {
            return appKey;
        }

        @Override
        public boolean onTouchIntercept(final BrowserWebView w, MotionEvent e) {
            return false;
        }

        // Every child window becomes a new tab on top of the stack, whatever parentTab says.
        @Override
        public WebView createChildWindow(BrowserWebView w, boolean parentTab) {
            return addTab();
        }

        @Override
        public void onScrollChanged(BrowserWebView w, int l, int t, int oldl, int oldt) {}

        @Override
        public boolean shouldInterceptBack(BrowserWebView w) {
            return false;
        }

        @Override
        public void onPageStarted(BrowserWebView w, String url) {
            // Any tab starting a page shows the spinner, but only the front tab finishing hides
            // it, so a background tab cannot clear it.
            showProgress();
        }

        @Override
        public void onLaunched(BrowserWebView w) {}

        @Override
        public void onPageFinished(BrowserWebView w, String url) {
            // Compares by identity with the top of the stack; a finish from a tab underneath
            // leaves the spinner unchanged.
            if (w == tabStack.get(tabStack.size() - 1)) {
                hideProgress();
            }
        }

        @Override
        public void onFinish(BrowserWebView w) {}

        @Override
        public void onProgressChanged(BrowserWebView w, int progress) {}

        @Override
        public void onTitleChanged(BrowserWebView w, String title) {}

        @Override
        public void onIconChanged(BrowserWebView w, Bitmap icon) {}

        @Override
        public void onDownloadStart(BrowserWebView w, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {}

        @Override
        public boolean allowUrl(BrowserWebView w, String url) {
            return true;
        }

        @Override
        public void onWindowClosed(BrowserWebView w) {
            // closeTab always removes the last element, not w, so this relies on the closing
            // window being the front tab.
            closeTab();
        }

        @Override
        public void onHistoryUpdated(BrowserWebView w, String url, boolean reload) {}

        @Override
        public void onCustomViewShown(BrowserWebView w, VideoView v, WebChromeClient.CustomViewCallback c) {}

        public void onVideoPrepared(BrowserWebView w) {}

        @Override
        public void onCustomViewHidden(BrowserWebView w) {
            onVideoPrepared(w);
        }

        @Override
        public void onLoadCanceled(BrowserWebView w) {}

        @Override
        public Activity getHostActivity(BrowserWebView w) {
            // Hands tabs the Activity passed to show(), not the parent's Context.
            return activity;
        }
    };

    @Override
    public void onDetachedFromWindow() {
        // Clearing the static reference keeps the detached view from being reached by dismiss() or
        // kept alive through instance.
        instance = null;
        super.onDetachedFromWindow();
    }

    public void runJsCallback() {
        // 브라우저 JS 콜백 실행
        if (jsCallback != null && tabStack != null) {
            if (tabStack.size() > 0) {
                // The callback string runs as a javascript: URL in the front tab only, and nothing
                // happens until the server has supplied it and at least one tab exists.
                tabStack.get(tabStack.size()-1).loadUrl("javascript:" + jsCallback);
            }
        }
    }

}
