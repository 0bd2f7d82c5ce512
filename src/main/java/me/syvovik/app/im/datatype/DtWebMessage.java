package me.syvovik.app.im.datatype;

public class DtWebMessage {
	public long msgId;
	public String msgContent;
	public String msgMeta;
	public int msgType;
	public String msgTitle;
}
