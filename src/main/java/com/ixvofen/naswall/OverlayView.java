/*
 * Hosts a single full-screen overlay that runs a root check, asks a server for a start page and
 * shows it in a stack of web views. show replaces any overlay still attached, and the static
 * instance lets runScript reach the current overlay until it is detached. The constructor builds
 * the layout, shows a spinner and chains the root check into a POST. Its JSON reply sets the
 * click, jump and refresh-script values and opens the first web view. Later pages are pushed onto
 * webViews and popped on close, and the spinner follows the loading state of the front-most view.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class OverlayView extends RelativeLayout {

	/**
	 * The one live overlay, or null once it has been detached. Both show and runScript go through
	 * it.
	 */
	private static OverlayView instance = null;

	RelativeLayout contentLayout = null;
	private ProgressBar progressBar = null;

	ArrayList<ManagedWebView> webViews = null;

	private Activity activity = null;
	
	private String appKey = null;
	
	String clickUrl = null;
	String jumpUrl = null;
	String refreshScript = null;

	public static void show(final Activity activity, ViewGroup parent, final String appKey, String userData, int age, NASWall.SEX sex, boolean testMode, String userId) {

		// Only one overlay may be shown at a time, so the old one is taken out of its parent
		// before a new one is built.
		if(instance != null) {

			((ViewGroup)instance.getParent()).removeView(instance);
			instance = null;
		}

		instance = new OverlayView(activity, parent.getContext(), appKey, userData, age, sex, testMode, userId);

		parent.addView(instance, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}

	// Runs the refresh script from the server in the front-most page
	public static void runScript() {

		if(instance != null) {

			if(instance.refreshScript != null) {

				// The last list entry was added to contentLayout last, so it is the page drawn on
				// top.
				if(instance.webViews != null && instance.webViews.size() > 0) {
					
					ManagedWebView lastWebView = instance.webViews.get(instance.webViews.size() - 1);
					// Loading a javascript: URL runs the script inside the current page instead of
					// navigating away from it.
					lastWebView.loadUrl((new StringBuilder("javascript:")).append(instance.refreshScript).toString());
				}
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {

		// Clearing the reference makes runScript do nothing for a detached overlay, and lets show
		// skip its removal step.
		instance = null;
		super.onDetachedFromWindow();
	}

	private OverlayView(final Activity hostActivity, final Context context, final String appKey, final String userData, final int age, final NASWall.SEX sex, final boolean testMode, final String userId) {

		super(context);
		
		activity = hostActivity;
		
		this.appKey = appKey;
		
		contentLayout = new RelativeLayout(getContext());
		// Web views go into contentLayout. It is added before the progress bar, so the spinner is
		// drawn above every page.
		addView(contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		{
			progressBar = new ProgressBar(getContext());
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setVisibility(GONE);
			addView(progressBar, lParams);
		}

		showProgress();

		RootChecker.checkRoot(context, new RootChecker.RootCheckCallback() {

			@Override
			public void onResult(boolean hasBlueStacks) {
				
				// The root-check result goes into the init URL together with the user details.
				final String initUrl = AdRequestHelper.buildInitUrlFromSex(context, appKey, testMode, userId, userData, age, sex, hasBlueStacks);

				new HttpFetcher().request(initUrl, HttpFetcher.HttpMethod.POST, new HttpFetcher.FetchCallback() {

					@Override
					public void onResponse(HttpFetcher request) {

						hideProgress();

						boolean error = false;
						
						String responseData = request.body;

						if(responseData != "") {

							try {
								
								JSONObject json = new JSONObject(responseData);

								// Each optional field is copied only when it is present and
								// non-null, so a missing field leaves its value unchanged.
								if (! json.isNull("curl")) {
									
									clickUrl = json.getString("curl");
								}
								
								if (! json.isNull("rfn")) {
									
									refreshScript = json.getString("rfn");
								}
								
								if (! json.isNull("jurl")) {
									
									jumpUrl = json.getString("jurl");
								}

								// Only url is required. Without it the reply counts as an error,
								// even though the other fields may already have been stored.
								if(!json.isNull("url")) {
									
									ManagedWebView childWeb = openChildWebView();

									final String targetURL = json.getString("url");

									// The extra parameter is joined with '&', so the server's url
									// is expected to carry a query string already.
									childWeb.loadUrl((new StringBuilder(targetURL)).append("&owtid=2").toString());
								
								} else {
									
									error = true;
								}
							
							} catch (JSONException e) {

								error = true;
							}

						} else {
							
							error = true;
						}

						if (error) {
							
							// The codes 1 to 3 in the toasts tell apart a failed root check, a
							// failed request and an unusable reply.
							Toast.makeText(context, "(3) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onError() {
						hideProgress();
						Toast.makeText(context, "(2) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onError() {
				hideProgress();
				Toast.makeText(context, "(1) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	private void showProgress() {

		progressBar.setVisibility(View.VISIBLE);
	}

	final void hideProgress() {

		progressBar.setVisibility(View.GONE);
	}

	ManagedWebView.WebViewHost webViewListener = new ManagedWebView.WebViewHost() {
		
		@Override
		public String getClickUrl() {
			
			return clickUrl;
		}
		
		@Override
		public String getJoinUrl() {

			return jumpUrl;
		}

		@Override
		public void onPageStarted() {
			
			showProgress();
		}

		@Override
		public void onPageFinished(ManagedWebView webView) {

			// Only the front-most page hides the spinner. A page that finishes behind it leaves
			// the spinner as it is.
			if(webView == webViews.get(webViews.size() - 1)) {

				hideProgress();
			}
		}

		@Override
		public void onFinish() {
		}

		@Override
		public WebView createChildWebView() {

			// Each new window a page opens becomes a new front-most web view on the stack.
			return openChildWebView();
		}

		@Override
		public void onWebViewClosed() {

			closeChildWebView();
		}

		@Override
		public Activity getHostActivity() {
			
			return activity;
		}

		@Override
		public String getAppKey() {

			return appKey;
		}
	};

	private ManagedWebView openChildWebView() {

		// The list is created on the first open.
		if(webViews == null) {

			webViews = new ArrayList<ManagedWebView>();
		}

		ManagedWebView childWeb = new ManagedWebView(getContext());
		childWeb.setListener(webViewListener);

		webViews.add(childWeb);
		// Added last and at full size, the new view covers every earlier page.
		contentLayout.addView(childWeb, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		return childWeb;
	}

	private void closeChildWebView() {

		hideProgress();

		// Pops the front-most view. The stack must not be empty here, since get(-1) would throw.
		ManagedWebView frontWeb = webViews.get(webViews.size() - 1);

		contentLayout.removeView(frontWeb);
		webViews.remove(frontWeb);
		
		if(webViews.size() != 0) {

			frontWeb = webViews.get(webViews.size() - 1);

			// The spinner was hidden above. It is shown again only if the page now on top is still
			// loading, so it matches that page's state.
			if(frontWeb != null && frontWeb.isLoading()) {

				showProgress();
			}
		}
	}
}
