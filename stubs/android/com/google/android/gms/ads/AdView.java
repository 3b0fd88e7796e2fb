// Stand-in for Google Mobile Ads' AdView (the ad service can't be had here): a plain view that
// shows "Ad" and reports every load to its AdListener at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private AdListener listener;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void setAdSize(AdSize adSize) {
		setMinHeight(adSize.getHeightInPixels(getContext()));
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Reports the ad as loaded at once, while the real AdView loads asynchronously.
	 */
	public void loadAd(AdRequest request) {
		if (listener != null)
			listener.onAdLoaded();
	}

	public void destroy() {
		listener = null;
	}
}
