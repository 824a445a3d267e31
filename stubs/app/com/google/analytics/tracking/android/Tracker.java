/*
 * trackingId is kept only to prefix each log line.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for the analytics library's tracker (stubs/): each hit goes to the log, nothing more.
 */
public class Tracker {
	static final String TAG = "Analytics";
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/** An event hit. */
	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** A screen view. */
	public void sendView(String path) {
		Log.i(TAG, trackingId + " view " + path);
	}
}
