package com.google.b.a.a;

import android.util.Log;

/**
 * Stand-in for the analytics library's tracker (stubs/): each hit goes to the log, nothing more.
 */
public class bm {
	static final String TAG = "Analytics";
	private final String trackingId;

	bm(String trackingId) {
		this.trackingId = trackingId;
	}

	/** An event hit. */
	public void a(String category, String action, String label, Long value) {
		Log.i(TAG, trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** The same event hit, under the name the ad listeners use. */
	public void trackEvent(String category, String action, String label, Long value) {
		a(category, action, label, value);
	}

	/** A screen view. */
	public void c(String path) {
		Log.i(TAG, trackingId + " view " + path);
	}
}
