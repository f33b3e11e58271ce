/*
 * Holds off opening a redirect URL until the device is unlocked. The URL comes from the rurl
 * extra. If the keyguard is showing at creation, receivers for user-present and screen-off
 * broadcasts are registered, and onDestroy removes them. Whichever of onResume or
 * UserPresentReceiver first sees the keyguard gone opens the redirect once, guarded by the shared
 * launched flag, and then finishes. A screen-off broadcast sets launched and finishes without
 * opening anything.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.net.URISyntaxException;

@SuppressWarnings("unused")
public final class NASWallBatGoActivity extends Activity {

	/**
	 * Shared by onResume and both receivers so the redirect starts at most once.
	 */
	public boolean launched = false;
	public String redirectUrl = "";
	public UserPresentReceiver userPresentReceiver = null;
	public ScreenOffReceiver screenOffReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The starting intent must carry extras; rurl holds the redirect URI.
		redirectUrl = getIntent().getExtras().getString("rurl");

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

		// Receivers are registered only while the device is locked; otherwise onResume handles the
		// launch directly.
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			// Register receiver
			userPresentReceiver = new UserPresentReceiver();
			screenOffReceiver = new ScreenOffReceiver();

			IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");

			registerReceiver(userPresentReceiver, filter);

			filter = new IntentFilter("android.intent.action.SCREEN_OFF");

			registerReceiver(screenOffReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// unregister
		if (userPresentReceiver != null) {
			unregisterReceiver(userPresentReceiver);
			userPresentReceiver = null;
		}

		if (screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

		// Once unlocked, the activity always finishes here, whether or not the redirect was
		// already started.
		if (!keyguardManager.inKeyguardRestrictedInputMode()) {
			if (!launched) {

				launched = true;

				try {
					Intent intent = parseRedirect(redirectUrl);
					// Any parse or start failure is swallowed; launched stays true, so no retry
					// happens.
					if (intent != null)
						startActivity(intent);
				}
				catch (Exception e) {
					// Do nothing
				}
			}

			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private static Intent parseRedirect(String uri) throws URISyntaxException {
		// parseUri throws URISyntaxException for a malformed string, and both callers catch it.
		Intent intent = Intent.parseUri(uri, 0);
		// The next steps narrow the parsed intent: it must be browsable, may not name an explicit
		// component or selector, and may not carry URI permission grants.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
		intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
		return intent;
	}

	// ====================================================================================================
	// RECEIVERS
	// ====================================================================================================

	public class UserPresentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);

			// If the keyguard still reports restricted input when this broadcast arrives, nothing
			// happens, and a later onResume can still launch.
			if (!keyguardManager.inKeyguardRestrictedInputMode()) {
				if (!launched) {

					launched = true;

					try {
						Intent intent2 = parseRedirect(redirectUrl);
						if (intent2 != null)
							startActivity(intent2);
					}
					catch (Exception e) {
						// Do nothing
					}
				}

				// Finish the BAT Go activity
				finish();
			}
		}
	}

	public class ScreenOffReceiver extends BroadcastReceiver {

		/**
		 * The screen turning off cancels the pending redirect for good.
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Mark as launched so the redirect is not started later
			launched = true;

			// Finish the BAT Go activity
			finish();
		}
	}
}
