/*
 * Fetches a URL on a background AsyncTask and hands the result back through a Callback, either as
 * UTF-8 text or as raw bytes. Each requestHtml or requestData call stores the listener, response
 * type and method in this object's fields and resets the previous result before starting a new
 * FetchTask. The task reads these same fields while it runs. Completion is reported through
 * progress updates rather than the task's return value, so success or error reaches the listener
 * on the UI thread.
 */
package com.ixvofen.naswall;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	public enum ResponseType {
		HTML, DATA
	}

  /**
   * Chooses whether doInBackground fills html or data.
   */
  public ResponseType responseType;
  public HttpMethod method = HttpMethod.GET;

  /**
   * Holds the decoded body after an HTML request succeeds, and is reset to an empty string when a
   * request starts.
   */
  public String html;
	public ByteArrayOutputStream data;
  public Callback listener;

	/**
	 * Caller-supplied value carried unchanged to the callback.
	 */
	public Object tag;

	public interface Callback {

		public void onSuccess(HttpRequest request);

		public void onError(HttpRequest request);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public String getHtml() {
		return html;
	}

	public ByteArrayOutputStream getData() {
		return data;
	}

	public void requestHtml(String location, Callback listener) {
    requestHtml(location, HttpMethod.GET, listener);
  }

  public void requestHtml(String location, HttpMethod method, Callback listener) {
    this.listener = listener;
    this.responseType = ResponseType.HTML;
    this.method = method;
    // Cleared before the task starts, so a failed request leaves an empty string rather than the
    // previous page.
    this.html = "";

    new FetchTask().execute(location);

  }

	public void requestData(String location, Callback listener) {
		requestData(location, HttpMethod.GET, listener);
	}

	public void requestData(String location, HttpMethod method, Callback listener) {
		this.listener = listener;
		this.responseType = ResponseType.DATA;
		this.method = method;
    // Stays null unless the download completes.
    this.data = null;

		new FetchTask().execute(location);

	}

  public class FetchTask extends AsyncTask<String, Boolean, String> {

    @Override
    public String doInBackground(String... uri) {

      HttpURLConnection request = null;

      try {

        URL url = new URL(uri[0]);

        request = (HttpURLConnection) url.openConnection();
      	request.setAllowUserInteraction(false);
        // The enum constant's name is sent as the HTTP verb, for example "GET".
        request.setRequestMethod(method.name());
        request.connect();

        // HttpURLConnection throws here for error statuses such as 404, which sends control to the
        // catch block and on to onError.
        BufferedInputStream in = new BufferedInputStream(request.getInputStream());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // The whole body is buffered in memory in 512-byte chunks before any callback runs.
        int read = 0, buffersize = 512;

        byte[] buffer = new byte[buffersize];

        while((read = in.read(buffer)) != -1) {

          bytes.write(buffer, 0, read);
        }
        in.close();

				if(responseType == ResponseType.HTML) {

					html = new String(bytes.toByteArray(), "UTF-8");

				} else if(responseType == ResponseType.DATA) {

					data = bytes;

				}

        // Success is signalled only after the body has been fully read and stored.
        publishProgress(true);

      } catch(Exception e) {

        try {

          publishProgress(false);

        } catch(Exception e1) {

          publishProgress(false);
        }

      } finally {

        if(request != null) {
          request.disconnect();
        }
      }

      // Always null; listeners learn the outcome only from publishProgress.
      return null;

    }

    @Override
    public void onProgressUpdate (Boolean... values) {
      // The single flag from publishProgress picks the callback, and this runs on the UI thread.
      if(values[0]) {

				if(listener != null) {
					listener.onSuccess(HttpRequest.this);
				}

			} else {

        if(listener != null) {
          listener.onError(HttpRequest.this);
        }

      }

    }

  }

}
