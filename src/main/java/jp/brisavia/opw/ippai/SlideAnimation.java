package jp.brisavia.opw.ippai;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view's layout height from one pixel height to another. The height stays at the end
 * value once the animation is over.
 */
public class SlideAnimation extends Animation {
	private final View view;
	private final int from;
	private final int to;

	public SlideAnimation(View view, int from, int to) {
		this.view = view;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.getLayoutParams().height = (int)(from + (to - from) * interpolatedTime);
		view.requestLayout();
	}
}
