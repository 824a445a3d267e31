/*
 * Only two of the library's callbacks exist here.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's listener (stubs/): onAdOpened() when the banner is opened,
 * onAdLoaded() when an ad has loaded.
 */
public abstract class AdListener {

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
