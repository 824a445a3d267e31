/*
 * getInstance ignores the context and returns a fresh object each call.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the analytics library's entry point (stubs/): hands out trackers that only log.
 */
public class GoogleAnalytics {

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	/** The tracker for a property id. */
	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
