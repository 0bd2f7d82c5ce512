package me.syvovik.app.im.datatype.message;

public class DtClientPropertyChangedNotifyMessage extends DTMessage {
	private int category;
	private int tag;

	public void setCategory(int category) { this.category = category; }
	public void setTag(int tag) { this.tag = tag; }
}
