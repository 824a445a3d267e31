/*
 * Shows the about layout, adds a banner ad to the about_linear container after the layout's own
 * views, and reports a view of "/About" to analytics on every start. The banner follows the
 * activity's lifecycle: it is paused before the activity pauses, resumed after it resumes, and
 * destroyed before the activity is destroyed.
 */
package com.ralrilia.pasandoformato;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * About screen: what the app does, and the ad banner.
 */
public class About extends Activity {
	/**
	 * Created in onCreate, so onStart's sendView relies on onCreate having run first, which the
	 * activity lifecycle ensures.
	 */
	Tracker tracker;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		/*Analytics*/
		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
		/*ADS*/
		adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.about_linear);
		linearLayout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		// MensajeTest expects a click on this banner to log "Anuncio Clicado" under the Analytics
		// tag.
		adView.setAdListener(new AboutAdListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		tracker.sendView("/About");
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
}
