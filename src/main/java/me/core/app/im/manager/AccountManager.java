package me.core.app.im.manager;

/**
 * The account info under the name its callers use: the one AccountManager2 object.
 */
public class AccountManager {

	public static AccountManager2 getInstance() {
		return AccountManager2.getInstance();
	}
}
