package me.core.app.im.secretary;

/** Title, content and meta of a web (server) message kept in a secretary message. */
public class WebMessageInfo {
	public String msgTitle;
	public String msgContent;
	public String msgMeta;

	public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getMsgMeta() {
		return msgMeta;
	}
}
