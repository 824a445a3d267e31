package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's listener (stubs/): a() when the banner is opened, b() when an
 * ad has loaded.
 */
public abstract class AdListener {

	public void a() {
	}

	public void b() {
	}
}
