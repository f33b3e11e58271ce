/*
 * Value object for one reward ad. The host code reads it only through getters. Every field except
 * joinStatus is final and fixed by the constructor, so joinStatus is the only state that can
 * change after creation.
 */
package com.ixvofen.naswall;

/**
 * One reward ad of the list that NASWall.getAdList hands to the host. The fields come from one
 * item of the AdList reply, after the install filters and the default texts were applied.
 */
@SuppressWarnings("unused")
public final class NASWallAdInfo {

	/**
	 * The user's state for this ad: not joined, joined, or rewarded.
	 */
	public enum JoinStatus {
		JOIN,
		NO_JOIN,
		COMPLETE
	}

	private final int adId;
	private final String adKey;
	private final String packageName;
	private final String title;
	private final String introText;
	private final String chargeText;
	private final String iconUrl;
	private final String displayPrice;
	/** AD_TYPE_CHARGE_ID; 11 is an app that is installed and run. */
	private final int adType;
	private final int reward;
	private final String rewardUnit;
	/**
	 * Not final, unlike the other fields: setJoinStatus lets the caller update the status after
	 * the object is built.
	 */
	private JoinStatus joinStatus;
	private final boolean online;
	/** IS_APP_RUN: the joined app has already been run. */
	private final boolean appRun;
	private final boolean overChargeLimitTime;
	private final int timeChargeTypeId;
	private final int timeChargeCount;
	private final int timeChargeMaxCount;

	/**
	 * Stores every argument as given, with no null checks or copying. Many neighbouring parameters
	 * share a type, so swapping two of them, such as title and introText or reward and adType,
	 * still compiles and goes unnoticed.
	 */
	public NASWallAdInfo(int adId, String adKey, String packageName, String title, String introText, String chargeText, String iconUrl, String displayPrice, int adType, int reward, String rewardUnit, JoinStatus joinStatus, boolean online, boolean appRun, boolean overChargeLimitTime, int timeChargeTypeId, int timeChargeCount, int timeChargeMaxCount) {
		this.adId = adId;
		this.adKey = adKey;
		this.packageName = packageName;
		this.title = title;
		this.introText = introText;
		this.chargeText = chargeText;
		this.iconUrl = iconUrl;
		this.displayPrice = displayPrice;
		this.adType = adType;
		this.reward = reward;
		this.rewardUnit = rewardUnit;
		this.joinStatus = joinStatus;
		this.online = online;
		this.appRun = appRun;
		this.overChargeLimitTime = overChargeLimitTime;
		this.timeChargeTypeId = timeChargeTypeId;
		this.timeChargeCount = timeChargeCount;
		this.timeChargeMaxCount = timeChargeMaxCount;
	}

	public int getAdId() {
		return adId;
	}

	public String getAdKey() {
		return adKey;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitle() {
		return title;
	}

	public String getIntroText() {
		return introText;
	}

	public String getChargeText() {
		return chargeText;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDisplayPrice() {
		return displayPrice;
	}

	public int getAdType() {
		return adType;
	}

	public int getReward() {
		return reward;
	}

	public String getRewardUnit() {
		return rewardUnit;
	}

	public JoinStatus getJoinStatus() {
		return joinStatus;
	}

	/**
	 * Changes only this object. Nothing here sends the new status anywhere or writes it back.
	 */
	public void setJoinStatus(JoinStatus joinStatus) {
		this.joinStatus = joinStatus;
	}

	public boolean isOnline() {
		return online;
	}

	/**
	 * The app-run flag; an installed, joined app whose run is not yet recorded is launched by
	 * joinAd instead of being joined again.
	 */
	public boolean isCompleted() {
		return appRun;
	}

	/**
	 * The same flag as isCompleted, under the name NASWallUser uses.
	 */
	public boolean isJoinRequired() {
		// Returns the very same field as isCompleted, so the two getters can never disagree.
		return appRun;
	}

	public boolean isOverChargeLimitTime() {
		return overChargeLimitTime;
	}

	public int getTimeChargeTypeId() {
		return timeChargeTypeId;
	}

	public int getTimeChargeCount() {
		return timeChargeCount;
	}

	public int getTimeChargeMaxCount() {
		return timeChargeMaxCount;
	}
}
