package me.core.app.im.util;

/**
 * A static final int is inlined, so callers must be recompiled whenever it changes.
 */
public class AppWallAppKey {
	
	/**
	 * appkey for app wall 
	 */
	public static final int APP_KEY = 1790;
}
