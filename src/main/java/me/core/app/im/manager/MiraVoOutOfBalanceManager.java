package me.core.app.im.manager;

/** Whether running out of credits offers a video for credits instead of a purchase. */
public class MiraVoOutOfBalanceManager {
	private static final MiraVoOutOfBalanceManager INSTANCE = new MiraVoOutOfBalanceManager();

	public static MiraVoOutOfBalanceManager getInstance() {
		return INSTANCE;
	}

	public boolean canShowMiraVoOutOfBalanceDialog() {
		return AppConfig.getInstance().isMiraVoEnabled();
	}
}
