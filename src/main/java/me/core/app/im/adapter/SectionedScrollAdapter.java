package me.core.app.im.adapter;

/**
 * Scroll flag read by the group list: while enabled, rows show the placeholder avatar instead of
 * loading one that is not on disk yet.
 */
public class SectionedScrollAdapter {
	public static boolean enabled = false;
}
