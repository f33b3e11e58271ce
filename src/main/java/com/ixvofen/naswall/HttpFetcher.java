/*
 * Runs one HTTP request per call on an AsyncTask, reads the whole response into memory and stores
 * it on the fetcher itself: as UTF-8 text in body for HTML responses, or as raw bytes in data for
 * binary ones. When the task finishes it passes the fetcher itself to the callback, which reads
 * those fields. Every call overwrites the callback, response type and method, so one instance
 * should carry one request at a time.
 */
package com.ixvofen.naswall;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// HTTP 통신에 사용할 HttpFetcher(Get, Post)
final class HttpFetcher {
	
	/**
	 * These fields are written on the calling thread, read by FetchTask on a background thread,
	 * and then read by the callback on the UI thread.
	 */
	FetchCallback callback;
	String body;
	ByteArrayOutputStream data;
	ResponseType responseType;
	HttpMethod method;
	
	final void get(String url, FetchCallback c) {
		
		this.request(url, HttpMethod.GET, c);
	
	}
	
	final void request(String url, HttpMethod method, FetchCallback c) {
		
		this.callback = c;
		this.responseType = ResponseType.HTML;
		this.method = method;
		
		// The body is reset before the task starts, so a reused fetcher never hands over an
		// earlier response.
		this.body = "";
		
		// 데이터를 받아온다.
		FetchTask task = new FetchTask();
		
		// 웹페이지 구조를 획득
		task.execute(url);
		
	}
	
	// 이미지 등 바이너리 데이터를 가져오는 함수
	final void getData(String url, FetchCallback c) {
		
		this.callback = c;
		this.responseType = ResponseType.DATA;
		this.method = HttpMethod.GET;
		// The data is cleared, so only bytes from this request can reach the callback.
		this.data = null;
		
		// 데이터를 받아온다.
		FetchTask task = new FetchTask();
		
		// 데이터 획득
		task.execute(url);
		
	}
	
	enum HttpMethod {
		
		GET, POST
		
	}
	
	enum ResponseType {
		
		HTML, DATA
		
	}
	
	// 결과를 리턴하기 위한 인터페이스
	interface FetchCallback {
		
		public void onResponse(HttpFetcher h);
		public void onError();
		
	}

	// http 데이터를 가져오는 비동기 태스크
	private final class FetchTask extends AsyncTask<String, Boolean, String> {
		
		/**
		 * Points at the outer fetcher, whose fields hold the request settings and receive the
		 * result.
		 */
		private final HttpFetcher h = HttpFetcher.this;
		
		@Override
		protected String doInBackground(String... params) {

			URL url = null;
			HttpURLConnection conn = null;

			try {
				
				try {
					
					url = new URL(params[0]);
					 
					conn = (HttpURLConnection) url.openConnection();
					conn.setAllowUserInteraction(false);
					// The enum name is the HTTP verb, for example "GET".
					conn.setRequestMethod(h.method.name());
		            conn.connect();

		            BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
		            ByteArrayOutputStream out = new ByteArrayOutputStream();
	 
		            int read;
		            int readMax = 512;
		            byte []data = new byte[readMax];
	 
		            // The response is copied in chunks of up to 512 bytes until read returns -1 at
		            // end of stream.
		            while ((read = is.read(data)) != -1) {
		            	
		            	out.write(data, 0, read);
		            	
		            }
		            is.close();

		            // The response type set by request or getData picks the field that receives
		            // the bytes.
		            if(h.responseType == ResponseType.HTML)
		            	h.body = new String(out.toByteArray(), "UTF-8");
		            else if(h.responseType == ResponseType.DATA)
		            	h.data = out;
		            
			        // The outcome goes through publishProgress, so the callback runs on the UI
			        // thread in onProgressUpdate; the value doInBackground returns is not used.
			        publishProgress(true);
					
				} catch( Exception e ) {
					
					// A bad URL, a failed connection or a read error all count as failure;
					// getInputStream also throws for HTTP error statuses such as 404.
					publishProgress(false);
				
				} finally {
					
					// The connection is released on both success and failure.
					if(conn != null) conn.disconnect();
					
				}

			} catch( Exception e ) {
				
				publishProgress(false);
			
			}

			return null;
						
		}

		@Override
		protected void onProgressUpdate(Boolean... result) {

			// true calls onResponse and false calls onError; with no callback set the result is
			// dropped.
			if(result[0] == true) {

				if(h.callback != null) h.callback.onResponse(h);
				
			} else {
				
				if(h.callback != null) h.callback.onError();
				
			}
		
		} 

	}
	

	
}
