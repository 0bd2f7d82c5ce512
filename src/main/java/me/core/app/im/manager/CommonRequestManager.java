package me.core.app.im.manager;

import me.syvovik.app.im.datatype.DTRestCallBase;

/** Answers to common rest calls go to the screen registered under the call's command tag. */
public class CommonRequestManager {
	private static final CommonRequestManager INSTANCE = new CommonRequestManager();

	public static CommonRequestManager getInstance() {
		return INSTANCE;
	}

	public void onResponse(DTRestCallBase response) {
		WalkieTalkieManager.getInstance().dispatch(response.getCommandTag(), response);
	}
}
