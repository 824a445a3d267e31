/*
 * There are no getters; width and height stay package-private.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's banner size (stubs/): only the size the app asks for, in dp.
 */
public final class AdSize {
	/** The standard 320 x 50 dp banner. */
	public static final AdSize g = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
