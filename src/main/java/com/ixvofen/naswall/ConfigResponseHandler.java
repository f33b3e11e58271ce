/*
 * Parses the ad configuration JSON that an HttpFetcher returns and applies it to owner.adView. It
 * sets the click, return-function and join URLs, and the close button's size, margins and image.
 * It then loads the ad page into the ad's WebView. The mode given at construction picks the key
 * that is loaded: 0 loads "url" with "&owtid=1" appended, and 1 loads "csurl". A missing key, a
 * JSON error, an empty body or any other mode shows error (3) and finishes the activity; a failed
 * fetch shows error (2) and finishes the host activity. The close button image is fetched while
 * the page loads, and the button is shown whether or not the image arrives.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

//광고 설정값을 가져오기
final class ConfigResponseHandler implements HttpFetcher.FetchCallback {
	
	/**
	 * Every value parsed from the response is written into fields of owner.adView, so they replace
	 * whatever the ad view held before this response.
	 */
	final AdPermissionCallback owner;
	private final Activity activity;
	private final int mode;
	
	/**
	 * The mode is fixed here and read only once the response arrives, so one handler serves
	 * exactly one kind of page load.
	 */
	ConfigResponseHandler(AdPermissionCallback owner, Activity activity, int mode) {
		
		this.owner = owner;
		this.activity = activity;
		this.mode = mode;
		
	}
	
	public void onResponse(HttpFetcher h) {
		
		// 3번 오류 처리 여부
		boolean isFailed = false;

		if(h.body != "") {
			
			try {
				
				// A malformed body, or getString/getInt on a value of the wrong type, throws
				// JSONException; the catch below turns that into the error (3) path.
				JSONObject json = new JSONObject(h.body);
				
				// 클릭 URL을 설정한다.
				if(json.isNull("curl") == false)
					owner.adView.clickUrl = json.getString("curl");

				// return function을 설정한다.
				if(json.isNull("rfn") == false)
					owner.adView.returnFunctionName = json.getString("rfn");
				
				// join URL을 설정한다.
				if(json.isNull("jurl") == false)
					owner.adView.joinUrl = json.getString("jurl");
				
				// 닫기 버튼 설정하기 
				if(json.isNull("cbtn") == false) {
					
					// Each cbtn key is optional, and an absent key keeps the ad view's previous
					// value, so the layout below is always built from a complete set of numbers.
					JSONObject cbtn = json.getJSONObject("cbtn");
					
					// url
					if(cbtn.isNull("u") == false) {
						
						owner.adView.closeButtonUrl = cbtn.getString("u");
						
					}
					
					//width
					if(cbtn.isNull("w") == false) {
						
						owner.adView.closeButtonWidth = cbtn.getInt("w");
						
					}
					
					//height
					if(cbtn.isNull("h") == false) {
						
						owner.adView.closeButtonHeight = cbtn.getInt("h");
						
					}
					
					//topMargin
					if(cbtn.isNull("t") == false) {						
						owner.adView.closeButtonTopMargin = cbtn.getInt("t");
					}
					
					//rightMargin
					if(cbtn.isNull("r") == false) {						
						owner.adView.closeButtonRightMargin = cbtn.getInt("r");
					}
					
					
					// 닫기 버튼 설정값이 변경됐을 때 설정값 업데이트
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)owner.adView.closeButtonView.getLayoutParams();
					// The dp values become pixels through the screen density and are truncated by
					// the cast: w=30 at density 2.0 gives 60 px, and w=25 at density 1.5 gives
					// 37.5, stored as 37.
					lp.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, owner.adView.closeButtonWidth, activity.getResources().getDisplayMetrics());
					lp.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, owner.adView.closeButtonHeight, activity.getResources().getDisplayMetrics());
					lp.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, owner.adView.closeButtonTopMargin, activity.getResources().getDisplayMetrics());
					lp.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, owner.adView.closeButtonRightMargin, activity.getResources().getDisplayMetrics());

				}

				
				// 닫기 버튼 이미지를 로딩하기
				if(owner.adView.closeButtonUrl == null || owner.adView.closeButtonUrl.equals("")) {
					
					// 닫기 버튼을 보이게 한다.
					owner.adView.closeButtonView.setVisibility(View.VISIBLE);
					
				}
				else {					
										
					// A separate fetcher is used for the image, because an HttpFetcher keeps one
					// request's callback and result in its own fields.
					HttpFetcher http = new HttpFetcher();
					http.getData(owner.adView.closeButtonUrl, new HttpFetcher.FetchCallback() {

						public void onResponse(HttpFetcher h) {
							
							// bitmap 생성
							byte[] buf = h.data.toByteArray();
							// decodeByteArray returns null for bytes it cannot decode, and in that
							// case the button keeps its current image.
							Bitmap bMap = BitmapFactory.decodeByteArray(buf, 0, h.data.toByteArray().length);
	
							 
							if (bMap != null) {
								
								// 닫기버튼을 설정한다.
								AdView.setCloseButtonImage(owner.adView, activity, owner.adView.closeButtonView, bMap);
							
							}
							
							// 닫기 버튼을 보이게 한다.
							owner.adView.closeButtonView.setVisibility(View.VISIBLE);
							
						}

						// A failed image fetch still shows the button, so it never stays hidden
						// just because its image could not be loaded.
						public void onError() {
							
							// 닫기 버튼을 보이게 한다.
							owner.adView.closeButtonView.setVisibility(View.VISIBLE);
							
						}

					});

				}

				// 설정값 로딩 이후에 광고를 노출한다.
				switch(mode) {
					// The page load starts right away; it does not wait for the close button image
					// requested above.
					case 0: {
						
						// 서비스 URL을 설정하고 웹뷰를 로드한다.
						if(json.isNull("url") == false) {
							// The marker is appended with "&", so a url such as "...?id=5" becomes
							// "...?id=5&owtid=1"; this assumes the url already has a query string.
							owner.adView.webView.loadUrl(json.getString("url")+"&owtid=1");
						}
						else {
							
							isFailed = true;
							
						}
						
						break;
						
					}
					case 1: {
						
						// csurl을 로드한다.
						if(json.isNull("csurl") == false) {
							
							owner.adView.webView.loadUrl(json.getString("csurl"));
							
						}
						else {
							
							isFailed = true;
							
						}
						
						break;
						
					}
					default: isFailed = true;
				}

			} catch (JSONException e) {
				
				isFailed = true;
				
			}
				
		}
		else {
			
			isFailed = true;
				
		}

		if(isFailed) {
			
			// 3번 오류메시지
			Toast.makeText(activity, "(3) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();

			// Finishing right after the toast closes the screen, because there is no ad page to
			// show.
			activity.finish();
			
		}
		
	}		

	/**
	 * Runs when the configuration fetch itself fails; it uses the ad view's host activity rather
	 * than the activity passed in.
	 */
	public void onError() {
		
		// 2번 오류메시지
		Toast.makeText(owner.adView.hostActivity, "(2) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
		
		owner.adView.hostActivity.finish();
		
	}
	
}
