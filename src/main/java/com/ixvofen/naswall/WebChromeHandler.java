/*
 * Forwards WebView chrome events to one ChromeEventListener with this handler as the source, in
 * most cases before calling the WebChromeClient default. New-window requests are served by asking
 * the listener for a child WebView. A custom view holding a focused VideoView is taken out of its
 * frame, given to the listener, and watched for prepare, completion and error, each of which is
 * reported back. The JavaScript dialog overrides only return the default result.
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

public final class WebChromeHandler extends WebChromeClient {

    public WebView webView = null;

    /**
     * Set only when onShowCustomView accepts a VideoView.
     */
    public CustomViewCallback customViewCallback = null;

    public ChromeEventListener listener = null;

    public void setWebView(WebView webView) {

        this.webView = webView;
    }

    public void setListener(ChromeEventListener listener) {

        this.listener = listener;
    }

    /**
     * Asks the listener for a child with incognito set to true. If there is no listener, or it
     * returns null, the default runs, which declines to create the window.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {

        if (listener != null) {

            WebView childWindow = listener.createChildWindow(this, true);

            if (childWindow != null) {

                // WebView passes a WebViewTransport in resultMsg.obj for new-window requests.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

                transport.setWebView(childWindow);
                // The message must be sent after the transport holds the child, otherwise the new
                // window is never connected to it.
                resultMsg.sendToTarget();
                return true;
            }
        }

        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView window) {

        if (listener != null) {

            listener.closeWindow(this);
        }

        super.onCloseWindow(window);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

        if (listener != null) {

            listener.onTitleReceived(this, title);
        }

        super.onReceivedTitle(view, title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        if (listener != null) {

            listener.onProgressChanged(this, newProgress);
        }

        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {

        if (listener != null) {

            listener.onIconReceived(this, icon);
        }

        super.onReceivedIcon(view, icon);
    }

    /**
     * Only a FrameLayout whose focused child is a VideoView is handled. Any other custom view
     * returns without storing the callback or notifying the listener.
     */
    public void onShowCustomView(View view, CustomViewCallback callback) {

        if (!(view instanceof FrameLayout)) {

            return;
        }

        FrameLayout main = (FrameLayout) view;
        View focused = main.getFocusedChild();

        if (focused instanceof VideoView) {

            this.customViewCallback = callback;

            VideoView videoView;

            // The video is detached from its frame so the listener can attach it elsewhere, since
            // a view can have only one parent.
            main.removeView(videoView = (VideoView) main.getFocusedChild());

            if (listener != null) {

                listener.onCustomViewShown(WebChromeHandler.this, videoView, callback);
            }

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mediaPlayer) {

                    if (listener != null) {

                        listener.onVideoPrepared(WebChromeHandler.this);
                    }
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mediaPlayer) {

                    // Completion stops the player and goes through onHideCustomView, which
                    // notifies the listener and then runs the default.
                    mediaPlayer.stop();
                    onHideCustomView();
                }
            });

            // An error also reports the view as hidden. Returning true handles the error here,
            // so the completion listener does not report it hidden a second time.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                    if (listener != null) {

                        listener.onCustomViewHidden(WebChromeHandler.this);
                    }

                    return true;
                }
            });

            videoView.start();
        }
    }

    @Override
    public void onHideCustomView() {

        if (listener != null) {

            listener.onCustomViewHidden(this);
        }

        super.onHideCustomView();
    }

    /**
     * The JavaScript dialog overrides only call the WebChromeClient default and return its result.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {

        return super.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * Implemented by the owner of the handler. Every method receives the handler itself as its
     * source.
     */
    public interface ChromeEventListener {

        WebView createChildWindow(WebChromeHandler view, boolean incognito);

        void closeWindow(WebChromeHandler view);


        void onTitleReceived(WebChromeHandler view, String title);

        void onIconReceived(WebChromeHandler view, Bitmap icon);

        void onProgressChanged(WebChromeHandler view, int progress);


        void onCustomViewShown(WebChromeHandler view, VideoView videoView, CustomViewCallback cb);

        void onCustomViewHidden(WebChromeHandler view);


        void onVideoPrepared(WebChromeHandler view);

    }

}
