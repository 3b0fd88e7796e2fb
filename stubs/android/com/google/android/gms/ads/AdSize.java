// Stand-in for Google Mobile Ads' AdSize: the smart banner is 50dp high.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

	/**
	 * This is fixed at 50dp, while the real smart banner's height depends on the screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}

	public int getHeightInPixels(Context context) {
		return (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
