package me.core.app.im.datatype;

/**
 * The HD head image version known for a user or group, and the version now shown.
 */
public class DTHdImageVer {
	public long userOrGroupId;
	public int hdVer;
	public int displayVer;

	public DTHdImageVer(long userOrGroupId, int hdVer, int displayVer) {
		this.userOrGroupId = userOrGroupId;
		this.hdVer = hdVer;
		this.displayVer = displayVer;
	}
}
