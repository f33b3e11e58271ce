/*
 * Owns the view tree of the wall screen: a RelativeLayout with a stack of ManagedWebViews at the
 * bottom and a close button and progress bar above them. init builds the views, starts a one-shot
 * progress task on a daemon Timer and hands off to RootChecker with an AdPermissionCallback
 * carrying the request parameters. The reply's handlers reach the fields through the static
 * accessors at the end. The web views reach this class only through webViewHost, whose methods
 * read the same fields and manage the window stack.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The screen of the NASWall activity: the wall's web view with its child windows, a close button
 * that stays hidden until the init reply has set it up, and a progress view. init starts the chain
 * root check, AdPermissionCallback, init request, ConfigResponseHandler, which fills the fields
 * below and loads the wall.
 */
final class AdView {

	/**
	 * Set in init; every later method assumes init has already run.
	 */
	Activity hostActivity = null;

	RelativeLayout rootLayout = null;
	ManagedWebView webView = null;
	Button closeButtonView = null;
	ProgressBar progressView = null;

	// The main web view first, then the windows the page opened
	final ArrayList<ManagedWebView> webViews = new ArrayList<ManagedWebView>();

	/**
	 * Given to the web views through webViewHost.getAppKey.
	 */
	private String appKey = null;
	/**
	 * Cancelled the first time any web view finishes a page; a cancelled Timer cannot schedule
	 * again.
	 */
	private Timer progressTimer = null;

	// Set from the init reply
	String clickUrl = null;
	/**
	 * A JavaScript call that resume runs in the front web view; while it is null there is no
	 * refresh.
	 */
	String returnFunctionName = null;
	String joinUrl = null;
	String closeButtonUrl = null;

	// Close button size and margins in dp, until the reply's "cbtn" replaces them
	int closeButtonWidth = 30;
	int closeButtonHeight = 30;
	int closeButtonTopMargin = 10;
	int closeButtonRightMargin = 10;

	final void init(Activity activity, int openType, String appKey, String userData, boolean testMode, String userId, int targetAge, int targetSex) {

		this.hostActivity = activity;
		this.appKey = appKey;

		rootLayout = new RelativeLayout(activity);
		rootLayout.setBackgroundColor(Color.WHITE);

		// Created while rootLayout is still empty, so the main web view takes index 0, below the
		// close button and progress view added next.
		webView = createWebView();

		closeButtonView = new Button(activity);
		closeButtonView.setText("닫기");
		closeButtonView.setTextColor(Color.WHITE);
		closeButtonView.setPadding(0, 0, 0, 0);
		ReviewResponseHandler.setViewBackground(closeButtonView, placeholderBackground());
		// INVISIBLE, not GONE, so the button keeps its place in the layout until the reply sets it
		// up.
		closeButtonView.setVisibility(View.INVISIBLE);
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hostActivity.finish();
			}
		});
		// Uses the field values as they are now, the 30 dp defaults; later changes to those fields
		// do not resize this button by themselves.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ReviewResponseHandler.dpToPixels(activity, closeButtonWidth), ReviewResponseHandler.dpToPixels(activity, closeButtonHeight));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.topMargin = ReviewResponseHandler.dpToPixels(activity, closeButtonTopMargin);
		lp.rightMargin = ReviewResponseHandler.dpToPixels(activity, closeButtonRightMargin);
		rootLayout.addView(closeButtonView, lp);

		progressView = new ProgressBar(activity);
		progressView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		plp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(progressView, plp);

		activity.setContentView(rootLayout);

		// A daemon timer does not keep the process alive; a delay of 0 runs the task at once on
		// the timer's thread, not on the UI thread.
		progressTimer = new Timer(true);
		progressTimer.schedule(new ShowProgressTask(this, activity), 0);

		RootChecker.checkRoot(activity, new AdPermissionCallback(this, activity, appKey, testMode, userId, userData, targetAge, targetSex, openType));
	}

	// Runs the page's refresh function when the screen comes back
	final void resume() {

		// The function runs in the last web view, which is the front child window when one is
		// open.
		if (returnFunctionName != null && webViews.size() > 0) {
			webViews.get(webViews.size() - 1).loadUrl("javascript:" + returnFunctionName);
		}
	}

	// Closes the front child window, or goes back in the web view; false lets the activity finish
	final boolean handleBackPress() {

		// An open child window is closed before history is used, and only the main web view's
		// history is consulted.
		if (webViews.size() > 1) {
			closeFrontWebView();
			return true;
		}
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	static void setCloseButtonImage(AdView view, Activity activity, View button, Bitmap bitmap) {

		ReviewResponseHandler.setViewBackground(button, new BitmapDrawable(activity.getResources(), bitmap));
		if (button instanceof TextView) {
			((TextView) button).setText("");
		}
	}

	// The plain look of the close button until the reply's image replaces it
	private static StateListDrawable placeholderBackground() {

		GradientDrawable normal = new GradientDrawable();
		normal.setColor(Color.parseColor("#555555"));
		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(Color.parseColor("#222222"));
		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, so the empty catch-all has to
		// come after the pressed state.
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] {}, normal);
		return states;
	}

	private ManagedWebView createWebView() {

		// Every web view, main or child, gets the same webViewHost listener.
		ManagedWebView child = new ManagedWebView(hostActivity);
		child.setListener(webViewHost);
		// The new view goes at index size minus 1, just above the earlier web views and below the
		// close button and progress view. For example, a second window goes to index 1 and pushes
		// the close button to 2.
		webViews.add(child);
		// Below the close button and the progress view
		rootLayout.addView(child, webViews.size() - 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return child;
	}

	private void closeFrontWebView() {

		// Hides the spinner, which a load in the closed window may have left visible.
		progressView.setVisibility(View.GONE);
		ManagedWebView front = webViews.remove(webViews.size() - 1);
		rootLayout.removeView(front);
		front.destroy();
	}

	private final ManagedWebView.WebViewHost webViewHost = new ManagedWebView.WebViewHost() {

		@Override
		public String getClickUrl() {
			return clickUrl;
		}

		@Override
		public String getJoinUrl() {
			return joinUrl;
		}

		@Override
		public String getAppKey() {
			return appKey;
		}

		@Override
		public Activity getHostActivity() {
			return hostActivity;
		}

		@Override
		public WebView createChildWebView() {
			return createWebView();
		}

		// naswallprotocol://close and window.close(): the front child window, or the screen
		@Override
		public void onWebViewClosed() {
			// The main web view is never closed this way; when it is the only one left, the whole
			// screen finishes.
			if (webViews.size() > 1) {
				closeFrontWebView();
			} else {
				hostActivity.finish();
			}
		}

		@Override
		public void onPageStarted() {
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(ManagedWebView view) {
			// Cancelling stops the progress task if it has not run yet; later calls only cancel
			// again.
			progressTimer.cancel();
			// Only the front window's finished load hides the spinner; a window behind it
			// finishing does not.
			if (view == webViews.get(webViews.size() - 1)) {
				progressView.setVisibility(View.GONE);
			}
		}

		// naswallprotocol://finish
		@Override
		public void onFinish() {
			hostActivity.finish();
		}
	};

	// The accessors that the init reply's handlers use

	static View getCloseButton(AdView view) {
		return view.closeButtonView;
	}

	static Activity getActivity(AdView view) {
		return view.hostActivity;
	}

	static WebView getWebView(AdView view) {
		return view.webView;
	}

	static String getCloseButtonImageUrl(AdView view) {
		return view.closeButtonUrl;
	}

	static void setCloseButtonImageUrl(AdView view, String url) {
		view.closeButtonUrl = url;
	}

	static void setClickUrl(AdView view, String url) {
		view.clickUrl = url;
	}

	static void setReturnFunctionName(AdView view, String name) {
		view.returnFunctionName = name;
	}

	static void setJoinUrl(AdView view, String url) {
		view.joinUrl = url;
	}

	static int getCloseButtonWidth(AdView view) {
		return view.closeButtonWidth;
	}

	static void setCloseButtonWidth(AdView view, int width) {
		view.closeButtonWidth = width;
	}

	static int getCloseButtonHeight(AdView view) {
		return view.closeButtonHeight;
	}

	static void setCloseButtonHeight(AdView view, int height) {
		view.closeButtonHeight = height;
	}

	static int getCloseButtonTop(AdView view) {
		return view.closeButtonTopMargin;
	}

	static void setCloseButtonTop(AdView view, int top) {
		view.closeButtonTopMargin = top;
	}

	static int getCloseButtonRight(AdView view) {
		return view.closeButtonRightMargin;
	}

	static void setCloseButtonRight(AdView view, int right) {
		view.closeButtonRightMargin = right;
	}
}
