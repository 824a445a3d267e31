package com.google.b.a.a;

import android.content.Context;

/**
 * Stand-in for the analytics library's entry point (stubs/): hands out trackers that only log.
 */
public class ao {

	private ao() {
	}

	public static ao a(Context context) {
		return new ao();
	}

	/** The tracker for a property id. */
	public bm a(String trackingId) {
		return new bm(trackingId);
	}
}
