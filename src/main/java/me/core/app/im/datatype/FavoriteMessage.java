package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.message.DTMessage;

public class FavoriteMessage {
	public DTMessage msg;
	public long timestamp;
	public boolean isSelected;
}
