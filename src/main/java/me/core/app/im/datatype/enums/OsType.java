/*
 * Two integer constants, 1 and 2, that tag an operating system kind.
 */
package me.core.app.im.datatype.enums;

public class OsType {
	public static final int IOS = 0x01;
	;

	public static final int ANDROID = 0x02;
}
