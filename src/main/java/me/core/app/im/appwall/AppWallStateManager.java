package me.core.app.im.appwall;

/**
 * The offer wall's state for one visit of its screen. Entering or leaving the wall starts it anew:
 * offers the user has just seen there raise no "new offers" notification.
 */
public class AppWallStateManager {
	private static final AppWallStateManager INSTANCE = new AppWallStateManager();

	public static AppWallStateManager getInstance() {
		return INSTANCE;
	}

	public void reset() {
		AppWall.getInstance().shouldNotifyNewOffers = false;
	}
}
