package me.syvovik.app.im.datatype.message;

public class DTGroupSetLogoImageMessage extends DTGroupBaseMessage {
	private String smallImageUrl;
	private String bigImageUrl;

	public DTGroupSetLogoImageMessage() {
		super(8227);
	}

	public void setSmallImageUrl(String smallImageUrl) { this.smallImageUrl = smallImageUrl; }
	public void setBigImageUrl(String bigImageUrl) { this.bigImageUrl = bigImageUrl; }
}
