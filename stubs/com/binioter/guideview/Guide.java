// Stands in for com.binioter.guideview.Guide (guideview): a mask over the activity that leaves the target lit, with the components beside it; a tap dismisses it.
package com.binioter.guideview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {
	View target;
	int alpha = 255;
	int corner;
	int paddingLeft;
	int paddingRight;
	int paddingVertical;
	Component[] components;
	GuideBuilder.OnVisibilityChangedListener listener;
	private FrameLayout mask;

	public void show(Activity activity) {
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int[] location = new int[2];
		target.getLocationInWindow(location);
		final RectF hole = new RectF(location[0] - paddingLeft, location[1] - paddingVertical,
				location[0] + target.getWidth() + paddingRight, location[1] + target.getHeight() + paddingVertical);
		final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
		clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mask = new FrameLayout(activity) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
				canvas.drawRoundRect(hole, corner, corner, clear);
				super.dispatchDraw(canvas);
			}
		};
		mask.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mask.setOnClickListener(v -> dismiss());
		float density = activity.getResources().getDisplayMetrics().density;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST);
		for (Component component : components) {
			View view = component.getView(LayoutInflater.from(activity));
			view.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			int anchor = component.getAnchor();
			int fit = component.getFitPosition();
			float x = anchor == 1 ? hole.left - w : anchor == 3 ? hole.right : fit(fit, hole.left, hole.right, w);
			float y = anchor == 2 ? hole.top - h : anchor == 4 ? hole.bottom : fit(fit, hole.top, hole.bottom, h);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
			params.leftMargin = Math.round(x + component.getXOffset() * density);
			params.topMargin = Math.round(y + component.getYOffset() * density);
			mask.addView(view, params);
		}
		decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (listener != null) {
			listener.onShown();
		}
	}

	public void dismiss() {
		if (mask == null) {
			return;
		}
		((ViewGroup) mask.getParent()).removeView(mask);
		mask = null;
		if (listener != null) {
			listener.onDismiss();
		}
	}

	private static float fit(int fit, float start, float end, float size) {
		return fit == 32 ? (start + end - size) / 2 : fit == 48 ? end - size : start;
	}
}
