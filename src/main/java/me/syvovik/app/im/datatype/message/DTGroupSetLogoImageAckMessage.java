package me.syvovik.app.im.datatype.message;

public class DTGroupSetLogoImageAckMessage extends DTGroupAckMessage {
	public int logoImageVersion;

	public int getLogoImageVersion() { return logoImageVersion; }
}
