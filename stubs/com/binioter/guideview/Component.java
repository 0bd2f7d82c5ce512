// Stands in for com.binioter.guideview.Component (guideview): a view placed relative to the highlighted target.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
	View getView(LayoutInflater inflater);

	/** 1 left of, 2 above, 3 right of, 4 below, 5 over the target. */
	int getAnchor();

	/** 16 aligned to the target's start, 32 centred on it, 48 aligned to its end. */
	int getFitPosition();

	/** In dp. */
	int getXOffset();

	/** In dp. */
	int getYOffset();
}
