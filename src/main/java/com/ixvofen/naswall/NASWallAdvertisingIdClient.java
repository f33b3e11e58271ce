/*
 * Holds only the nested AdInfo value type, an immutable pair of an advertising id and a
 * limit-ad-tracking flag. The outer class has no members of its own.
 */
package com.ixvofen.naswall;

/**
 * The advertising id of this device, as Play services reports it through
 * ReviewResponseHandler.getAdvertisingIdInfo.
 */
final class NASWallAdvertisingIdClient {

	static final class AdInfo {

		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		String getId() {
			return advertisingId;
		}

		boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
