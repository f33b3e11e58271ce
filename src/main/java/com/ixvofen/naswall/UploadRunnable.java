/*
 * Uploads a review screenshot as a multipart form with the ad key, app key and device hash. If the
 * server reports success, it then calls the pre-charge endpoint with the returned image URL. Any
 * failure (a non-200 status, a result other than 1, or an exception) calls the dialog's result
 * handler and shows an error naming the cause.
 */
package com.ixvofen.naswall;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class UploadRunnable implements Runnable {

	final AdDialog owner;

	private final Activity activity;
	private final ByteArrayOutputStream screenshotStream;
	
	UploadRunnable(AdDialog owner, ByteArrayOutputStream screenshotStream, Activity activity) {

		this.owner = owner;
		this.screenshotStream = screenshotStream;
		this.activity = activity;

	}

	@Override
	public final void run() {

		HttpURLConnection conn = null;

		try {

			String lineEnd = "\r\n";
			String twoHyphens = "--";
			// The boundary must match the Content-Type header: each part starts with "--*****" and
			// the body ends with "--*****--".
			String boundary = "*****";
			String fileType = "jpg";

			String host = "upload.example";

			URL url = new URL("https://" + host + "/uploadScreenShot.asp");

			conn = (HttpURLConnection) url.openConnection();
			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("ENCTYPE", "multipart/form-data");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"AD_KEY\"" + lineEnd);
			dos.writeBytes(lineEnd);
			// writeBytes keeps only the low byte of each char, so these fields arrive intact only
			// when they are ASCII.
			dos.writeBytes(owner.adKey);
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + lineEnd);

			dos.writeBytes("Content-Disposition: form-data; name=\"APP_KEY\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(owner.appKey);
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + lineEnd);

			dos.writeBytes("Content-Disposition: form-data; name=\"USER_KEY\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(AdRequestHelper.getDeviceIdHash(owner.getContext()));
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + lineEnd);

			dos.writeBytes("Content-Disposition: form-data; name=\"fileupload\"; filename=\"review." + fileType + "\"" + lineEnd);
			dos.writeBytes(lineEnd);

			// The image goes through write rather than writeBytes, so its binary bytes are sent
			// unchanged.
			dos.write(this.screenshotStream.toByteArray());
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			// Closing the stream completes the request body before the response code is read.
			dos.close();

			int respCode;

			respCode = conn.getResponseCode();

			if (respCode == HttpURLConnection.HTTP_OK) {

				// Process the response

				InputStream is = conn.getInputStream();

				BufferedReader rd = new BufferedReader(new InputStreamReader(is));

				String line;
				String resp = "";

				while ((line = rd.readLine()) != null) {

					resp += line;

				}

				rd.close();

				// 응답영역에 JSON 데이터가 반환됩니다. 아래와 같은 구조입니다.
				// { "result": 1, "ImgUrl": "..." }

				JSONObject json = new JSONObject(resp);

				// Result 1 means the upload worked. Any other value is shown in the error text,
				// e.g. "(3) ...".
				if (json.getInt("result") == 1) {

					// 스크린샷 업로드 성공
					// 업로드 된 이미지의 URL (ImgUrl) 파라메터로 무료충전 처리 호출 페이지를 호출합니다.

					String imgUrl = json.getString("ImgUrl");

					HttpFetcher request = new HttpFetcher();

					// Only the image URL is URL-encoded; the other query values are appended as
					// they are, and ResponseListener handles the reply.
					request.get(
						"https://api.example/nas/api/pre_charge.json.asp?" +
							"os=a" +
							"&ap=" + owner.appKey +
							"&a=" + owner.adKey +
							"&u=" + AdRequestHelper.getDeviceIdHash(owner.getContext()) +
							"&u2=" + AdRequestHelper.getEncodedDeviceId(owner.getContext()) +
							"&ua=" + AdRequestHelper.getAdvertisingId() +
							"&pd=" + ReviewResponseHandler.urlEncodeOrEmpty(imgUrl),
						new ResponseListener(this, this.activity)
					);

				}
				else {

					// 스크린샷 업로드 실패

					owner.callDialogResultHandler(activity);

					owner.showError(activity, "(" + json.getInt("result") + ") 스크린샷 등록 중 오류가 발생했습니다. 잠시 후 재시도 해주세요.");

				}

			}
			else {

				// A 500 reply, for example, shows "(HTTP 500) ..." after the result handler runs.
				owner.callDialogResultHandler(activity);

				owner.showError(activity, "(HTTP " + respCode + ") 스크린샷 등록 중 오류가 발생했습니다. 잠시 후 재시도 해주세요.");

			}

		}
		catch (Exception ex) {

			// Covers connection failures and replies lacking result or ImgUrl; this message
			// carries no code.
			owner.callDialogResultHandler(activity);

			owner.showError(activity, "스크린샷 등록 중 오류가 발생했습니다. 잠시 후 재시도 해주세요.");

		}
		finally {

			// Read or failed, the connection is closed along with its streams
			if (conn != null) { conn.disconnect(); }

		}
	}
}
