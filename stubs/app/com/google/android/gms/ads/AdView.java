/*
 * loadAd always succeeds one main-thread message later and draws the unit id; pause and resume do
 * nothing, and destroy only drops the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the ad library's banner (stubs/). No ad network is reached: it is a plain
 * banner-sized view that shows its unit id once loaded, reports the load to its listener through
 * onAdLoaded() and a tap through onAdOpened().
 */
public class AdView extends View {
	private AdSize size = AdSize.g;
	private String unitId = "";
	private AdListener listener;
	private boolean loaded;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onAdOpened();
			}
		});
	}

	public void setAdSize(AdSize size) {
		this.size = size;
		requestLayout();
	}

	public void setAdUnitId(String unitId) {
		this.unitId = unitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** The load completes on the main thread after the current message, so a listener set right after this call hears it. */
	public void loadAd(AdRequest request) {
		post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				invalidate();
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		listener = null;
	}

	public void pause() {
	}

	public void resume() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (loaded) {
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(12 * getResources().getDisplayMetrics().density);
			canvas.drawText("Anuncio " + unitId, 8, getHeight() / 2f, paint);
		}
	}
}
