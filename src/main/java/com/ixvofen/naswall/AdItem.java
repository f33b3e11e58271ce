/*
 * Carries one ad's data as fields set in the constructor, with the image bitmap attached later
 * through setImage. AdDialog's full-screen dialog reads the key and image. The lock-screen ad in
 * BatLifecycleDelegate shows the image and passes the whole item to AdManager.launchAdAction.
 */
package com.ixvofen.naswall;

import android.graphics.Bitmap;

import com.ixvofen.naswall.AdManager.AdType;

/**
 * Mutable holder for one ad entry. Every field is public and also has a getter and setter.
 */
public final class AdItem {
  /**
   * Holds an AdManager.AdType constant such as LOCK_SCREEN; nothing in this class checks it.
   */
  public AdType noRewardDisplayType;
  public String jumpUrl;
  public String clickUrl;
  public int adId;
  /**
   * The key that the full-screen dialog copies into its own adKey field.
   */
  public String adKey;
  public int adTypeId;
  /**
   * A charge type id; the join dialog treats charge type 42 as a review ad, though it receives
   * that value as an argument of show, not from this class.
   */
  public int adTypeChargeId;
  public String imageUrl;
  public boolean overChargeLimitTime;
  public String marketKey;
  public int marketId;
  public String packageId;

  /**
   * The constructor does not set this field, so it stays null until setImage is called.
   */
  public Bitmap image;

  /**
   * Arguments follow field order. Several adjacent parameters share a type (String, String; int,
   * String, int, int), so swapped arguments still compile. Check the order at each call site.
   */
  public AdItem(AdType noRewardDisplayType, String jumpUrl, String clickUrl, int adId, String adKey, int adTypeId, int adTypeChargeId, String imageUrl, boolean overChargeLimitTime, String marketKey, int marketId, String packageId) {
    // No argument is checked: nulls are stored as given, and image is left null.
    this.noRewardDisplayType = noRewardDisplayType;
    this.jumpUrl = jumpUrl;
    this.clickUrl = clickUrl;
    this.adId = adId;
    this.adKey = adKey;
    this.adTypeId = adTypeId;
    this.adTypeChargeId = adTypeChargeId;
    this.imageUrl = imageUrl;
    this.overChargeLimitTime = overChargeLimitTime;
    this.marketKey = marketKey;
    this.marketId = marketId;
    this.packageId = packageId;
  }

  public AdType getNoRewardDisplayType() {
    return noRewardDisplayType;
  }

  public void setNoRewardDisplayType(AdType noRewardDisplayType) {
    this.noRewardDisplayType = noRewardDisplayType;
  }

  public String getJumpUrl() {
    return jumpUrl;
  }

  public void setJumpUrl(String jumpUrl) {
    this.jumpUrl = jumpUrl;
  }

  public String getClickUrl() {
    return clickUrl;
  }

  public void setClickUrl(String clickUrl) {
    this.clickUrl = clickUrl;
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

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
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
   * May return null; the full-screen dialog then paints dark grey, while the lock-screen ad passes
   * it straight to setImageBitmap.
   */
  public Bitmap getImage() {
    return image;
  }

  /**
   * Replaces the field without notifying anyone, so a view that already shows the old bitmap keeps
   * it.
   */
  public void setImage(Bitmap image) {
    this.image = image;
  }
}
