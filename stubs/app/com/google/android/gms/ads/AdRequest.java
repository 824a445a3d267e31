/*
 * The Builder takes no targeting options here.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's request (stubs/): it carries nothing, no ad server is asked.
 */
public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
