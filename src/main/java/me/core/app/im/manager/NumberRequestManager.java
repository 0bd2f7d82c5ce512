package me.core.app.im.manager;

import me.syvovik.app.im.datatype.DTRestCallBase;

/** Answers about a phone number's details go to the screen registered for them (651). */
public class NumberRequestManager {
	private static final NumberRequestManager INSTANCE = new NumberRequestManager();

	public static NumberRequestManager getInstance() {
		return INSTANCE;
	}

	public void onResponse(DTRestCallBase response) {
		WalkieTalkieManager.getInstance().dispatch(651, response);
	}
}
