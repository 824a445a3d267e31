package com.ralrilia.pasandoformato;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.b.a.a.ao;
import com.google.b.a.a.bm;

/**
 * About screen: what the app does, and the ad banner.
 */
public class About extends Activity {
	bm tracker;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		/*Analytics*/
		tracker = ao.a(this).a("UA-00000000-0");
		/*ADS*/
		adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.about_linear);
		linearLayout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		adView.setAdListener(new AboutAdListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.google.b.a.a.n.a().a(this);
		tracker.c("/About");
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.b.a.a.n.a().b(this);
	}

	@Override
	protected void onPause() {
		adView.b();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.c();
	}

	@Override
	protected void onDestroy() {
		adView.a();
		super.onDestroy();
	}
}
