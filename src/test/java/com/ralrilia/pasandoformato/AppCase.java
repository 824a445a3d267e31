/*
 * Base class for the app's Robolectric tests. Before each test it takes the application, registers
 * the billing object the app will bind to, and makes async tasks run inline. Helpers start
 * activities through setup() and then run the main looper for a second so posted work finishes.
 * Other helpers look up views already cast to the caller's type.
 */
package com.ralrilia.pasandoformato;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import host.AppRunner;
import host.BillingStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in its host, with the billing stand-in registered as the host hands services. */
@RunWith(AppRunner.class)
public abstract class AppCase {
	Application app;
	BillingStandIn billing;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		billing = BillingStandIn.register(app);
		// The app's tasks run to the end on execute; their results come with idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The launcher activity, started as the launcher starts it. */
	Principal launch() {
		return start(Principal.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		// One second of looper time runs the messages due within it; anything posted with a longer
		// delay stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the ad banner in container and checks the click reached analytics. */
	static void assertAdClickTracked(ViewGroup container) {
		ShadowLog.clear();
		// The banner is taken as the container's last child, since the activities append it with
		// addView after the layout's own views.
		container.getChildAt(container.getChildCount() - 1).performClick();
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
				.anyMatch(log -> log.msg.contains("Anuncio Clicado")));
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}
}
