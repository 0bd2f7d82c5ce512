package me.core.app.im.datatype;

/**
 * Int values that stand for true and false in flags, settings and database columns.
 */
public class BOOL {
	public static final int FALSE = 0;
	public static final int TRUE = 1;
}
