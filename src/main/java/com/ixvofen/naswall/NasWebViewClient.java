/*
 * Watches navigation in the ad WebView. Page start and end are passed to a listener. Links with
 * the naswallprotocol scheme are handled as commands: close, finish, run an installed app, show
 * the join dialog, return the join URL, check whether an app is installed, open a URL, or open a
 * market. These commands answer the page by running JavaScript callbacks it names. Links with the
 * intent, market, tel and mailto schemes are handed to other apps, and all other URLs load
 * normally. Returning true stops the WebView from loading the URL itself. An SSL error cancels the
 * load.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

// WebViewClient
class NasWebViewClient extends WebViewClient {
	
	/**
	 * Supplies the activity, app key, join URL and click URL that the commands need and receives
	 * their events; allowUrl can block any URL before its scheme is looked at, and onLaunched runs
	 * after another app is started.
	 */
	interface WebViewListener {
		
		public boolean allowUrl(String url);
		public void onPageStart(String url);
		public void onPageEnd(String url);
		public void onLaunched();
		public void onClose();
		public void onFinish();		
		public String getJoinUrl();
		public String getClickUrl();
		public String getAppKey();
		public Activity getActivity();
		
	}
	
	/**
	 * null until setListener is called; every use below checks for null first, and without a
	 * listener protocol commands are consumed and ignored.
	 */
	private WebViewListener listener;
	
	final void setListener(WebViewListener listener) {
		
		this.listener = listener;
		
	}
	
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

		// The listener hears about the page before the default handling runs.
		if(listener != null)
			listener.onPageStart(url);
		
		super.onPageStarted(view, url, favicon);

    }

	@Override
    public void onPageFinished(WebView view, String url) {

		if(listener != null)
			listener.onPageEnd(url);
		
		super.onPageFinished(view, url);

    }
	
	/**
	 * Returning true means this method handled the URL; falling back to super lets the WebView
	 * load it as a page.
	 */
	@Override
  public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            // A null URL goes straight to the default handling, because the code below needs a
            // string to parse.
            if(url == null) {

                    return super.shouldOverrideUrlLoading(view, url);

            }

            // A URL the listener refuses is consumed, so the current page stays and nothing else
            // runs.
            if(listener != null) {
            	if(listener.allowUrl(url) == false)
            		return true;
            }

            try {
                                            
                    Uri uri = Uri.parse(url);
                    
                    // A URL with no scheme, such as a bare path, gets the default handling.
                    if(uri.getScheme() == null) {

                            return super.shouldOverrideUrlLoading(view, url);

                    }
                    
                    
                    if(uri.getScheme().equalsIgnoreCase("naswallprotocol")) {

                    	// Commands are consumed even with no listener, so a protocol link never
                    	// loads as a page.
                    	if(listener == null)
                    		return true;
                    	
                    	
                    	if(uri.getHost().equalsIgnoreCase("close")) {
                        		
                    		listener.onClose();
                    		
                    		return true;
                    		
                    	}
                    	else if(uri.getHost().equalsIgnoreCase("finish")) {
                    		
                    		listener.onFinish();
                    		
                    		return true;
                    		
                    	}
                        // 설치된 앱 실행하기
                        else if(uri.getHost().equalsIgnoreCase("apprun")) {
                        	
                        	// pid names the package; cb is called after a launch and cbf when
                        	// there is no app to launch.
                        	String packageName = uri.getQueryParameter("pid");
                        	String cb = uri.getQueryParameter("cb");
                        	String cbf = uri.getQueryParameter("cbf");
                        	
                        	PackageManager pm = view.getContext().getPackageManager();
                        	boolean appInstalled = true;
 

							// getPackageInfo throws NameNotFoundException when the package is not
							// installed, and that is how installation is detected here.
							try {
							 
								pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
							 
							 
							} catch (PackageManager.NameNotFoundException e) {
							 
								appInstalled = false;
							 
							}
                        	
                        	// Intent를 만들고 (실행 화면이 없는 앱은 실행할 수 없다)
                        	Intent intent = appInstalled ? pm.getLaunchIntentForPackage(packageName) : null;
                        	// An installed app with no launcher activity has no launch intent and
                        	// takes the cbf path, the same as a missing app.
                        	if(intent != null) {

                        		// 프로그램을 실행한다.
                        		view.getContext().startActivity(intent);
                        		
                        		// 실행 결과를 리턴한다.
                        		if(isCallbackName(cb))
                        			view.loadUrl("javascript:"+cb+"();");
                        		
                        	}
                        	else {
                        		
                        		if(isCallbackName(cbf))
                        			view.loadUrl("javascript:"+cbf+"();");
                        		
                        	}
                        	
                        	return true;
                        	
                        }
                        // 광고 참여 처리
                        else if(uri.getHost().equalsIgnoreCase("join")) {
                        	
                        	// 필요 파라메터를 초기화한다.
                        	final Activity activity = listener.getActivity();
                        	// The dialog's activity and app key come from the listener at the
                        	// moment the link is clicked.
                        	final String appKey = listener.getAppKey();

                        	// URL 쿼리 파라메터를 받는다.
                        	String adCode = uri.getQueryParameter("a");
                        	// atcid and ajsid must be decimal integers: if either is missing or
                        	// not a number, parseInt throws, the catch below takes over and the
                        	// link is still consumed.
                        	int atcId = Integer.parseInt(uri.getQueryParameter("atcid"));
                        	int ajsId = Integer.parseInt(uri.getQueryParameter("ajsid"));
                        	String title = uri.getQueryParameter("t");
                        	String price = uri.getQueryParameter("p");
                        	String message = uri.getQueryParameter("m");
                        	String reward = uri.getQueryParameter("r");
                        	String iconUrl = uri.getQueryParameter("i");
                        	String buttonText = uri.getQueryParameter("bt");
                        	String ss_g = uri.getQueryParameter("ss_g");
                        	String ss_n = uri.getQueryParameter("ss_n");
                        	String ss_t = uri.getQueryParameter("ss_t");
                        	final String cb = uri.getQueryParameter("cb");
                        	        	

                        	// All query values go to AdDialog.show as they are, and the click
                        	// listener runs the page's cb callback only when cb is a valid script
                        	// name.
                        	AdDialog.show(activity, view.getContext(), appKey, adCode, atcId, ajsId, title, price, message, reward, iconUrl, buttonText, ss_g, ss_n, ss_t, new View.OnClickListener() {
                        		
                				public void onClick(View v) {
                                    
                					// 클릭 시 자바스크립트 콜백을 호출한다.
                					if(isCallbackName(cb))
                						view.loadUrl("javascript:"+cb+"();");
                                    
                				}
                				
                        	});
                                          	
                        	return true;
                        	
                        }
                        // 참여 URL을 콜백으로 전달하기
                        else if(uri.getHost().equalsIgnoreCase("joinurl")) {
                        	
                        	// 콜백 파라메터를 받는다.
                        	String cb = uri.getQueryParameter("cb");
                        	
                        	// 참여 URL을 생성한다.
                        	String joinUrl = null;
                        	// The join URL is sent back only when the listener has one and cb is
                        	// valid; otherwise nothing is called back.
                        	if((joinUrl = listener.getJoinUrl()) != null && isCallbackName(cb)) {


                        		// A join URL ending in "x=1" reaches the page as
                        		// cb("...x=1&ajlid=2&acc=<hashes>"), with the account hashes from
                        		// AdRequestHelper.
                        		joinUrl += "&ajlid=2&acc="+AdRequestHelper.getGoogleAccountHashes(view.getContext());
                                
                        		view.loadUrl("javascript:"+cb+"(\""+joinUrl+"\");");                                	
                        		
                        	}

                        	
                        	return true;
                        	
                        }
                        // 설치유무 체크하기
                        else if(uri.getHost().equalsIgnoreCase("instchk")) {
                        	
                        	// pid names the package, aid is the ad id, cbs is called when the app
                        	// is installed and cbf when it is not.
                        	String packageName = uri.getQueryParameter("pid");
                        	String aid = uri.getQueryParameter("aid");
                        	String cbs = uri.getQueryParameter("cbs");
                        	String cbf = uri.getQueryParameter("cbf");
                        	
                        	// 광고 아이디는 숫자로 스크립트에 들어간다.
                        	if(aid == null || aid.matches("\\d+") == false)
                        		return true;
                        	
                        	PackageManager pm = view.getContext().getPackageManager();
                        	boolean appInstalled = true;
                        	
							try {
							 
								pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
							 
							 
							} catch (PackageManager.NameNotFoundException e) {
							 
								appInstalled = false;
							 
							}
                        	
                        	// An installed app with aid 123 calls cbs(123, "<click url>"); if the
                        	// listener has no click URL, nothing is called.
                        	if(appInstalled) {
                        		

                        		String instData = null;
                        		if((instData = listener.getClickUrl()) != null && isCallbackName(cbs)) {
                        		
	                        		// 설치 결과를 리턴한다.
	                        		view.loadUrl("javascript:"+cbs+"("+aid+", \""+instData+"\");");
                        		
                        		}
                        		
                        	}
                        	else {

                        		// 설치 결과를 리턴한다.
                        		if(isCallbackName(cbf))
                        			view.loadUrl("javascript:"+cbf+"("+aid+");");
                        		
                        	}
                        	
                        	return true;
                        	
                        }
                        else if(uri.getHost().equalsIgnoreCase("initinstchk")) {
                        	
                        	// The flag is saved through AdRequestHelper before cb runs, so the
                        	// page's callback comes after the flag is stored.
                        	String cb = uri.getQueryParameter("cb");
                        	
                        	AdRequestHelper.saveInstallCheckFlag(view.getContext(), true);
                        	
                        	if(isCallbackName(cb))
                        		view.loadUrl("javascript:"+cb+"();");
                        	
                        	return true;
                        	
                        }                        
                        else if(uri.getHost().equalsIgnoreCase("openurl")) {
                        	
                        	// The url query value is read as an intent URI; parseUri throws on bad
                        	// syntax, and the catch below then consumes the link.
                        	Intent i = Intent.parseUri(uri.getQueryParameter("url"), 0);
                        	
                        	boolean success = false;                        	
                            if(i != null) {
                            	
                            	// The BROWSABLE category together with clearTarget means that only
                            	// activities accepting browsable links, found by normal intent
                            	// resolution, can be started.
                            	i.addCategory(Intent.CATEGORY_BROWSABLE);
                            	clearTarget(i);
                            	
                            	try {
                            		
                                    // 앱을 실행한다.
                                    view.getContext().startActivity(i);
                                    
                                    // 실행시 이벤트를 발생시킨다.
                                    listener.onLaunched();
                                    
                                    success = true;
                                    
                            	} catch (ActivityNotFoundException e) {
                                	
                            		
                            	}
                                
                            }

                            
                            // The same fixed message appears whether parsing gave no intent or no
                            // activity could handle it.
                            if(success == false) {

                        		Toast.makeText(view.getContext(), "참여할 수 없습니다.", Toast.LENGTH_SHORT).show();                            	
                            	
                            }
                        	
                            
                        	return true;
                        	
                        }
                        // 마켓으로 이동하기
                     	else if(uri.getHost().equalsIgnoreCase("openmarket")) {
                        	
                        	
                            boolean success = false;       
                        	// m picks the market and mk is the app's id in that market; a missing
                        	// or non-numeric m throws, and the catch below consumes the link.
                        	int marketId = Integer.parseInt(uri.getQueryParameter("m"));
                        	Intent i = null;
                        	String marketUrl = null;  
                        	
                        	// A market id not listed here leaves success false, so the fm message
                        	// is shown.
                        	switch(marketId) {
                            // Google
                        	case 2: {
                                
                        			marketUrl = "market://details?id="+uri.getQueryParameter("mk");
                        			
                                	i = Intent.parseUri(marketUrl, 0);
                                	clearTarget(i);
                        		
                                	// 유효성 검사
                                	if(i == null)
                                		break;
                                	
                                	try {
                                		
                                    	// 마켓을 실행한다.
                                    	view.getContext().startActivity(i);
                                    
                                    	// 실행시 이벤트를 발생시킨다.
                                    	listener.onLaunched();
                                    
                                    	success = true;
                                    
                                	} catch (ActivityNotFoundException e) {
                                	
                                
                                	}
                        		
                        			break;
                            }
                            case 3:
                        		
                            		// Id 3 opens a web details page whose prodId is mk, following
                            		// the same steps as case 2.
                            		marketUrl = "http://m.tstore.co.kr/mobilepoc/apps/appsDetail.omp?prodId="+uri.getQueryParameter("mk");

                            		i = Intent.parseUri(marketUrl, 0);
                            		clearTarget(i);
                    		
                            		// 유효성 검사
                            		if(i == null)
                            			break;

                            		// 앱을 실행한다.
                            		try {

                            			// 마켓을 실행한다.
                            			view.getContext().startActivity(i);

                            			// 실행시 이벤트를 발생시킨다.
                            			listener.onLaunched();

                            			success = true;

                            		} catch (ActivityNotFoundException e) {


                            		}
                            	
                            		break;
                            case 4: {
                            	
                        		// Id 4 builds a custom-scheme link whose P_ID is mk.
                        		marketUrl = "cstore://detail/?CONTENT_TYPE=APPLICATION&P_TYPE=c&P_ID="+uri.getQueryParameter("mk");

                        		
                        		i = Intent.parseUri(marketUrl, 0);
                        		clearTarget(i);
                        		
                            	try {
                            		
                                	// 마켓을 실행한다.
                                	view.getContext().startActivity(i);
                                
                                	// 실행시 이벤트를 발생시킨다.
                                	listener.onLaunched();
                                
                                	success = true;
                                
                            	} catch (ActivityNotFoundException e) {
                            	
                            		
                            	}
                            
                        			break;
                            }
                            // LGU+
                            case 5: {
                                
                        			// Id 5 starts a named store activity directly and passes the
                        			// product as the payload "PID=<mk>".
                        			i = new Intent(Intent.ACTION_VIEW);
                        			i.setClassName("com.lguplus.appstore", "com.lguplus.appstore.Store");
                        			i.putExtra("payload", "PID="+uri.getQueryParameter("mk"));
                        			
                                	try {
                                		
                                    	// 마켓을 실행한다.
                                    	view.getContext().startActivity(i);
                                	
                                    	// 실행시 이벤트를 발생시킨다.
                                    	listener.onLaunched();
                                	
                                    	success = true;
                                    	
                                	} catch (ActivityNotFoundException e) {
                                		

                                		// If the first store activity is missing, a second named
                                		// activity gets the same payload, and each break inside
                                		// this catch leaves the switch.
                                		Intent i2 = new Intent();
                                		i2.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
                                		i2.putExtra("payload", "PID="+uri.getQueryParameter("mk"));
                                    	
                                		try {
                                    		
                                    		// 마켓을 실행한다.
                                    		view.getContext().startActivity(i2);
                                    	
                                    		// 실행시 이벤트를 발생시킨다.
                                    		listener.onLaunched();

                                    		success = true;

                                    		break;

                                    	
                                		} catch (ActivityNotFoundException e2) {
                                		
                                			break;
                                		}                                		
                                		
                                	}                        		
                                
                    				break;                         	
                            
                            }
                        	}
                        	
                            // fm is the failure text that the page supplies in the query.
                            if(success == false) {

                        		Toast.makeText(view.getContext(), uri.getQueryParameter("fm"), Toast.LENGTH_SHORT).show();                            	
                            	
                            }
                        	
                            
                        	return true;
                        	
                        } 
                        
                        // An unknown command is consumed, so the page never loads the protocol
                        // URL.
                        return true;
                    }
                    
                    
                    
                    // 인텐트 스키마를 처리하기
                    if(uri.getScheme().equalsIgnoreCase("intent")) {

                    	Intent i = Intent.parseUri(url, 0);

                    	if(i == null)
                            return super.shouldOverrideUrlLoading(view, url);

                    	// As with openurl, only browsable activities found by normal resolution
                    	// can be started, not a component named in the link.
                    	i.addCategory(Intent.CATEGORY_BROWSABLE);
                    	clearTarget(i);

                    	try {

                    		view.getContext().startActivity(i);


                			// 실행시 이벤트를 발생시킨다.
                			if(listener != null) listener.onLaunched();
                    		

                    		return true;

                    	} catch (ActivityNotFoundException e) {


                    		// If no activity handles the intent and it names no package, the
                    		// WebView's default handling runs.
                    		if(i.getPackage() == null || i.getPackage().length() <= 0)
                    			return super.shouldOverrideUrlLoading(view, url);

                    		// If the intent names a package, the market is searched for it with
                    		// "pname:<package>".
                    		view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:"+i.getPackage())));
                    		
                			// 실행시 이벤트를 발생시킨다.
                			if(listener != null) listener.onLaunched();

                			return true;

                    	}
                    	
                    }
                    // 외부앱 실행을 위한 기타 스키마 처리
                    else if(uri.getScheme().equalsIgnoreCase("market") ||
						    uri.getScheme().equalsIgnoreCase("tel") ||
						    uri.getScheme().equalsIgnoreCase("mailto")) {
						 
						// If no app handles the link, startActivity throws, and the catch below
						// lets the URL fall through to the default handling.
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					
            			// 실행시 이벤트를 발생시킨다.
            			if(listener != null) listener.onLaunched();
					
						return true;
						 
					}

            } catch (Exception e) {

                    // Any error from the command code ends here; protocol links are still
                    // consumed, and other URLs go on to the default handling.
                    e.printStackTrace();

                    // 잘못된 명령은 페이지로 열지 않는다.
                    if(url.regionMatches(true, 0, "naswallprotocol:", 0, 16))
                    	return true;

            }


            // Any other scheme, such as http or https, loads in the WebView as normal.
            return super.shouldOverrideUrlLoading(view, url);

    }
	  
	// 콜백은 스크립트 함수 이름일 때만 호출한다. 링크가 스크립트를 덧붙일 수 없게 한다.
	private static boolean isCallbackName(String name) {
		
		// Dotted script names are accepted: "onDone" and "app.onDone" pass, while "f();x" and
		// "1abc" fail, so the page's script is never run.
		return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
		
	}
	  
	/**
	 * Removing the component and selector means the link cannot aim at a specific activity; the
	 * system picks one through intent filters.
	 */
	private static void clearTarget(Intent i) {
		
		if(i == null)
			return;
		
		i.setComponent(null);
		i.setSelector(null);
		
	}
	  
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	     
		// Every SSL error cancels the load, so a page with a certificate problem never shows.
		handler.cancel();
	  
	}
	
}
