package me.core.app.im.event;

import java.util.ArrayList;

/**
 * The favorite messages read from the database.
 */
public class FavoriteMessagePreparedEvent {
	public ArrayList msgList;

	public FavoriteMessagePreparedEvent(ArrayList msgList) {
		this.msgList = msgList;
	}
}
