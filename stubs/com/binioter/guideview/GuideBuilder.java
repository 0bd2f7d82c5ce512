// Stands in for com.binioter.guideview.GuideBuilder (guideview).
package com.binioter.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {
	private final Guide guide = new Guide();
	private final List<Component> components = new ArrayList<>();

	public GuideBuilder setTargetView(View view) {
		guide.target = view;
		return this;
	}

	/** Mask alpha, 0 to 255. */
	public GuideBuilder setAlpha(int alpha) {
		guide.alpha = alpha;
		return this;
	}

	/** Corner radius of the highlight, in px. */
	public GuideBuilder setHighTargetCorner(int corner) {
		guide.corner = corner;
		return this;
	}

	/** Highlight padding left of the target, in px. */
	public GuideBuilder setHighTargetPaddingLeft(int padding) {
		guide.paddingLeft = padding;
		return this;
	}

	/** Highlight padding right of the target, in px. */
	public GuideBuilder setHighTargetPaddingRight(int padding) {
		guide.paddingRight = padding;
		return this;
	}

	/** Highlight padding above the target, in px; the stand-in applies it below too. */
	public GuideBuilder setHighTargetPaddingTop(int padding) {
		guide.paddingVertical = padding;
		return this;
	}

	public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
		guide.listener = listener;
		return this;
	}

	public GuideBuilder addComponent(Component component) {
		components.add(component);
		return this;
	}

	public Guide createGuide() {
		guide.components = components.toArray(new Component[0]);
		return guide;
	}

	public interface OnVisibilityChangedListener {
		void onShown();

		void onDismiss();
	}
}
