/*
 * Parses the ad-info reply for an AdDialog and writes its description and review market id into
 * the dialog. It also holds static helpers that share no state: advertising id lookup through a
 * bound service, package and process queries, screen, network and battery checks, icon loading,
 * AES decryption, a permission check, and an image cache on external storage. In that cache,
 * loadImageCached and isImageCached must derive the same file name from a URL.
 */
package com.ixvofen.naswall;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

class ReviewResponseHandler implements HttpFetcher.FetchCallback {

	private AdDialog owner;
	
	ReviewResponseHandler(AdDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onResponse(HttpFetcher req) {
		
		// Progress is hidden first, so it goes away on success, on a non-zero code and on a parse
		// failure alike.
		this.owner.hideProgress();

		try {

			JSONObject rootObject = new JSONObject(req.body);

			// Only result code 0 updates the dialog; any other code leaves the description and
			// market id as they were.
			if ((rootObject.getJSONObject("r").getInt("c") == 0)) {

				this.owner.descriptionView.setText(rootObject.getJSONObject("info").getString("DESCRIPTION"));

				// The click listeners switch on this id (2, 3 or 6) to pick which review URL to
				// fetch.
				this.owner.reviewMarketId = rootObject.getJSONObject("info").getInt("REVIEW_MARKET_ID");

			}

		}
		catch (Exception ex) {

			// An unreadable reply leaves no description: the dialog says so
			this.owner.descriptionView.setText("광고 정보를 불러오지 못했습니다. 잠시 후 재시도 해주세요.");

		}

	}

	/**
	 * A failed request only hides progress; the description text is left unchanged.
	 */
	@Override
	public final void onError() {

		this.owner.hideProgress();

	}

	/**
	 * Rejects callers on the main thread with IllegalStateException. It rethrows the lookup
	 * failure when the Play Store package is absent, and throws IOException when binding is
	 * refused.
	 */
	protected static NASWallAdvertisingIdClient.AdInfo getAdvertisingIdInfo(Context ctx) throws Exception {

		String PLAY_STORE_PACKAGE_NAME = "com.android.vending";
		String ADS_ID_SERVICE_PACKAGE_NAME = "com.google.android.gms";
		String ADS_ID_SERVICE_INTENT = "com.google.android.gms.ads.identifier.service.START";

		if (Looper.myLooper() == Looper.getMainLooper()) {

			throw new IllegalStateException("Cannot be called from the main thread");

		}

		try {

			PackageManager pm = ctx.getPackageManager();

			// Used only as a probe: a NameNotFoundException here propagates unchanged to the
			// caller.
			pm.getPackageInfo(PLAY_STORE_PACKAGE_NAME, 0);

		}
		catch (Exception e) {

			throw e;

		}

		ServiceConnectionImpl conn = new ServiceConnectionImpl();

		Intent intent = new Intent(ADS_ID_SERVICE_INTENT);

		intent.setPackage(ADS_ID_SERVICE_PACKAGE_NAME);

		// A false return skips straight to the IOException below; when binding succeeds, the
		// finally block unbinds even if reading the id throws.
		if (ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {

			try {

				AdIdBinder adIdBinder = new AdIdBinder(conn.getBinder());

				return new NASWallAdvertisingIdClient.AdInfo(adIdBinder.getId(), adIdBinder.isLimitAdTrackingEnabled(true));

			}
			catch (Exception exception) {

				throw exception;

			}
			finally {

				ctx.unbindService(conn);

			}
		}
		throw new IOException("Google Play connection failed");

	}

	// Starts the installed app; one without a launcher screen is not started
	static void launchPackage(Context ctx, String packageName) {

		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(packageName);

		if (launch != null) { ctx.startActivity(launch); }

	}

	/**
	 * An installed package gives true; NameNotFoundException gives false. Other exceptions are not
	 * caught and reach the caller.
	 */
	static boolean isPackageInstalled(Context ctx, String packageName) {

		try {

			PackageManager pm = ctx.getPackageManager();

			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

		}
		catch (PackageManager.NameNotFoundException e) {

			return false;

		}

		return true;
	}

	/**
	 * Null gives an empty string, and an encoding failure returns the value unencoded. For
	 * example, "a b&c" becomes "a+b%26c".
	 */
	static String urlEncodeOrEmpty(String value) {

		if (value == null) { return ""; }

		try {

			return URLEncoder.encode(value, "utf-8");

		}
		catch (Exception ex) {

		}

		return value;
	}

	static int dpToPixels(Context ctx, float dp) {

		// The dp value is scaled by display density and the cast truncates. For example, 10dp at
		// density 1.5 gives 15, and 3dp at 1.5 gives 4.5, which becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());

	}

	/**
	 * Before Jelly Bean only the deprecated setBackgroundDrawable exists, hence the version
	 * branch; the next method branches the same way.
	 */
	@SuppressWarnings("deprecation")
	static void setViewBackground(View view, Drawable d) {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

			view.setBackground(d);

		}
		else {

			view.setBackgroundDrawable(d);

		}
	}

	@SuppressWarnings("deprecation")
	static void setButtonBackgroundBitmap(Context ctx, ImageButton button, Bitmap bitmap) {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

			button.setBackground(new BitmapDrawable(ctx.getResources(), bitmap));

		}
		else {

			button.setBackgroundDrawable(new BitmapDrawable(ctx.getResources(), bitmap));

		}
	}

	@SuppressWarnings("deprecation")
	static int getScreenWidth(Context ctx) {

		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		int w;

		// getSize is used from API 12 on, the deprecated getWidth before that; both give the
		// default display's width in pixels.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {

			Point size = new Point();

			display.getSize(size);

			w = size.x;

		}
		else {

			w = display.getWidth();

		}
		return w;
	}

	static boolean isNetworkAvailable(Context ctx) {

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();

		return info != null && info.isConnected();
	}

	static boolean isScreenOn(Context ctx) {

		return ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).isInteractive();
	}

	// True when a process of the package, or one of its ":name" processes, is running
	static boolean isPackageRunning(Context ctx, String packageName) {

		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

		if (processes == null) { return false; }

		for (ActivityManager.RunningAppProcessInfo process : processes) {

			// For "com.a", the processes "com.a" and "com.a:push" match, but "com.ab" does not.
			if (process.processName.equals(packageName) || process.processName.startsWith(packageName + ":")) { return true; }

		}

		return false;
	}

	static boolean isPowered(int plugged) {

		// Wireless charging counts as powered only above Jelly Bean; on older versions only AC and
		// USB do.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {

			return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

		}

		return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;

	}

	static boolean isWireless(int plugged) {

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {

			return plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

		}

		return false;

	}

	/**
	 * Tries the package's own resources at each density, from highest to lowest, and keeps the
	 * first icon found, so the sharpest available one wins. Newer API levels add higher densities
	 * to the list. If that yields nothing or fails, the PackageManager's icon is used, and an
	 * unknown package returns null.
	 */
	static Drawable getAppIcon(Context ctx, String packageName) {

		Drawable icon = null;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

			try {

				PackageManager pm = ctx.getPackageManager();

				PackageInfo info = pm.getPackageInfo(packageName, 0);

				// CONTEXT_IGNORE_SECURITY allows loading another package's resources for reading
				// its icon.
				Context pkgCtx = ctx.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);

				final int[] densities;

				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

					densities = new int[] { DisplayMetrics.DENSITY_XXXHIGH, DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_DEFAULT };

				}
				else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

					densities = new int[] { DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_DEFAULT };

				}
				else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {

					densities = new int[] { DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_DEFAULT };

				}
				else {

					densities = new int[] { DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_DEFAULT };

				}

				Drawable d;

				for (int density : densities) {

					try {

						// From Lollipop the call takes a theme argument; null applies no theme.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

							d = pkgCtx.getResources().getDrawableForDensity(info.applicationInfo.icon, density, null);

						}
						else {

							d = pkgCtx.getResources().getDrawableForDensity(info.applicationInfo.icon, density);

						}

						// A density without the icon throws NotFoundException, which is swallowed
						// so the loop tries the next density.
						if (d != null) {

							icon = d;

							break;

						}

					}
					catch (Resources.NotFoundException ex) {

					}

				}

			}
			catch (Exception ex) {

			}

		}

		if (icon == null) {

			try {

				PackageManager pm = ctx.getPackageManager();

				icon = pm.getApplicationIcon(packageName);

			}
			catch (PackageManager.NameNotFoundException e) {

				return null;

			}

		}

		return icon;
	}

	/**
	 * Input is unpadded Base64. The key's UTF-8 bytes must be 16, 24 or 32 long or init throws.
	 * ECB mode takes no IV.
	 */
	static String decryptAes(String data, String key) throws Exception {

		byte[] buf = Base64.decode(data, Base64.NO_PADDING);

		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

		Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");

		c.init(Cipher.DECRYPT_MODE, keySpec);

		byte[] txt = c.doFinal(buf);

		return new String(txt, "UTF-8");

	}

	/**
	 * Below Marshmallow this returns true without checking. From M on, every listed permission
	 * must be granted: the first missing one returns false, and any exception also gives false.
	 */
	static boolean hasRequiredPermissions(Context ctx) {

		boolean hasPerm = true;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

			try {

				hasPerm = false;

				if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) { return false; }

				if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) { return false; }

				if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) { return false; }

				if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) { return false; }

				if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) { return false; }

				if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { return false; }

				if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { return false; }

				hasPerm = true;

			}
			catch (Exception e) {

				hasPerm = false;

			}

		}

		return hasPerm;

	}

	/**
	 * Looks for the URL's file under the category folder and hands the decoded bitmap to the
	 * callback. A file that fails to decode is deleted and fetched again. A fetched body is
	 * written to disk before decoding so later calls hit the cache. Every failure is swallowed and
	 * then the callback is not called.
	 */
	static void loadImageCached(String category, String url, final BitmapCallback callback) {

		try {

			File storage = new File(Environment.getExternalStorageDirectory(), ".NASWall/" + category);
			storage.mkdirs();

			String fileName = url;

			fileName = fileName.replace(":", "_");
			fileName = fileName.replace("/", "_");
			fileName = fileName.replace("?", "_");
			fileName = fileName.replace("&", "_");
			fileName = fileName.replace("=", "_");
			fileName = fileName.replace("%", "_");

			boolean loadFromUrl = true;

			final File cacheFile = new File(storage, fileName);
			Bitmap art;

			if (cacheFile.exists()) {

				art = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());

				if (art != null) {

					loadFromUrl = false;

					if (callback != null) {

						callback.onBitmapLoaded(art);

					}
				}
				else {

					cacheFile.delete();

					loadFromUrl = true;

				}
			}

			if (!loadFromUrl) { return; }

			HttpFetcher req = new HttpFetcher();

			req.getData(url, new HttpFetcher.FetchCallback() {

				@Override
				public final void onResponse(HttpFetcher request) {

					try {

						FileOutputStream fout = new FileOutputStream(cacheFile);

						try {

							fout.write(request.data.toByteArray());

							fout.flush();

						}
						finally {

							fout.close();

						}

						// Decoding from the written file checks what later cache hits will read.
						// An undecodable body stays on disk until the next load deletes it.
						Bitmap artwork = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());

						if (artwork != null) {

							if (callback != null) {

								callback.onBitmapLoaded(artwork);

							}

						}

					}
					catch (Exception ex) {

					}
				}

				@Override
				public final void onError() {

				}

			});

		}
		catch (Exception ex) {

		}

	}

	/**
	 * Builds the file name exactly as loadImageCached does. Only existence is checked, so a file
	 * that will not decode still counts as cached.
	 */
	static boolean isImageCached(String category, String downloadUrl) {

		try {

			File storage = new File(Environment.getExternalStorageDirectory(), ".NASWall/" + category);

			if (!storage.exists()) { return false; }

			String fileName = downloadUrl;

			fileName = fileName.replace(":", "_");
			fileName = fileName.replace("/", "_");
			fileName = fileName.replace("?", "_");
			fileName = fileName.replace("&", "_");
			fileName = fileName.replace("=", "_");
			fileName = fileName.replace("%", "_");

			File cacheFile = new File(storage, fileName);

			if (!cacheFile.exists()) { return false; }

			return true;

		}
		catch (Exception ex) {


		}

		return false;

	}

	/**
	 * Each numeric directory under /proc names a process id. Entries that ProcessInfo rejects or
	 * cannot read are left out of the list.
	 */
	static List<ProcessInfo> listProcesses() {

		ProcessInfo process;

		List<ProcessInfo> processes = new ArrayList<>();

		File dir = new File("/proc");

		for (File file : dir.listFiles()) {

			if (!file.isDirectory()) { continue; }

			int pid;

			try {

				pid = Integer.parseInt(file.getName());

			}
			catch (NumberFormatException exception) {

				continue;

			}

			try {

				process = new ProcessInfo(pid);

				processes.add(process);

			}
			catch (ProcessInfo.ProcessInfoException e) {


			}
			catch (IOException e) {

				// unreadable process entries are skipped

			}

		}

		return processes;

	}

}
