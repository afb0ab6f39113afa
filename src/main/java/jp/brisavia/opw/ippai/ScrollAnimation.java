package jp.brisavia.opw.ippai;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ScrollView;

/**
 * Scrolls a ScrollView from where it stands when the animation is made back to the top.
 */
public class ScrollAnimation extends Animation {
	private final ScrollView scrollView;
	private final int startY;

	public ScrollAnimation(ScrollView scrollView) {
		this.scrollView = scrollView;
		this.startY = scrollView.getScrollY();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		scrollView.scrollTo(0, (int)(startY * (1 - interpolatedTime)));
	}
}
