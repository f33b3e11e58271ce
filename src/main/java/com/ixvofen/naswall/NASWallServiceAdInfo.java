/*
 * Mutable holder for one ad's fields, with a getter and setter for each. The constructor sets
 * every field except bitmap, which starts null and changes only through setBitmap. No value is
 * checked, so any string field may be null and any number is accepted as given.
 */
package com.ixvofen.naswall;

import android.graphics.Bitmap;

@SuppressWarnings("unused")
public final class NASWallServiceAdInfo {

	public String jurl;
	public String curl;
	public int adId;
	public String adKey;
	public int adTypeId;
	public int adTypeChargeId;
	public String image1;
	public boolean overChargeLimitTime;
	public String marketKey;
	public int marketId;
	public String packageId;
	/**
	 * Not a constructor parameter; stays null until setBitmap is called.
	 */
	public Bitmap bitmap;

	/**
	 * Several neighbouring parameters share a type (adTypeId and adTypeChargeId, marketKey and
	 * marketId alongside other strings), so callers must keep the argument order exactly as
	 * declared.
	 */
	public NASWallServiceAdInfo(String jurl, String curl, int adId, String adKey, int adTypeId, int adTypeChargeId, String image1, boolean overChargeLimitTime, String marketKey, int marketId, String packageId) {
		super();

		this.jurl = jurl;
		this.curl = curl;
		this.adId = adId;
		this.adKey = adKey;
		this.adTypeId = adTypeId;
		this.adTypeChargeId = adTypeChargeId;
		this.image1 = image1;
		this.overChargeLimitTime = overChargeLimitTime;
		this.marketKey = marketKey;
		this.marketId = marketId;
		this.packageId = packageId;
	}

	public String getJurl() {
		return jurl;
	}

	public void setJurl(String jurl) {
		this.jurl = jurl;
	}

	public String getCurl() {
		return curl;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getAdKey() {
		return adKey;
	}

	public void setAdKey(String adKey) {
		this.adKey = adKey;
	}

	public int getAdTypeId() {
		return adTypeId;
	}

	public void setAdTypeId(int adTypeId) {
		this.adTypeId = adTypeId;
	}

	public int getAdTypeChargeId() {
		return adTypeChargeId;
	}

	public void setAdTypeChargeId(int adTypeChargeId) {
		this.adTypeChargeId = adTypeChargeId;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public boolean isOverChargeLimitTime() {
		return overChargeLimitTime;
	}

	public void setOverChargeLimitTime(boolean overChargeLimitTime) {
		this.overChargeLimitTime = overChargeLimitTime;
	}

	public String getMarketKey() {
		return marketKey;
	}

	public void setMarketKey(String marketKey) {
		this.marketKey = marketKey;
	}

	public int getMarketId() {
		return marketId;
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	/**
	 * Returns the same Bitmap instance that was set, not a copy.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Replaces the stored reference; passing null clears it.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
