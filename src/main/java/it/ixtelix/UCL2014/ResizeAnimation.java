/*
 * Animates a view's layout width and height in a straight line from the start size to the end size
 * over one second, writing each frame's size into its layout params and requesting a new layout.
 */
package it.ixtelix.UCL2014;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view from one width and height to another by changing its layout size.
 */
public class ResizeAnimation extends Animation {

	private View view;
	private float fromWidth, fromHeight, toWidth, toHeight;

	public ResizeAnimation(View view, float fromWidth, float fromHeight, float toWidth, float toHeight) {
		this.view = view;
		this.fromWidth = fromWidth;
		this.fromHeight = fromHeight;
		this.toWidth = toWidth;
		this.toHeight = toHeight;
		setDuration(1000);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// At interpolatedTime 0.5 a width going from 100 to 300 becomes 200; the cast drops any
		// fraction.
		lp.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
		lp.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
