package com.google.b.a.a;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics library's activity session tracker (stubs/): logs starts and stops.
 */
public class n {
	private static final n INSTANCE = new n();

	public static n a() {
		return INSTANCE;
	}

	/** The activity started. */
	public void a(Activity activity) {
		Log.i(bm.TAG, "start " + activity.getClass().getSimpleName());
	}

	/** The activity stopped. */
	public void b(Activity activity) {
		Log.i(bm.TAG, "stop " + activity.getClass().getSimpleName());
	}
}
