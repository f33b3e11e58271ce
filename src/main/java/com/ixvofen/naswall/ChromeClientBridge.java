/*
 * Adapts WebChromeClient events to a single optional ChromeEventListener. Window creation and
 * closing, title, icon and progress updates, and full-screen video are forwarded to it.
 * onShowCustomView does not call the superclass. onCreateWindow calls it only when the listener
 * supplies no view, and the other event overrides always call it. For a full-screen video, the
 * focused VideoView is taken out of the platform's FrameLayout, handed to the listener and
 * started, and its media callbacks drive the later hide events. The JS dialog overrides only defer
 * to the superclass.
 */
package com.ixvofen.naswall;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

final class ChromeClientBridge extends WebChromeClient {

    /**
     * Null by default; every callback checks for null before using it.
     */
    ChromeEventListener listener = null;

    final void setListener(ChromeEventListener listener) {
        this.listener = listener;
    }

    /**
     * A new window is attached only when the listener returns a WebView: the transport is filled,
     * the message sent and true returned. Otherwise the super result is returned.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (listener != null) {
            // The flag is always true here.
            WebView wv = listener.createWindow(true);
            if (wv != null) {
                // By the platform contract resultMsg.obj is a WebViewTransport; sending the
                // message delivers the new WebView to the page that asked for the window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(wv);
                resultMsg.sendToTarget();
                return true;
            }
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (listener != null) {
            listener.onWindowClosed();
        }
        super.onCloseWindow(window);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (listener != null) {
            listener.onTitleReceived(title);
        }
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (listener != null) {
            listener.onProgressChanged(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (listener != null) {
            listener.onIconReceived(icon);
        }
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only a FrameLayout whose focused child is a VideoView is handled; any other custom view
        // gets no handling here.
        if (view instanceof FrameLayout) {
            FrameLayout full = (FrameLayout) view;
            View focusedChild = full.getFocusedChild();
            if (focusedChild instanceof VideoView) {
                VideoView video = (VideoView) focusedChild;

                // The video is detached from its container so the listener can add it to its own
                // layout, because an Android view can have only one parent.
                full.removeView(video);

                if (listener != null) {
                    listener.onCustomViewShown(video, callback);
                }

                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (listener != null) {
                            listener.onVideoPrepared();
                        }
                    }
                });

                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Stops playback and goes through the normal hide path, so the listener
                        // gets onCustomViewHidden and the superclass hide also runs.
                        mp.stop();
                        onHideCustomView();
                    }
                });

                video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (listener != null) {
                            listener.onCustomViewHidden();
                        }
                        // Handled here: the completion listener is not called as well, so
                        // onCustomViewHidden arrives once for one error.
                        return true;
                    }
                });

                // Playback is requested at once; onVideoPrepared reaches the listener when the
                // player reports ready.
                video.start();
            }
        }
    }

    @Override
    public void onHideCustomView() {
        if (listener != null) {
            listener.onCustomViewHidden();
        }
        super.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * Receiver for every forwarded event. createWindow returns the view that hosts a new window,
     * or null to fall back to the default.
     */
    interface ChromeEventListener {

        WebView createWindow(boolean createView);

        void onWindowClosed();

        void onTitleReceived(String title);

        void onIconReceived(Bitmap icon);

        void onProgressChanged(int newProgress);

        void onCustomViewShown(VideoView view, CustomViewCallback callback);

        void onCustomViewHidden();

        void onVideoPrepared();
    }
}
