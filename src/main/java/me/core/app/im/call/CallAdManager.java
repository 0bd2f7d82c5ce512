package me.core.app.im.call;

/** Whether the ad shown around a call asked for the loading dialog. */
public class CallAdManager {
	private static final CallAdManager INSTANCE = new CallAdManager();
	private boolean showLoadingDialog;

	public static CallAdManager getInstance() {
		return INSTANCE;
	}

	public boolean isShowLoadingDialog() { return showLoadingDialog; }
	public void setShowLoadingDialog(boolean show) { showLoadingDialog = show; }
}
