/*
 * Handles the reply to the init request sent by BatStatusService.requestInit. A JSON body whose
 * "use" is false drops this app's package from the stored "bat.app.list" and unregisters the
 * service's receivers. When it is true, the handler stores the "bg" and "bg_star" values, fetches
 * each image whose stored value changed, and registers the receivers. Every outcome then schedules
 * a FailRetryTask on a new Timer kept in the service, so the request repeats.
 */
package com.ixvofen.naswall;

import android.text.format.DateUtils;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

final class BatInitResponseHandler implements HttpFetcher.FetchCallback {

	final BatStatusService owner;

	BatInitResponseHandler(BatStatusService parent) {
		owner = parent;
	}

	@Override
	public final void onResponse(HttpFetcher r) {
		try {
			JSONObject result = new JSONObject(r.body);
			boolean bUse = result.getBoolean("use");
			if (!bUse) {
				//사용하지 않는 경우 목록에서 이 앱 패키지를 제거
				String myPackage = owner.getApplicationContext().getPackageName();
				// Copies every entry except this package, so all copies of it are removed and the
				// other packages keep their order.
				JSONArray ary = new JSONArray();
				JSONArray original = ConfigStore.getJSONArray("bat.app.list", new JSONArray());
				for (int i = 0; i < original.length(); i++) {
					if (!original.getString(i).equals(myPackage)) {
						ary.put(original.getString(i));
					}
				}
				ConfigStore.putJSONArray("bat.app.list", ary);
				owner.unregisterReceivers();
			} else {
				//이미지 다운로드 체크
				boolean replacedBg = ConfigStore.putString("bat.bg", result.getString("bg"));
				if (replacedBg) {
					ReviewResponseHandler.loadImageCached("bat/img/bg", result.getString("bg"), null);
				}
				boolean replacedStarBg = ConfigStore.putString("bat.bg.star", result.getString("bg_star"));
				if (replacedStarBg) {
					ReviewResponseHandler.loadImageCached("bat/img/bg", result.getString("bg_star"), null);
				}
				owner.registerReceivers();

			}
			//핑타스크 재요청.
			owner.timer = new Timer();
			owner.timer.schedule(new FailRetryTask(this), DateUtils.HOUR_IN_MILLIS);

		} catch (Exception e) {
			// Malformed JSON or a missing key ends up here with a 10 second retry, and anything
			// already stored before the throw stays stored.
			owner.timer = new Timer();
			owner.timer.schedule(new FailRetryTask(this), 10000);
		}
	}

	@Override
	public final void onError() {
		owner.timer = new Timer();
		owner.timer.schedule(new FailRetryTask(this), 10000);
	}
}
