package me.core.app.im.manager;

/**
 * The app-wide account and device info. Its one object is AccountManager2's singleton, which
 * extends this class; the members here are those its callers use beside AccountManager2's own.
 */
public class DtAppInfo {

	public static AccountManager2 getInstance() {
		return AccountManager2.getInstance();
	}
}
