package com.ixvofen.naswall;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 루트 유무 체크
final class RootChecker {
	
	private static String []suPaths = {
	    "/system/bin/su",
	    "/system/xbin/su",
	    "/system/app/SuperUser.apk",
	    "/data/data/com.noshufou.android.su"
	};
	
	static boolean isRooted() {
		
		for (String s : suPaths) {
	 		
			if (fileExists(s))
				return true;
			
	    }
	
	    return false;
	
	}
		
	static void checkRoot(final Context c, final RootCheckListener listener) {
		
		if(c == null || listener == null)
			return;
		
		HttpFetcher h = new HttpFetcher();
		h.get("http://www.adserver.example/nas/ow/json/app/rootcheckinfo.json.asp", new HttpFetcher.FetchCallback() {

			public void onResponse(HttpFetcher h1) {
				
				// 최종적으로 루트된 상태를 리턴하는 변수
				boolean isRooted = false;
				
				try {
					
					JSONObject json = new JSONObject(h1.body);
					JSONArray arrPackageList = json.getJSONArray("arrPackageList");
					JSONArray arrFilePathList = json.getJSONArray("arrFilePathList");
					
					for(int i=0;i<arrFilePathList.length();i++) {

						if (fileExists(arrFilePathList.getString(i))) {
							
							isRooted = true;
							break;
							
						}
						
					}
					
					if (!isRooted) {
						
						for(int i=0;i<arrPackageList.length();i++) {
							
							if (isPackageInstalled(c, arrPackageList.getString(i))) {
								
								isRooted = true;
								break;
								
							}
							
						}
						
					}
					
					listener.onResult(isRooted);
					
				} catch (JSONException e) {

					listener.onError();
				
				}
					
			}

			public void onError() {

				listener.onError();
				
			}
			
		});
		
	}

	private static boolean fileExists(String filePath) {

	    File file = new File(filePath);

	    if (file.exists()) {
	    	
	        if (file.isFile()) {
	        	
	            return true;
	            
	        }
	        
	    }

	    return false;

	}

    private static boolean isPackageInstalled(Context c, String packageName) {

    	PackageManager pm = c.getPackageManager();

    	try {

    		pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

    		return true;

    	} catch (PackageManager.NameNotFoundException e) {

    		return false;

    	}

    }

    interface RootCheckListener {

    	public void onResult(boolean isRooted);
    	public void onError();

    }

}
