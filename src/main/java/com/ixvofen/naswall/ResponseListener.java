/*
 * Turns the reply to the screenshot pre-charge request into UI. The owner's dialog result handler
 * always runs first. Result 1 then shows msg as a long toast and dismisses the owner. Any other
 * result, a body that fails to parse, or a transport error shows an error through the owner
 * instead.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Handles the pre_charge reply for an uploaded review screenshot: { "result": 1, "msg": "..." } on
 * success, any other result with its message on failure.
 */
final class ResponseListener implements HttpFetcher.FetchCallback {

	private final UploadRunnable upload;
	private final Activity activity;

	ResponseListener(UploadRunnable upload, Activity activity) {

		this.upload = upload;
		this.activity = activity;

	}

	@Override
	public final void onResponse(HttpFetcher fetcher) {

		upload.owner.callDialogResultHandler(activity);

		try {

			JSONObject json = new JSONObject(fetcher.body);

			if (json.getInt("result") == 1) {

				Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_LONG).show();

				upload.owner.dismiss();

			}
			else {

				// The code is shown in parentheses before the message, so result -1 gives "(-1) "
				// plus msg. optString gives an empty string when msg is absent.
				upload.owner.showError(activity, "(" + json.getInt("result") + ") " + json.optString("msg"));

			}

		}
		catch (Exception ex) {

			// Also reached when "result" is missing, or when a result-1 reply lacks "msg", because
			// getInt and getString throw.
			upload.owner.showError(activity, "스크린샷 등록 중 오류가 발생했습니다. 잠시 후 재시도 해주세요.");

		}
	}

	@Override
	public final void onError() {

		upload.owner.callDialogResultHandler(activity);

		upload.owner.showError(activity, "스크린샷 등록 중 오류가 발생했습니다. 잠시 후 재시도 해주세요.");

	}
}
