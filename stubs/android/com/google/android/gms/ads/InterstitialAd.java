// Stand-in for Google Mobile Ads' InterstitialAd: show() opens a plain full-screen "Ad" dialog.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;

public class InterstitialAd {

	private final Context context;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		// Loaded at once, not asynchronously.
		loaded = true;
	}

	public void show() {
		if (!loaded)
			return;
		Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(new AdView(context));
		dialog.show();
	}
}
