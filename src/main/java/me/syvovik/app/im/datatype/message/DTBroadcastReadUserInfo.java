package me.syvovik.app.im.datatype.message;

import java.io.Serializable;

/**
 * One recipient of a broadcast message and when it was read (0 = not yet).
 */
public class DTBroadcastReadUserInfo implements Serializable {
	public long userId;
	public long readTime;
}
