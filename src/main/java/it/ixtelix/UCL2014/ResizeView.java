/*
 * Static helpers that size and center a RelativeLayout on the display by rewriting its layout
 * params with equal opposite margins.
 */
package it.ixtelix.UCL2014;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class ResizeView {
	/**
	 * Unused: each scale method works with its own locals.
	 */
	static int newWidth, newHeight;
	static float scaleWidth, scaleHeight;

	/**
	 * The view's layout params must be RelativeLayout.LayoutParams; x becomes the left and right
	 * margins and y the top and bottom.
	 */
	public static void resize(int x, int y, RelativeLayout rl, int width,
			int height) {

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl
				.getLayoutParams();
		lp.setMargins(x, y, x, y);
		lp.height = height;
		lp.width = width;
		rl.setLayoutParams(lp);
	}

	// fits the largest centered 2:3 (portrait) area into the display
	public static void ScaleDisplay(Context c, RelativeLayout rl) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		int cWidth = dm.widthPixels / 2;
		int cHeight = dm.heightPixels / 3;

		int cAngle;
		// The smaller unit keeps the area inside the display; for example 1080x1920 gives units
		// 540 and 640, so 1080x1620 at x 0, y 150.
		if (cWidth <= cHeight) {
			cAngle = cWidth;
		} else
			cAngle = cHeight;
		int width = cAngle * 2;
		int height = cAngle * 3;

		int x = (dm.widthPixels - width) / 2;

		int y = (dm.heightPixels - height) / 2;

		resize(x, y, rl, width, height);
	}

	/**
	 * Uses the larger unit, so the 3:2 area covers the display and may overflow it; for example
	 * 1920x1080 gives 1920x1280, and y of -100 is clamped to 0.
	 */
	public static void ScaleDisplayWidth(Context c, RelativeLayout rl) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		int cWidth = dm.widthPixels / 3;
		int cHeight = dm.heightPixels / 2;

		int cAngle;
		if (cWidth <= cHeight) {
			cAngle = cHeight;
		} else
			cAngle = cWidth;
		
		int width = cAngle * 3;
		int height = cAngle * 2;

		int x = (dm.widthPixels - width) / 2;

		int y = (dm.heightPixels - height) / 2;

		if(y<0){
			y=0;
		}
		
		if(x<0){
			x=0;
		}
		
		resize(x, y, rl, width, height);
	}

};
