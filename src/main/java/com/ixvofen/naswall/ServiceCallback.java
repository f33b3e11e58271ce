/*
 * Handles the init reply for BaseBatService. When use is false it removes this package from
 * bat.app.list and unregisters the receiver; otherwise it stores the background names, loads any
 * that changed and registers the receiver. Either way the next request comes an hour later. A
 * parse failure retries after 10 s with RetryTask, and a failed request after 10 s with
 * ErrorRetryTask.
 */
package com.ixvofen.naswall;

import android.text.format.DateUtils;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceCallback implements HttpRequest.Callback {
	public final BaseBatService service;
	public ServiceCallback(final BaseBatService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(HttpRequest req) {
		try {
			JSONObject json = new JSONObject(req.getHtml());
			// A missing or non-boolean use key throws into the catch below, which retries in 10 s
			// instead of waiting the hour.
			if(!json.getBoolean("use")) {
				String packageName = service.getApplicationContext().getPackageName();

				JSONArray newList = new JSONArray();
				JSONArray bpkgList = ConfigStore.getJSONArray("bat.app.list", new JSONArray());
				for(int i = 0; i < bpkgList.length(); i++) {
					// Every copy of this package is skipped, so duplicates are removed as well.
					if(bpkgList.getString(i).equals(packageName)) {
						continue;
					}
					newList.put(bpkgList.getString(i));
				}
				ConfigStore.putJSONArray("bat.app.list", newList);
				service.unregisterReceivers();
			}
			else {
				// 최신 배경 이미지 체크
				String s = json.getString("bg");
				if(ConfigStore.putString("bat.bg", s)) {
					ImageCache.loadImage(service.getApplicationContext(), "bat/img/bg", s, null);
				}
				s = json.getString("bg_star");
				if(ConfigStore.putString("bat.bg.star", s)) {
					ImageCache.loadImage(service.getApplicationContext(), "bat/img/bg", s, null);
				}
				service.registerReceivers();
			}
			// Each schedule creates a new Timer and replaces service.timer; its task ends it.
			service.timer = new Timer();
			service.timer.schedule(new RefreshTask(this), DateUtils.HOUR_IN_MILLIS);
		} catch(Exception e) {
			service.timer = new Timer();
			service.timer.schedule(new RetryTask(this), 10000);
		}
	}

	@Override
	public void onError(HttpRequest req) {
		service.timer = new Timer();
		service.timer.schedule(new ErrorRetryTask(this), 10000);
	}
}
